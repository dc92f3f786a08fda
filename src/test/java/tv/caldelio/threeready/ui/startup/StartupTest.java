/*
 * Starts the app with no backend listening and checks what it falls back to: the sign-in web view
 * at the bundled route, the bundled English translations and nothing opened over the page.
 */
package tv.caldelio.threeready.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.start.Start;

/**
 * App and MainActivityElisa, started as the program starts. With the backend they reach the home page in
 * every test (its modules: ModularPagesTest); without one the app starts from what it ships with.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Without a backend the config and translation requests fail to connect: the app falls back to the
     * bundled assets/config.json and assets/strings-en.json and opens the sign-in page at the bundled
     * config's sign-in route. A health check that cannot connect only logs the error (BackendHealthChecker
     * shows its dialog for an error answer, see HealthCheckDialogsTest), so no dialog covers the page.
     */
    @Test
    public void withoutBackendTheBundledConfigAndTranslationsOpenTheSignInPage() throws Exception {
        Start.launch();
        // 15 seconds of running give the config and translation requests time to fail and the
        // fallbacks time to take over.
        Start.runFor(15000);

        WebView signIn = (WebView) Start.find("login_web_view");
        // The shadow records the last URL the web view loaded; it must begin with the bundled
        // config's sign-in route.
        assertTrue(shadowOf(signIn).getLastLoadedUrl(), shadowOf(signIn).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:8090/auth/realms/tv/protocol/openid-connect/auth?"));
        assertEquals("Home", Components.get(Translator.class).get("MENU_HOME"));
        // A single root view: no dialog or other window was opened over the activity.
        assertEquals(1, Start.roots().size());
    }
}
