/*
 * Mutable holder that the AppAuthWebView constructor reads once, so every field must be set before
 * that constructor runs.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

/**
 * Client id and OpenID Connect endpoints for the {@link AppAuthWebView} sign-in flow.
 */
public class AppAuthWebViewData {

    private String mClientId;
    /**
     * Must be set, together with the token endpoint: the constructor passes both to Uri.parse
     * without a null check.
     */
    private String mAuthorizationEndpointUri;
    private String mTokenEndpointUri;
    /**
     * The only optional field. When it is null the flow has no end-session endpoint, and logout
     * clears local state only.
     */
    private String mEndSessionEndpointUri;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getAuthorizationEndpointUri() {
        return mAuthorizationEndpointUri;
    }

    public void setAuthorizationEndpointUri(String authorizationEndpointUri) {
        mAuthorizationEndpointUri = authorizationEndpointUri;
    }

    public String getTokenEndpointUri() {
        return mTokenEndpointUri;
    }

    public void setTokenEndpointUri(String tokenEndpointUri) {
        mTokenEndpointUri = tokenEndpointUri;
    }

    public String getEndSessionEndpointUri() {
        return mEndSessionEndpointUri;
    }

    public void setEndSessionEndpointUri(String endSessionEndpointUri) {
        mEndSessionEndpointUri = endSessionEndpointUri;
    }
}
