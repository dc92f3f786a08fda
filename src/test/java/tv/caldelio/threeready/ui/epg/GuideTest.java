package tv.caldelio.threeready.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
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

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.LoadingBroadcast;
import tv.caldelio.threeready.api.tv.model.NoDataBroadcast;
import tv.caldelio.threeready.cache.database.helper.CursorReader;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.EpgAdapter;

/** TV -> TV guide shows channel rows with today's broadcasts; picking tomorrow shows tomorrow's; a tapped broadcast opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void guideShowsTodaysBroadcastsJumpsToTomorrowAndOpensATappedBroadcast() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);
        Start.tap("TV");
        Start.runFor(2000);
        Start.tap("TV guide");
        waitForBroadcasts();

        // Channels of catalog.json, each row filled with its airings from the backend.
        assertEquals("Today", ((TextView) Start.find("epg_day_selector")).getText().toString());
        assertTrue(screen(), Start.screen().stream().anyMatch(l -> l.endsWith("#iec_iv_channel_logo \"Aurora One\"")));
        assertTrue(screen(), title(firstBroadcast()).length() > 0);

        // The day selector lists the days; a person scrolls it to tomorrow and picks it.
        Start.tap("epg_day_selector");
        Start.runFor(1000);
        RecyclerView days = (RecyclerView) Start.find("dropdown_recycler_view");
        for (int i = 0; i < 20 && Start.screen().stream().noneMatch(l -> l.endsWith("\"Tomorrow\"")); i++) {
            days.scrollBy(0, days.getHeight() / 4);
            Start.runFor(200);
        }
        Start.tap("Tomorrow");
        waitForBroadcasts();
        assertEquals("Tomorrow", ((TextView) Start.find("epg_day_selector")).getText().toString());

        // The broadcast tapped now is tomorrow's airing, shown on its detail page.
        ViewGroup broadcast = firstBroadcast();
        String title = title(broadcast);
        Start.touch(broadcast);
        Start.runFor(4000);
        String detail = screen();
        assertTrue(detail, Start.screen().stream().noneMatch(l -> l.contains("#epg_view")));
        assertTrue(detail, Start.screen().stream().anyMatch(l -> l.endsWith("\"" + title + "\"")));
        assertTrue(detail, Start.screen().stream().anyMatch(l -> l.contains("#detail_overview_air_dateTime \"Tomorrow ")));
    }

    @Test
    public void aRowLoadsAGapThatReachesIntoTheVisibleTimes() throws Exception {
        Start.launch();
        // Airings until 100 and from 300 on, with the times between still to be loaded; 60 to 150 is in view.
        List<Broadcast> row = new ArrayList<>(List.of(new NoDataBroadcast("ch1", 0, 50), new NoDataBroadcast("ch1", 50, 100),
                new LoadingBroadcast("ch1", 100, 300), new NoDataBroadcast("ch1", 300, 400), new NoDataBroadcast("ch1", 400, 500)));
        EpgAdapter adapter = new EpgAdapter();
        adapter.update(List.of(row));
        assertTrue(adapter.loadRequired(0, 1, 60, 150));
    }

    @Test
    public void aCachedEmptyListReadsBackEmpty() {
        // The broadcast cache stores a list as its items joined by commas: an empty list as "".
        MatrixCursor cursor = new MatrixCursor(new String[]{"genres", "imageUrl", "imageType"});
        cursor.addRow(new Object[]{"", "", ""});
        cursor.moveToFirst();
        assertEquals(List.of(), new CursorReader(cursor).getStringList(0));
        assertEquals(List.of(), new CursorReader(cursor).getPictureList(1, 2));
    }

    /** The cell of the first airing whose middle is in view on the top channel row. */
    private static ViewGroup firstBroadcast() {
        RecyclerView row = (RecyclerView) Start.visibleViews().stream()
                .filter(v -> v.getId() == R.id.horizontal_recycler_view).findFirst().orElseThrow();
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            float middle = cell.getLeft() + cell.getWidth() / 2f;
            if (middle > 0 && middle < row.getWidth()) {
                return (ViewGroup) cell;
            }
        }
        throw new AssertionError(screen());
    }

    /** Waits until the guide's rows hold the broadcasts the backend sent instead of "Loading..." cells. */
    private static void waitForBroadcasts() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Start.runFor(500);
            if (Start.screen().stream().anyMatch(l -> l.contains("#horizontal_recycler_view"))
                    && Start.screen().stream().noneMatch(l -> l.contains("\"Loading...\""))) {
                return;
            }
        }
        throw new AssertionError(screen());
    }

    private static String title(ViewGroup cell) {
        return ((TextView) cell.getChildAt(0)).getText().toString();
    }

    private static String screen() {
        return String.join("\n", Start.screen());
    }
}
