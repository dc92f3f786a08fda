/*
 * Outgoing cast message that Gson serialises as type plus data.media.contentId and
 * data.media.customData. The constructor passes its arguments unchanged and in order through Data
 * and Media down to CustomData.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.SerializedName;

public class CastMessage {
    @SerializedName("type")
    private String type ;
    @SerializedName("data")
    private Data data;

    public CastMessage(String type, String contentId, String accessToken, String refreshToken, String clientId, String assetType, String selectedAudio, String selectedSubtitle, String startPosition, String playMode) {
        this.type = type;
        this.data = new Data(contentId,accessToken,refreshToken,clientId,assetType ,selectedAudio,selectedSubtitle,startPosition,playMode);
    }
}
