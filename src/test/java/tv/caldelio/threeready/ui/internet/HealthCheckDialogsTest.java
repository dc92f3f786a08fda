package tv.caldelio.threeready.ui.internet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tv.caldelio.threeready.start.Start;

/**
 * Job 16: without a network, navigating shows the no-internet dialog until the network is back; a failing
 * backend health check shows the service-down dialog until the backend answers again.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckDialogsTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        BackendServer.setHealthy(true, true);
        BackendServer.setApiConfigField("backend_error_update_interval", null);
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void noNetworkAndFailingBackendShowTheirDialogsUntilRestored() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        BackendServer.setApiConfigField("backend_error_update_interval", new JsonPrimitive(3000));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Start.launch();
        Start.online(false);
        Start.runFor(6000);
        System.out.println("SCREEN1\n" + String.join("\n", Start.screen()));
        Start.find("No internet connection");
        Start.online(true);
        Start.runFor(12000);
        System.out.println("SCREEN2\n" + String.join("\n", Start.screen()));
        Start.signIn("user", "pass");
        Start.runFor(2000);

        BackendServer.setHealthy(false, true);
        Start.tap("Series");
        Start.runFor(3000);
        System.out.println("SCREEN3\n" + String.join("\n", Start.screen()));
        Start.find("Service unavailable");
        BackendServer.setHealthy(true, true);
        Start.runFor(6000);
        System.out.println("SCREEN4\n" + String.join("\n", Start.screen()));
    }
}
