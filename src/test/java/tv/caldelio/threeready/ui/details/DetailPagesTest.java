package tv.caldelio.threeready.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.start.Start;

/**
 * Detail pages of a movie, a VOD series, a TV program, a TV episode and its TV series, with
 * related content and the description page, opened from the cards and the guide a person taps;
 * the series and persons those pages load keep their state.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    /** The guide's programs that are episodes of a TV series (catalog data). */
    private static final Set<String> EPISODES = Set.of("Harbour Kitchen", "Little Foxes");

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void detailPagesShowTheirContentEpisodesAndRelated() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        // A movie: its page, its related stripe, then its description page.
        Start.tap("Movies");
        Start.runFor(2000);
        ((ViewGroup) Start.find("vod_a2_stripe_grid")).getChildAt(0).performClick();
        Start.runFor(3000);
        assertFalse(text("detail_overview_title").isEmpty());
        String description = text("detail_overview_description").trim();
        Start.tap("detail_overview_description");
        Start.runFor(2000);
        assertEquals(description, text("description_page_content"));
        Start.tap("description_page_exit");
        Start.runFor(1000);
        scrollThroughCheckingStripes();
        Start.find(Components.get(Translator.class).get("DETAIL_RELATED"));

        // A VOD series: its episodes.
        Start.tap("Series");
        Start.runFor(2000);
        ((ViewGroup) Start.find("mixed_a1_collection_grid")).getChildAt(0).performClick();
        Start.runFor(3000);
        assertFalse(text("detail_overview_title").isEmpty());
        scrollThroughCheckingStripes();
        assertTrue(((RecyclerView) Start.find("series_episode_row_episode_list")).getChildCount() > 0);

        // A program from the guide: its page and related broadcasts.
        String title = openFromGuide(false);
        assertEquals(title, text("detail_overview_title"));
        scrollThroughCheckingStripes();
        Start.find(Components.get(Translator.class).get("DETAIL_RELATED"));

        // An episode from the guide, then its TV series with the episodes.
        title = openFromGuide(true);
        assertEquals(title, text("detail_overview_title"));
        assertFalse(text("detail_overview_subtitle").isEmpty());
        Start.tap("detail_more_info_button");
        Start.runFor(3000);
        scrollThroughCheckingStripes();
        assertTrue(((RecyclerView) Start.find("series_episode_row_episode_list")).getChildCount() > 0);
    }

    @Test
    public void relatedStripeHoldsEveryOtherMovieOfTheGenre() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);
        Start.tap("search");
        Start.runFor(1000);
        Start.type("frost");
        Start.enter();
        await("movie_a1_portrait_cover");
        Start.tap("movie_a1_portrait_cover");
        Start.runFor(3000);
        assertEquals("Frost Line", text("detail_overview_title"));

        // The backend's related titles of this drama are the two other dramas, Harbour Lights and Long Road North.
        String related = Components.get(Translator.class).get("DETAIL_RELATED");
        RecyclerView page = (RecyclerView) Start.find("details_modular_page");
        for (int i = 0; i < 20; i++) {
            List<View> views = new ArrayList<>();
            Start.collect(page, views);
            for (int v = 0; v < views.size(); v++) {
                if (views.get(v) instanceof TextView && related.contentEquals(((TextView) views.get(v)).getText())) {
                    // The stripe's grid follows its title; a card shows a cover, a placeholder none.
                    RecyclerView grid = (RecyclerView) views.subList(v, views.size()).stream()
                            .filter(view -> Start.idName(view).endsWith("_stripe_grid")).findFirst().orElseThrow();
                    List<View> cards = new ArrayList<>();
                    Start.collect(grid, cards);
                    assertEquals(2, cards.stream().filter(view -> Start.idName(view).equals("movie_a1_portrait_cover")).count());
                    return;
                }
            }
            page.scrollBy(0, 200);
            Start.runFor(300);
        }
        throw new AssertionError("no related stripe");
    }

    @Test
    public void seriesKeepTheirOwnCurrentEpisodeAndDirectorsStayDirectorsThroughAParcel() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        // Two series of each kind, as two gallery cards hold them, each set to its own first episode.
        VodHandler vod = Components.get(VodHandler.class);
        List<CompleteVodSeries<?>> vodSeries = List.of(load(vod.getVodSeries("s-north")), load(vod.getVodSeries("s-garden")));
        vodSeries.forEach(series -> series.setCurrentEpisode(series.getFirstEpisode().getId()));
        vodSeries.forEach(series -> assertEquals(series.getFirstEpisode().getId(), series.getCurrentEpisode().getId()));
        TvHandler tv = Components.get(TvHandler.class);
        List<CompleteTvSeries<?>> tvSeries = List.of(load(tv.getTvSeries("tvs-kitchen", false)), load(tv.getTvSeries("tvs-foxes", false)));
        tvSeries.forEach(series -> series.setCurrentEpisode(series.getFirstEpisode().getId(), null));
        tvSeries.forEach(series -> assertEquals(series.getFirstEpisode().getId(), series.getCurrentEpisode().getId()));

        // A director handed on in a parcel, as a Bundle between screens does, is still a director.
        Person director = load(vod.getActorsAndDirectors("m-frost")).stream().filter(Person::isDirector).findFirst().orElseThrow();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(director, 0);
        parcel.setDataPosition(0);
        assertTrue(((Person) parcel.readParcelable(Person.class.getClassLoader())).isDirector());
    }

    /** What the handler's call gives, on the io threads as the app calls it, the app running meanwhile. */
    private static <T> T load(Single<? extends T> call) throws Exception {
        Future<? extends T> result = call.subscribeOn(Schedulers.io()).toFuture();
        for (int i = 0; i < 40 && !result.isDone(); i++) {
            Start.runFor(250);
        }
        return result.get();
    }

    /** Waits until the view shows, up to ten seconds. */
    private static View await(String id) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return Start.find(id);
            } catch (IllegalArgumentException e) {
                if (i == 20) {
                    throw e;
                }
                Start.runFor(500);
            }
        }
    }

    private static String text(String id) {
        return ((TextView) Start.find(id)).getText().toString();
    }

    /** Opens the guide from the TV menu and taps the first program shown that is (or is not) an episode. */
    private static String openFromGuide(boolean episode) throws InterruptedException {
        Start.tap("Home");
        Start.runFor(1000);
        Start.tap("TV");
        Start.runFor(1000);
        Start.tap(Components.get(Translator.class).get("MENU_TV_GUIDE"));
        await("epg_recycler_view");
        Start.runFor(1000);
        // Later first, then earlier: the guide shows one day, so near its end only earlier programs are left.
        for (int attempt = 0; attempt < 12; attempt++) {
            List<View> rows = new ArrayList<>();
            Start.collect(Start.find("epg_recycler_view"), rows);
            for (View view : rows) {
                if (!(view instanceof RecyclerView) || !"horizontal_recycler_view".equals(Start.idName(view))) {
                    continue;
                }
                RecyclerView row = (RecyclerView) view;
                for (int i = 0; i < row.getChildCount(); i++) {
                    View item = row.getChildAt(i);
                    List<View> texts = new ArrayList<>();
                    Start.collect(item, texts);
                    String title = texts.stream().filter(v -> v instanceof TextView).map(v -> ((TextView) v).getText().toString())
                            .findFirst().orElse("");
                    if (!title.isEmpty() && item.getLeft() >= 0 && item.getRight() <= row.getWidth()
                            && EPISODES.contains(title) == episode) {
                        long now = SystemClock.uptimeMillis();
                        float x = item.getLeft() + item.getWidth() / 2f;
                        float y = item.getTop() + item.getHeight() / 2f;
                        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                        Start.runFor(3000);
                        return title;
                    }
                }
                row.scrollBy((attempt < 3 ? 1 : -1) * row.getWidth() / 2, 0);
            }
            Start.runFor(500);
        }
        throw new AssertionError("no program in the guide");
    }

    /** Scrolls the detail page to its end: every stripe on the way holds cards. */
    private static void scrollThroughCheckingStripes() throws InterruptedException {
        RecyclerView page = (RecyclerView) Start.find("details_modular_page");
        do {
            page.scrollBy(0, 200);
            Start.runFor(300);
            List<View> views = new ArrayList<>();
            Start.collect(page, views);
            for (View view : views) {
                if (Start.idName(view).endsWith("_stripe_grid")) {
                    assertTrue(Start.idName(view), hasCards((RecyclerView) view));
                }
            }
        } while (page.canScrollVertically(1));
    }

    /** Cards have a size; an item no card presenter takes is an empty filler. */
    private static boolean hasCards(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

}
