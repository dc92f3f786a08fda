/*
 * Wraps a Media object under the "media" key; the constructor only forwards all nine arguments to
 * Media unchanged.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("media")
    private Media media;

    public Data(String contentId, String accessToken, String refreshToken, String clientId, String assetType, String selectedAudio, String selectedSubtitle, String startPosition, String playMode) {
        this.media = new Media(contentId,accessToken, refreshToken,clientId, assetType, selectedAudio,selectedSubtitle, startPosition, playMode);
    }
}
