/*
 * Sets an expiry time in the test backend's config that has already passed, then launches and
 * signs in. It checks that the expiry dialog is still showing over the main menu afterwards. An
 * after-step clears both the static flags the support class keeps and the config field, so later
 * tests in the same JVM are unaffected.
 */
package tv.caldelio.threeready.ui.generic;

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
 * An expired time bomb in the served config blocks the app, and signing in does not get past it.
 * (The maintenance window, from a refreshed config, is ConfigUpdateWorkerTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class TimeBombTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @After
    public void defuse() throws Exception {
        // The support keeps its state in statics: the next test in this JVM starts as a fresh process.
        for (String name : new String[] {"timeBombed", "inMaintenanceMode"}) {
            // Reflection reaches the private static flags, and each one is set back to false.
            Field field = TimeBombAndMaintenanceModeSupport.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        // A null value removes the field from the served config again.
        BackendServer.setApiConfigField("timebomb", null);
    }

    @Test
    public void expiredTimeBombDialogStaysOverSignInAndHome() throws Exception {
        // The value is in seconds since the epoch, set 60 s in the past, so the app sees it as
        // expired on the first config it reads.
        BackendServer.setApiConfigField("timebomb", new JsonPrimitive(System.currentTimeMillis() / 1000 - 60));
        Start.launch();
        Start.signIn("user", "pass");
        // Twelve seconds lets sign-in and the home page finish, so the dialog is checked after
        // both.
        Start.runFor(12000);

        // Home is built underneath, yet the expiry texts stay on screen.
        Start.find("main_menu_view");
        Start.find("This version has expired");
        Start.find("Please update the app to keep watching.");
    }
}
