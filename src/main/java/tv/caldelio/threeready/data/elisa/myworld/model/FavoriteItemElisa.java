/*
 * Name and value pair filled by Gson and exposed through FavoriteItem. A field stays null when its
 * key is missing from the JSON.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.user.account.model.FavoriteItem;

/**
 * One keyword value of a My World list.
 */
public class FavoriteItemElisa implements FavoriteItem {

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
