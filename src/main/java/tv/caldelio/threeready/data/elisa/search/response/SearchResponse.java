/*
 * Gson wrapper for a response whose "data" key holds a paged list of content items.
 */
package tv.caldelio.threeready.data.elisa.search.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaListData;

public class SearchResponse {

    @SerializedName("data")
    private BaseElisaListData<? extends BaseContentItem> data;

    /**
     * Returns the items of that page, and throws NullPointerException when the response had no
     * data.
     */
    public List<? extends BaseContentItem> getItems() {
        return data.getItems();
    }

}
