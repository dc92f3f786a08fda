/*
 * Keeps sign-in and sign-out inside the given WebView. performLoginRequest loads the authorization
 * URL, and AuthWebViewClient catches the app's own redirect URIs. handleAuthorizationRedirect then
 * checks the response and asks AppAuthServiceManager's authorization service for tokens, and
 * updateAuthState saves and broadcasts the result. mAuthRequest holds the one login in progress
 * and mLogoutPending the one logout in progress. Each failed authorization or token exchange
 * starts a fresh login.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Runs the OpenID Connect authorization-code flow inside a WebView: loads the authorization page,
 * catches the redirect carrying the code, exchanges it for tokens and hands the resulting AuthState
 * to the listener. The state is kept where {@link AppAuthServiceManager} reads it.
 */
public class AppAuthWebView {
    private static final String TAG = AppAuthWebView.class.getCanonicalName();

    /**
     * Action of the broadcast that updateAuthState sends; AUTH_STATE_JSON names the extra that
     * carries the serialized state.
     */
    public static final String ACCESS_TOKEN_ACTION = "com.hadiidbouk.AppAuthWebView.AccessTokenAction";
    public static final String AUTH_STATE_JSON = "AUTH_STATE_JSON";
    /**
     * Key in the default SharedPreferences; updateAuthState writes it and finishLogout removes it.
     */
    private static final String PREF_AUTH_STATE = "AuthState";
    private static final String SCOPE = "openid";

    private final AppAuthWebViewListener mListener;
    private final WebView mWebView;
    private final AuthorizationServiceConfiguration mServiceConfiguration;
    private final String mClientId;
    private final Uri mLoginRedirectUri;
    private final Uri mLogoutRedirectUri;

    /**
     * Request of the login in progress. handleAuthorizationRedirect clears it first, so a second
     * delivery of the same redirect is ignored.
     */
    private AuthorizationRequest mAuthRequest;
    /**
     * True only while an end-session page is loading, so a stray logout redirect does nothing.
     */
    private boolean mLogoutPending;

    @SuppressLint("SetJavaScriptEnabled")
    public AppAuthWebView(AppAuthWebViewListener listener, WebView webView, AppAuthWebViewData data) {
        mListener = listener;
        mWebView = webView;
        mClientId = data.getClientId();
        // No registration endpoint is given (null). The end-session endpoint is optional, and
        // without it logout only drops local state.
        mServiceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(data.getAuthorizationEndpointUri()),
                Uri.parse(data.getTokenEndpointUri()),
                null,
                data.getEndSessionEndpointUri() != null ? Uri.parse(data.getEndSessionEndpointUri()) : null);
        String packageName = webView.getContext().getPackageName();
        // Redirect URIs use the package name as their scheme: for package x.y the login redirect
        // is x.y:/oauth2redirect. isRedirect matches them on scheme and path only.
        mLoginRedirectUri = Uri.parse(packageName + ":/oauth2redirect");
        mLogoutRedirectUri = Uri.parse(packageName + ":/logout");

        // Settings and the client are in place before any page loads, so every navigation,
        // including the first redirect, passes through AuthWebViewClient.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new AuthWebViewClient());
    }

    /**
     * Opens the authorization page; the result arrives through the listener.
     */
    public void performLoginRequest() {
        // A new request is built on each call, so AppAuth's builder makes a fresh state and PKCE
        // code verifier, and any older pending request is replaced.
        mAuthRequest = new AuthorizationRequest.Builder(mServiceConfiguration, mClientId,
                ResponseTypeValues.CODE, mLoginRedirectUri)
                .setScope(SCOPE)
                .build();
        mWebView.loadUrl(mAuthRequest.toUri().toString());
    }

    /**
     * Ends the session at the server when one is known, then drops the stored state and reports
     * onLogoutFinish.
     */
    public void performLogoutRequest() {
        Context context = mWebView.getContext();
        AuthState authState = Components.get(AppAuthServiceManager.class).getAuthState(context);
        // Without an end-session endpoint, stored state or ID token there is nothing to end at the
        // server, so only the local state is dropped.
        if (mServiceConfiguration.endSessionEndpoint == null || authState == null || authState.getIdToken() == null) {
            finishLogout();
            return;
        }
        EndSessionRequest request = new EndSessionRequest.Builder(mServiceConfiguration)
                .setIdTokenHint(authState.getIdToken())
                .setPostLogoutRedirectUri(mLogoutRedirectUri)
                .build();
        // Set before loading, because the redirect comes back through the WebView client and
        // finishLogout runs there only while this is true.
        mLogoutPending = true;
        mWebView.loadUrl(request.toUri().toString());
    }

    /**
     * Stores the serialized AuthState and tells the app through the access-token broadcast.
     */
    public static void updateAuthState(Context context, String authStateJson) {
        // commit writes synchronously, so the state is stored before the broadcast goes out and a
        // receiver reading the preferences sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_AUTH_STATE, authStateJson)
                .commit();
        Intent i = new Intent();
        i.setAction(ACCESS_TOKEN_ACTION);
        // Limiting the broadcast to this package keeps it inside the app.
        i.setPackage(context.getPackageName());
        i.putExtra(AUTH_STATE_JSON, authStateJson);
        context.sendBroadcast(i);
    }

    private void finishLogout() {
        // Cleared first, so a repeated logout redirect is ignored.
        mLogoutPending = false;
        PreferenceManager.getDefaultSharedPreferences(mWebView.getContext()).edit()
                .remove(PREF_AUTH_STATE)
                .commit();
        mListener.onLogoutFinish();
    }

    private boolean isRedirect(Uri uri, Uri redirect) {
        // Host and query are ignored, so a redirect that carries code and state still matches.
        // String.valueOf turns a null path into "null", so two null paths compare equal.
        return uri.getScheme() != null && uri.getScheme().equals(redirect.getScheme())
                && String.valueOf(uri.getPath()).equals(String.valueOf(redirect.getPath()));
    }

    /**
     * Takes the code from the redirect and exchanges it for tokens.
     */
    private void handleAuthorizationRedirect(Uri uri) {
        if (mAuthRequest == null) {
            return;
        }
        // The request is taken and cleared up front. A second delivery of the same redirect (both
        // shouldOverrideUrlLoading and onPageStarted can see it) then stops at the null check
        // above.
        AuthorizationRequest request = mAuthRequest;
        mAuthRequest = null;
        // An error parameter from the server restarts the login at once.
        if (uri.getQueryParameter("error") != null) {
            Log.e(TAG, "Authorization failed: " + uri.getQueryParameter("error"));
            mListener.hideLoadingLayout();
            performLoginRequest();
            return;
        }
        AuthorizationResponse response;
        try {
            // fromUri reads the state, the code and the other parameters; a malformed redirect
            // throws and restarts the login.
            response = new AuthorizationResponse.Builder(request).fromUri(uri).build();
        } catch (Exception e) {
            Log.e(TAG, "Invalid authorization response", e);
            performLoginRequest();
            return;
        }
        // The returned state must echo the request's state; on a mismatch the response is dropped
        // and the login starts over.
        if (request.getState() != null && !request.getState().equals(response.state)) {
            Log.e(TAG, "Authorization state mismatch");
            performLoginRequest();
            return;
        }
        // The AuthState starts from the authorization response; update then adds either the token
        // response or the exception.
        AuthState authState = new AuthState(response, null);
        Context context = mWebView.getContext();
        mListener.showLoadingLayout();
        Components.get(AppAuthServiceManager.class).getAuthorizationService(context)
                .performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, exception) -> {
                    authState.update(tokenResponse, exception);
                    // A null token response means the exchange failed; the error layout is shown
                    // and a new login page loads.
                    if (tokenResponse == null) {
                        Log.e(TAG, "Token exchange failed", exception);
                        mListener.showConnectionErrorLayout();
                        performLoginRequest();
                        return;
                    }
                    // The state is saved and broadcast before the listener hears about the
                    // sign-in.
                    updateAuthState(context, authState.jsonSerializeString());
                    mListener.hideConnectionErrorLayout();
                    mListener.onUserAuthorize(authState);
                });
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(Uri.parse(url));
        }

        /**
         * Returning true stops the WebView from loading the URL itself. Both of the app's own
         * redirect URIs are always consumed.
         */
        private boolean handleUrl(Uri uri) {
            if (isRedirect(uri, mLoginRedirectUri)) {
                handleAuthorizationRedirect(uri);
                return true;
            }
            if (isRedirect(uri, mLogoutRedirectUri)) {
                // A logout redirect that arrives with no logout pending is consumed but ignored.
                if (mLogoutPending) {
                    finishLogout();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Some WebViews report a redirect that ends a form post only here.
            if (handleUrl(Uri.parse(url))) {
                // Stops the load of the custom-scheme URL and skips showing the loading layout.
                view.stopLoading();
                return;
            }
            // Each real page load shows the loading layout; onPageFinished or a main-frame error
            // hides it.
            mListener.showLoadingLayout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mListener.hideLoadingLayout();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures change the layout; a failed image or script inside the page
            // is ignored.
            if (request.isForMainFrame()) {
                mListener.hideLoadingLayout();
                mListener.showConnectionErrorLayout();
            }
        }
    }
}
