/*
 * Holds one genre's display name and link, filled by Gson from the JSON keys "Value" and "href",
 * and Java-serializable.
 */
package tv.caldelio.threeready.data.elisa.generic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class GenresElisa implements Serializable {

    @SerializedName("href")
    private String href;

    /**
     * The JSON key is "Value", not "Name", so responses with only "Name" leave this field null.
     */
    @SerializedName("Value")
    private String name;

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

}
