/*
 * Builds the media block: contentId stays at this level, and the other eight arguments go, in
 * order, into a CustomData under "customData". Gson leaves null fields out by default.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.SerializedName;

public class Media {

    @SerializedName("contentId")
    private String contentId;

    @SerializedName("customData")
    private CustomData customData;

    public Media(String contentId, String accesToken, String refreshToken, String clientId, String assetType, String selectedAudio, String selectedSubtitle, String startPosition, String playMode) {
        this.contentId = contentId;
        this.customData = new CustomData(accesToken,refreshToken,clientId,assetType, selectedAudio,selectedSubtitle, startPosition, playMode);
    }
}
