/*
 * Runs one signed-in session through several pages in order. It opens the self-service page from
 * home's editorial stripe, then finds an empty my world page. A movie is made a favourite, then
 * found and opened from my world. Then an episode is played until 8 s in, and the test backs out
 * to wait for the resume label. The player's position comes from PlaybackManager in the component
 * registry, and translated labels come from Translator, so checks do not rest on one language.
 * clickText and text are the helpers for the stripe card and the detail views.
 */
package tv.caldelio.threeready.ui.myworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * The self-service page lists the user's packages; a movie added to my world from its detail page shows on the my world page and opens from
 * there; an episode watched for a while offers to resume where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorldAndBookmarksTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void favouriteShowsInMyWorldAndWatchedEpisodeResumes() throws Exception {
        ActivityController<MainActivityElisa> controller = Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);
        Translator translator = Components.get(Translator.class);

        // Home's editorial card to my world opens the self-service page with the user's packages.
        RecyclerView home = (RecyclerView) Start.find("modular_page");
        RecyclerView browse = null;
        // Scrolls 200 px at a time until the editorial grid exists; find throws while it is
        // absent, and the loop stops with a failure once the page cannot scroll any further.
        while (browse == null) {
            home.scrollBy(0, 200);
            Start.runFor(300);
            try {
                browse = (RecyclerView) Start.find("editorial_a1_stripe_grid");
            } catch (IllegalArgumentException e) {
                assertTrue(home.canScrollVertically(1));
            }
        }
        // The my world card is the last in the stripe, so the stripe is scrolled to its end to lay
        // it out.
        browse.scrollToPosition(browse.getAdapter().getItemCount() - 1);
        Start.runFor(500);
        // The click goes to the card that holds the translated label, not to the label itself.
        clickText(browse, translator.get("MENU_MY_WORLD"));
        Start.runFor(3000);
        Start.find(translator.get("SCREEN_SELFSERVICE_TV_PACKS"));
        // "Basic" is the package the test user holds.
        Start.find("Basic");

        Start.tap("My world");
        Start.runFor(2000);
        // Before any favourite is added, my world shows its no-data text.
        Start.find("no_data_text");

        Start.tap("Movies");
        Start.runFor(2000);
        ((ViewGroup) Start.find("vod_a2_stripe_grid")).getChildAt(0).performClick();
        Start.runFor(3000);
        // The title is kept so the detail page opened from my world can be compared with it.
        String movie = text("detail_overview_title");
        Start.tap("detail_favorite_button");
        Start.runFor(2000);
        // The button now offers removal, so the favourite was stored.
        assertEquals(translator.get("BUTTON_REMOVE_FROM_WORLD"), text("detail_favorite_button"));

        Start.tap("My world");
        Start.runFor(2000);
        Start.find(translator.get("MY_WORLD_MOVIES"));
        ViewGroup favourites = (ViewGroup) Start.find("mixed_a1_stripe_grid");
        // Exactly one card shows, the movie just added.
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
        PlaybackManager playback = Components.get(PlaybackManager.class);
        // Waits until 8000 ms of the episode have played, measured from its start, with a 30 s
        // host-time limit.
        for (long end = System.currentTimeMillis() + 30000;
                playback.getCurrentDetails().getPosition() - playback.getCurrentDetails().getStart() < 8000; ) {
            assertTrue("the episode did not play", System.currentTimeMillis() < end);
            Start.runFor(250);
        }
        // The back press comes through the activity's dispatcher, which leaves the player for the
        // details page.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        String button = "";
        // Polls for 10 s until the first button's label begins with the translated resume text;
        // the message shows the last label seen.
        for (long end = System.currentTimeMillis() + 10000; !button.startsWith(translator.get("SCREEN_DETAIL_RESUME_BUTTON")); ) {
            assertTrue(button, System.currentTimeMillis() < end);
            Start.runFor(250);
            try {
                View first = ((ViewGroup) Start.find("detail_overview_buttons")).getChildAt(0);
                button = ((TextView) first.findViewById(R.id.default_button)).getText().toString();
            } catch (IllegalArgumentException | NullPointerException notYet) {
                // the details page is not back on screen yet
            }
        }
    }

    private static boolean clickText(View view, String text) {
        // Depth-first search for a text view whose text equals the given text exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                // Climbs to the nearest clickable ancestor, since the card takes the click rather
                // than its label.
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False means no view in this subtree matched.
        return false;
    }

    private static String text(String id) {
        // Throws when the view is missing, as find does.
        return ((TextView) Start.find(id)).getText().toString();
    }
}
