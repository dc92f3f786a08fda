/*
 * Gson target for the access_token and refresh_token fields of the token-exchange reply. Either
 * getter returns null when its field is absent.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens of the token-exchange response, issued for the cast receiver.
 */
public class ElisaCastSession {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
