/*
 * Holds the customData block of an outgoing cast message: tokens, client id, asset type, selected
 * audio and subtitle, start position and play mode. The constructor writes the fields once, and
 * they are read only through Gson serialisation under the annotated keys.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.SerializedName;

public class CustomData {
    /**
     * These are values for playMode. They are plain strings, so the constructor accepts any other
     * value as well.
     */
    public static String PLAY_MODE_NORMAL = "normal";
    public static String PLAY_MODE_TIME_SHIFT = "time_shift";

    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("refreshToken")
    private String refreshToken;
    @SerializedName("clientId")
    private String clientId;
    @SerializedName("assetType")
    private String assetType;
    @SerializedName("selectedAudio")
    private String selectedAudio;
    @SerializedName("selectedSubtitle")
    private String selectedSubtitle;
    /**
     * Because startPosition is a String, callers format the number themselves and Gson emits it as
     * a JSON string.
     */
    @SerializedName("startPosition")
    private String startPosition;
    @SerializedName("playMode")
    private String playMode;

    public CustomData(String accessToken, String refreshToken, String clientId, String assetType, String selectedAudio, String selectedSubtitle, String startPosition, String playMode) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.assetType = assetType;
        this.selectedAudio = selectedAudio;
        this.selectedSubtitle = selectedSubtitle;
        this.startPosition = startPosition;
        this.playMode = playMode;
    }
}
