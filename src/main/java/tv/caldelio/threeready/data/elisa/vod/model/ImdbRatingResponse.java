/*
 * Gson model for an IMDb lookup; the rating is a boxed Double, so it stays null when the key is
 * absent.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import com.google.gson.annotations.SerializedName;

public class ImdbRatingResponse {

    @SerializedName("ImdbId")
    private String imdbId;

    @SerializedName("ImdbRating")
    private Double imdbRating;

    public String getImdbId() {
        return imdbId;
    }

    public Double getImdbRating() {
        return imdbRating;
    }
}
