/*
 * Gson model of the session that getSsoSession returns, exposing the session id and an integer
 * expiration through Session.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.user.account.model.Session;

/**
 * Session returned by the elisa backend.
 */
public class SessionElisa implements Session {

    @SerializedName("sessionId")
    private String sessionId;

    /**
     * Stays 0 when the JSON has no expiration key.
     */
    @SerializedName("expiration")
    private int expiration;

    @Override
    public int getExpiration() {
        return expiration;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
