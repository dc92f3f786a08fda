/*
 * A Gson wrapper that unwraps a single Title object into a TitleContent.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class for one TITLE.
 */
public class TitleResponse {
    @SerializedName("Title")
    private TitleContent title;

    public TitleContent getTitle() {
        return title;
    }
}
