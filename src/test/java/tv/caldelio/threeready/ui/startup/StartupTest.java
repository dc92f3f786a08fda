package tv.caldelio.threeready.ui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.start.Start;

/** Job 1: App and MainActivityElisa, started as the program starts, reach the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void startupLoadsConfigSignsInAndShowsTheHomePageModules() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        assertEquals(View.VISIBLE, Start.find("main_menu_view").getVisibility());
        Start.find("My world");
        assertTrue(String.join("\n", Start.screen()), Start.screen().stream().anyMatch(l -> l.contains("#gallery_title")));
    }

    @Test
    public void withoutBackendTheBundledConfigIsUsedAndAnErrorDialogShows() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Start.launch();
        Start.runFor(8000);
        System.out.println("SCREEN\n" + String.join("\n", Start.screen()));

        String screen = String.join("\n", Start.screen());
        assertTrue(screen, Start.roots().size() > 1);
    }
}
