/*
 * Holds one lazily created AppAuth AuthorizationService, built with a custom connection builder,
 * and refreshes tokens through it. The auth state is stored as JSON in default shared preferences
 * under the key AuthState. A successful refresh reads that state, applies the token response,
 * writes it back synchronously and broadcasts the new JSON to this app's package. clear disposes
 * the service and reInit builds a new one, so a service obtained before those calls is no longer
 * current.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.reactivex.rxjava3.functions.Consumer;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.logger.Log;

public class AppAuthServiceManager implements Component {
    private final String TAG = AppAuthServiceManager.class.getCanonicalName();

    /**
     * Null until first use and again after clear; both methods that use it call initIfNeeded
     * first.
     */
    private AuthorizationService mAuthService = null;

    public void initIfNeeded(Context context) {
        if (mAuthService == null) {
            AppAuthConfiguration appAuthConfig = new AppAuthConfiguration.Builder()
                .setConnectionBuilder(AuthConnectionBuilder.INSTANCE).build();
            mAuthService = new AuthorizationService(context, appAuthConfig);
        }
    }

    /**
     * The request is built from the passed authState, but the response is applied to the state
     * read from preferences. The consumer receives true on success and false on an authorization
     * error.
     */
    public void performRefreshTokenRequest(Context context, AuthState authState, Consumer<Boolean> consumer) {
        initIfNeeded(context);
        mAuthService.performTokenRequest(authState.createTokenRefreshRequest(), NoClientAuthentication.INSTANCE, (tokenResponse, tokenResponseAuthorizationException) -> {
            if (tokenResponseAuthorizationException != null) {
                Log.e(TAG, "Refresh token failed", tokenResponseAuthorizationException);
                runCallback(consumer, false);
            } else {
                updateAuthStateFromRefreshToken(context, tokenResponse);
                Log.d(TAG, "Refresh token succeeded");
                runCallback(consumer, true);
            }
        });
    }

    /**
     * A null consumer is ignored, and exceptions from the consumer are logged so they cannot
     * escape the token response handler.
     */
    private void runCallback(Consumer<Boolean> consumer, boolean message) {
        if (consumer != null) {
            try {
                consumer.accept(message);
            } catch (Throwable t) {
                Log.e(TAG, "Failed to run callback", t);
            }
        }
    }

    /**
     * Reads the current authState in SharedPreferences and update it with accessToken and refreshToken
     */
    private void updateAuthStateFromRefreshToken(Context context, TokenResponse tokenResponse) {
        AuthState authState = getAuthState(context);
        // With no stored state, the token response is dropped and no broadcast is sent.
        if (authState != null) {
            authState.update(tokenResponse, null);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefEditor = prefs.edit();
            String json = authState.jsonSerializeString();
            prefEditor.putString("AuthState", json);
            // commit writes synchronously, so the stored JSON is already updated before the
            // broadcast goes out.
            prefEditor.commit();

            // notify android context
            Intent i = new Intent();
            i.setAction("com.hadiidbouk.AppAuthWebView.AccessTokenAction");
            // Setting the package limits delivery to receivers inside this app.
            i.setPackage(context.getPackageName());
            i.putExtra("AUTH_STATE_JSON", authState.jsonSerializeString());
            context.sendBroadcast(i);
        }
    }

    public AuthState getAuthState(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("AuthState", null);
        // Returns null when nothing is stored or when the stored JSON cannot be parsed.
        if (json != null) {
            try {
                return AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public AuthorizationService getAuthorizationService(Context context) {
        initIfNeeded(context);
        return mAuthService;
    }

    public void clear() {
        if (mAuthService != null) {
            mAuthService.dispose();
            mAuthService = null;
        }
    }

    public void reInit(Context context) {
        // Disposing first means a new service is created even when one already exists.
        clear();
        initIfNeeded(context);
    }
}
