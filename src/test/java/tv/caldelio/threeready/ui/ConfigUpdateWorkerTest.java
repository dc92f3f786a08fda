package tv.caldelio.threeready.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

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
        // As on a device, the app runs in a fresh main process named after the package (Start.launch names it
        // in the application info; Application.getProcessName() answers it too); WorkManager runs its
        // scheduled work only there. Earlier tests in this JVM left their WorkManager behind.
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName());
        for (String[] singleton : new String[][] {{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.startup.AppInitializer", "sInstance"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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
