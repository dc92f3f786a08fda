package tv.caldelio.threeready.ui.myworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * Job 12: a movie added to my world from its detail page shows on the my world page and opens from
 * there; an episode watched for a while offers to resume where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorldAndBookmarksTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void favouriteShowsInMyWorldAndWatchedEpisodeResumes() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        ActivityController<MainActivityElisa> controller = Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);
        Translator translator = Components.get(Translator.class);

        Start.tap("My world");
        Start.runFor(2000);
        Start.find("no_data_text");

        Start.tap("Movies");
        Start.runFor(2000);
        ((ViewGroup) Start.find("vod_a2_stripe_grid")).getChildAt(0).performClick();
        Start.runFor(3000);
        String movie = text("detail_overview_title");
        Start.tap("detail_favorite_button");
        Start.runFor(2000);
        assertEquals(translator.get("BUTTON_REMOVE_FROM_WORLD"), text("detail_favorite_button"));

        Start.tap("My world");
        Start.runFor(2000);
        Start.find(translator.get("MY_WORLD_MOVIES"));
        ViewGroup favourites = (ViewGroup) Start.find("mixed_a1_stripe_grid");
        assertEquals(1, favourites.getChildCount());
        favourites.getChildAt(0).performClick();
        Start.runFor(3000);
        assertEquals(movie, text("detail_overview_title"));

        // A free series episode is played for a while; back on its page it is offered to resume.
        Start.tap("Series");
        Start.runFor(2000);
        ((ViewGroup) Start.find("mixed_a1_collection_grid")).getChildAt(0).performClick();
        Start.runFor(3000);
        ((ViewGroup) Start.find("detail_overview_buttons")).getChildAt(0).performClick();
        Start.runFor(10000);
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        Start.runFor(3000);
        String button = ((TextView) ((ViewGroup) Start.find("detail_overview_buttons")).getChildAt(0)).getText().toString();
        assertTrue(button, button.startsWith(translator.get("SCREEN_DETAIL_RESUME_BUTTON")));
    }

    private static String text(String id) {
        return ((TextView) Start.find(id)).getText().toString();
    }
}
