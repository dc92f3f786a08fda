package tv.caldelio.threeready.ui.generic;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.start.Start;

/** Job 17: an expired time bomb in the served config blocks the app, and signing in does not get past it. */
@RunWith(RobolectricTestRunner.class)
public class TimeBombAndMaintenanceModeTest {
    private HttpServer backend;

    @After
    public void stopBackend() throws Exception {
        // The support keeps its state in statics: the next test in this JVM starts as a fresh process.
        for (String name : new String[] {"timeBombed", "inMaintenanceMode"}) {
            Field field = TimeBombAndMaintenanceModeSupport.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        BackendServer.setApiConfigField("timebomb", null);
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void expiredTimeBombDialogStaysOverSignInAndHome() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        BackendServer.setApiConfigField("timebomb", new JsonPrimitive(System.currentTimeMillis() / 1000 - 60));
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(12000);

        Start.find("main_menu_view");
        Start.find("This version has expired");
        Start.find("Please update the app to keep watching.");
    }
}
