/*
 * Reads the stored AuthState JSON from the default shared preferences and rewrites its expiry to
 * force token refreshes. Each new token is checked against the session component, the stored state
 * and the backend's userinfo endpoint. userInfo() sends a bearer request and returns only the
 * status code: 200 for a token the backend accepts, and 401 after sign-out. The steps run in order
 * on one backend, each relying on the token left by the step before.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import net.openid.appauth.AuthState;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * Sign in with user info, the refresh-token worker and a restart renewing the tokens at the sign-in
 * service, and sign-out ending the session in the app and at the backend and going back to the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSignOutTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void workerAndRestartRefreshTheTokenAndSignOutEndsTheSessionAndShowsTheSignInPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivityElisa> first = Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(2000);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferencesHandler handler = Components.get(SharedPreferencesHandler.class);
        assertEquals("user@example.test", handler.getUserEmail().blockingGet());

        // The access token runs out: the worker refreshes it at the sign-in service.
        String signedIn = expireToken(prefs);
        // REPLACE makes this request take the worker's unique name even if one is already queued.
        WorkManager.getInstance(app).enqueueUniqueWork(ElisaRefreshTokenWorker.TAG, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(ElisaRefreshTokenWorker.class).build());
        // Polls up to 50 × 200 ms, ten seconds, while the session still holds the expired token.
        for (int i = 0; i < 50 && signedIn.equals(Components.get(ElisaAuthSession.class).getToken()); i++) {
            Start.runFor(200);
        }
        String refreshed = Components.get(ElisaAuthSession.class).getToken();
        assertNotEquals(signedIn, refreshed);
        // The new token must also be in the stored AuthState, not only in memory.
        assertEquals(refreshed, AuthState.jsonDeserialize(prefs.getString("AuthState", null)).getAccessToken());
        assertEquals(200, userInfo(refreshed));

        // The app starts again with a run-out token: the sign-in page refreshes it and goes home unasked.
        expireToken(prefs);
        // The first activity is fully torn down, so Start.launch starts the app again with the
        // expired state.
        first.pause().stop().destroy();
        Start.launch();
        Start.runFor(8000);
        assertEquals(View.VISIBLE, Start.find("main_menu_view").getVisibility());
        // The restart must yield yet another token, and that token is the one checked after
        // sign-out.
        assertNotEquals(refreshed, Components.get(ElisaAuthSession.class).getToken());
        refreshed = Components.get(ElisaAuthSession.class).getToken();

        // Sign out from the account menu; the web view follows the sign-out page back to the app.
        Start.tap("user");
        Start.tap("Sign out");
        Start.runFor(1000);
        // The second tap is on the same label, shown again after the first tap.
        Start.tap("Sign out");
        Start.runFor(1000);
        Start.web();
        Start.runFor(1000);
        // Sign-out removes the stored AuthState and empties the email, and the backend then
        // rejects the last token with 401.
        assertNull(prefs.getString("AuthState", null));
        assertEquals("", handler.getUserEmail().blockingGet());
        assertEquals(401, userInfo(refreshed));

        // The sign-in page is back and signs in another user.
        Start.signIn("second", "pass");
        Start.runFor(2000);
        assertEquals("second@example.test", handler.getUserEmail().blockingGet());
    }

    /** Makes the stored access token run out now, as an hour after sign-in; returns that token. */
    private static String expireToken(SharedPreferences prefs) throws Exception {
        JSONObject state = new JSONObject(prefs.getString("AuthState", null));
        // expires_at is in milliseconds here; setting it to now makes AppAuth treat the token as
        // needing a refresh.
        state.getJSONObject("mLastTokenResponse").put("expires_at", System.currentTimeMillis());
        // commit writes synchronously, so the worker or the next launch reads the changed state.
        prefs.edit().putString("AuthState", state.toString()).commit();
        return state.getJSONObject("mLastTokenResponse").getString("access_token");
    }

    private int userInfo(String accessToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server().getAddress().getPort()
                + "/auth/realms/tv/protocol/openid-connect/userinfo").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        // getResponseCode sends the GET and returns the status without reading the body.
        return connection.getResponseCode();
    }
}
