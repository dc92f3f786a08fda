/*
 * Drives the app through the local backend's config. A short update interval lets the background
 * refresh pick up a maintenance window set while the app is on the home page. The test waits for
 * the maintenance text over the sign-in page, then for the home page with a single root. The
 * @After step puts the static flags and the config fields back.
 */
package tv.caldelio.threeready.ui;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/**
 * The config refreshed in the background by ConfigUpdateWorker
 * brings a maintenance window, which shows the maintenance dialog over the sign-in screen; at the window's
 * end the app starts its flow again and goes home without the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateWorkerTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void endMaintenance() throws Exception {
        // The support keeps its state in statics: the next test in this JVM starts as a fresh process.
        for (String name : new String[] {"timeBombed", "inMaintenanceMode"}) {
            // Both are static fields, so set() takes null as its target.
            Field field = tv.caldelio.threeready.ui.generic.TimeBombAndMaintenanceModeSupport.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        BackendServer.setApiConfigField("update_interval", null);
        BackendServer.setApiConfigField("maintenance_mode", null);
    }

    @Test
    public void backgroundRefreshBringsTheMaintenanceWindowAndItsEndRestartsTheApp() throws Exception {
        // Set before launch, so the config the app fetches at start already holds it.
        BackendServer.setApiConfigField("update_interval", new JsonPrimitive(15000));
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(2000);
        Start.find("main_menu_view");

        // These are epoch seconds: the window began 60 s ago and ends 45 s from now, so it is open
        // as soon as a refresh fetches it and it closes about 45 s later.
        long now = System.currentTimeMillis() / 1000;
        JsonObject window = new JsonObject();
        window.addProperty("start", now - 60);
        window.addProperty("end", now + 45);
        BackendServer.setApiConfigField("maintenance_mode", window);
        Start.waitFor("Service break", 40000);
        Start.find("login_web_view");

        Start.waitFor("modular_page", 60000);
        assertEquals(1, Start.roots().size());
    }
}
