/*
 * Gson model for one favourites list: keyWordName maps to the title, keyWordType to the type, and
 * keyWordValues to the items. Fields are returned as parsed, so a list absent from the JSON comes
 * back null.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.caldelio.threeready.api.user.account.model.FavoriteResponse;

public class MyWorldListResponse implements FavoriteResponse {

    @SerializedName("keyWordName")
    private String title;

    @SerializedName("keyWordType")
    private int type;

    @SerializedName("keyWordValues")
    private List<FavoriteItemElisa> items;

    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public List<FavoriteItemElisa> getItems() {
        return items;
    }
}
