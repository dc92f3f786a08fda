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
 * Job 16: without a network the startup's internet check shows the no-internet dialog until the soft
 * checker sees the network again; a backend health check answering an error shows the service-down dialog
 * until the next check finds the backend healthy.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckDialogsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void restoreBackend() {
        BackendServer.setHealthy(true, true);
        BackendServer.setApiConfigField("backend_error_update_interval", null);
    }

    @Test
    public void noNetworkAndFailingBackendShowTheirDialogsUntilRestored() throws Exception {
        BackendServer.setApiConfigField("backend_error_update_interval", new JsonPrimitive(3000));
        Start.launch();
        Start.online(false);
        Start.runFor(6000);
        Start.find("No internet connection");

        Start.online(true);
        Start.runFor(12000);
        assertEquals(1, Start.roots().size());
        Start.signIn("user", "pass");
        Start.runFor(2000);

        BackendServer.setHealthy(false, true);
        Start.tap("Series");
        Start.runFor(1000);
        Start.find("Service unavailable");
        Start.find("Error code 503");
        BackendServer.setHealthy(true, true);
        Start.runFor(5000);
        assertEquals(1, Start.roots().size());
    }
}
