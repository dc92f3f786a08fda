/*
 * Gson-mapped page of a list result: the items of one page together with the page size, offset and
 * total item count that the backend reports for paging.
 */
package tv.caldelio.threeready.data.elisa.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseElisaListData<T> {
    @SerializedName("size")
    private int size;
    @SerializedName("offset")
    private int offset;
    @SerializedName("total_items")
    private int totalItems;
    @SerializedName("items")
    private List<T> items;

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public List<T> getItems() {
        return items;
    }

}
