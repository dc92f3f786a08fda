/*
 * Signs in, searches for north through the toolbar's search field and checks both the results and
 * the search history, all by reading views through Start.
 */
package tv.caldelio.threeready.ui.search;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/** The toolbar's search icon opens SearchFragment; typed words find titles and series; the term is kept in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void typedWordFindsMoviesAndSeriesAndIsKeptInTheHistory() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        Start.tap("search");
        Start.runFor(1000);
        Start.type("north");
        Start.enter();
        Start.runFor(3000);

        // "north" starts a word of the movie "Long Road North" and of the series "North Station".
        String screen = String.join("\n", Start.screen());
        // Exactly one movie cover must show, the movie's; the series shows under
        // series_episode_title instead.
        assertEquals(screen, 1, Start.screen().stream().filter(l -> l.contains("#movie_a1_portrait_cover")).count());
        assertEquals("North Station", ((TextView) Start.find("series_episode_title")).getText().toString());

        // Closing search and opening it again shows the history, whose entry must be the term just
        // searched.
        Start.tap("search_cancel");
        Start.runFor(1000);
        Start.tap("search");
        Start.runFor(2000);
        assertEquals("north", ((TextView) Start.find("history_text_view")).getText().toString());
    }
}
