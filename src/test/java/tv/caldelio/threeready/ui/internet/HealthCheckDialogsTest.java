/*
 * Launches to the sign-in web view, then toggles the network through Start and the backend's
 * health through BackendServer. Open dialogs are counted by the number of window roots. The config
 * interval is set before launch so the app's first config already has it. After the test, health
 * and config are restored for the tests that follow.
 */
package tv.caldelio.threeready.ui.internet;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/**
 * When the network goes away on the sign-in page the app shows that it has no internet until the
 * network is back; a backend health check answering an error shows the service-down dialog until the next
 * check finds the backend healthy.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckDialogsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void restoreBackend() {
        // Both flags go back to true, and the interval field is removed from the served config.
        BackendServer.setHealthy(true, true);
        BackendServer.setApiConfigField("backend_error_update_interval", null);
    }

    @Test
    public void noNetworkAndFailingBackendShowTheirDialogsUntilRestored() throws Exception {
        // A short re-check interval lets the backend's recovery be noticed within the 5 s run
        // below.
        BackendServer.setApiConfigField("backend_error_update_interval", new JsonPrimitive(3000));
        Start.launch();
        Start.waitFor("login_web_view", 30000);
        Start.online(false);
        Start.waitFor("No internet connection", 15000);

        Start.online(true);
        Start.runFor(12000);
        // A single root means only the activity's window is left, so the no-internet dialog has
        // closed.
        assertEquals(1, Start.roots().size());
        Start.signIn("user", "pass");
        Start.runFor(2000);

        // From here on the backend's health check answers with an error.
        BackendServer.setHealthy(false, true);
        // Opening another page makes the app contact the backend, which brings up the service-down
        // dialog.
        Start.tap("Series");
        Start.runFor(1000);
        Start.find("Service unavailable");
        Start.find("Error code 503");
        BackendServer.setHealthy(true, true);
        Start.runFor(5000);
        // The next check finds the backend healthy, and the dialog goes away.
        assertEquals(1, Start.roots().size());
    }
}
