package tv.caldelio.threeready.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.start.Start;

/**
 * Job 18 (with job 17's maintenance mode): the config refreshed in the background by ConfigUpdateWorker
 * brings a maintenance window, which shows the maintenance dialog over the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateWorkerTest {
    private HttpServer backend;

    @After
    public void stopBackend() throws Exception {
        // The support keeps its state in statics: the next test in this JVM starts as a fresh process.
        for (String name : new String[] {"timeBombed", "inMaintenanceMode"}) {
            Field field = tv.caldelio.threeready.ui.generic.TimeBombAndMaintenanceModeSupport.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        BackendServer.setApiConfigField("update_interval", null);
        BackendServer.setApiConfigField("maintenance_mode", null);
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void backgroundRefreshBringsTheMaintenanceWindow() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        BackendServer.setApiConfigField("update_interval", new JsonPrimitive(15000));
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(2000);
        Start.find("main_menu_view");

        long now = System.currentTimeMillis() / 1000;
        JsonObject window = new JsonObject();
        window.addProperty("start", now - 60);
        window.addProperty("end", now + 3600);
        BackendServer.setApiConfigField("maintenance_mode", window);
        Start.runFor(25000);

        Start.find("Service break");
        Start.find("login_web_view");
    }
}
