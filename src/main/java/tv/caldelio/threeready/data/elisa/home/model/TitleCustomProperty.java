/*
 * Holds one href read from the JSON. It is Serializable so that lists of it can be written into
 * CategoryContent's parcel through writeList.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Custom properties of an asset.
 */
public class TitleCustomProperty implements Serializable {

    @SerializedName("href")
    private String href;

    public String getHref() {
        return href;
    }
}
