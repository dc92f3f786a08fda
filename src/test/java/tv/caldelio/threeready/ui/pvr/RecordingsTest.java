/*
 * Drives the app under Robolectric against the BackendRule backend through two recording journeys:
 * recording, listing, cancelling and the quota refusal from the guide, and the home page's
 * Recordings card leading to the recordings sub page. Each test launches and signs in through
 * Start before anything else, then moves only by taps, touches and polling of Start.screen(),
 * whose lines end with the quoted text of each view. The helpers share no state, and guideRow
 * reopens the guide each time, so row views are fetched fresh after every navigation. Besides the
 * UI, the tests call the backend directly to record airings and to fill the recording space.
 */
package tv.caldelio.threeready.ui.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/**
 * A program picked in the guide is recorded from its detail page (RecordingButtonManager), the
 * recording is listed on the recordings page (PvrProxyElisa) and is cancelled again; once the recording space is
 * used up, recording it is refused with the storage-full dialog. The home page's Recordings card opens the
 * recordings sub page (RecordingsFragment), which reloads every row when a recording is cancelled above it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * A field rule, so JUnit builds a fresh BackendRule for each test method together with the new
     * test object; every direct backend call below goes through it.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void programIsRecordedListedCancelledAndRefusedPastTheQuota() throws Exception {
        // Every test launches and signs in first; runFor(3000) then gives the app 3 seconds before
        // the menus are used.
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        // The last program shown on the first channel's row has not ended yet.
        ViewGroup row = guideRow();
        // getChildAt only reaches views the row has attached, so this is the rightmost program on
        // screen, not the last one the row could scroll to.
        View program = row.getChildAt(row.getChildCount() - 1);
        // The title is read now, while the guide is shown, to be looked for on the recordings page
        // later; firstText follows first children down to a TextView.
        String title = firstText(program);
        // A touch event rather than Start.tap, since the guide picks programs through its touch
        // listener.
        touch(row, program);
        waitForRecordButton();

        Start.tap("Record");
        Start.runFor(3000);
        // cancelButton polls until Stop or Cancel takes the place of Record, the sign that the
        // recording was accepted, and fails with the screen dump after 30 seconds of runFor.
        View stop = cancelButton();

        Start.tap("Recordings");
        Start.runFor(3000);
        // The screen dump is the assertion message, so a failure shows what was visible.
        assertTrue(screen(), Start.screen().stream().anyMatch(l -> l.contains(title)));

        // guideRow goes through TV and TV guide again, so the row is found anew instead of reusing
        // a view from an earlier screen.
        row = guideRow();
        touch(row, row.getChildAt(row.getChildCount() - 1));
        Start.runFor(3000);
        // The button's own text is tapped: Stop recording when the program is airing, Cancel
        // recording when it has not started, and the test cannot know which.
        Start.tap(((TextView) cancelButton()).getText().toString());
        Start.runFor(1000);
        // Confirms the dialog; waitForRecordButton then waits for the plain Record button to come
        // back on the detail page.
        Start.tap("Yes");
        waitForRecordButton();

        Start.tap("Recordings");
        Start.runFor(3000);
        // noneMatch proves the title left the list after the cancel.
        assertTrue(screen(), Start.screen().stream().noneMatch(l -> l.contains(title)));

        // The space is filled with recordings of the coming week: the same program is refused (QuotaExceeded).
        fillQuotaFromTomorrowOn();
        // The same rightmost program as before, now with the space used up by airings that start
        // 26 hours ahead or later.
        row = guideRow();
        touch(row, row.getChildAt(row.getChildCount() - 1));
        waitForRecordButton();
        Start.tap("Record");
        // The refusal dialog is awaited for up to 10 seconds, then its message text must be found
        // as well.
        Start.waitFor("Recording storage full", 10000);
        Start.find("Your recording storage is full. Delete recordings to make room.");
    }

    @Test
    public void recordingsCardOpensThePageThatReloadsEveryRowWhenARecordingIsCancelled() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        // An airing of tomorrow is recorded at the backend, as the user's other devices may.
        Matcher event = Pattern.compile("\"id\":\"(ch\\d+_\\d+)\"").matcher(airingsFromTomorrowUntil(TimeUnit.HOURS.toMillis(27)));
        // The regex takes the first id of the form ch<digits>_<digits> from the airings between 26
        // and 27 hours ahead; the assertion fails if that one-hour window holds none.
        assertTrue(event.find());
        // Recorded at the backend, not in the app, so the recordings page already has a scheduled
        // item when it is opened.
        record(event.group(1));

        // The home page's "Browse" stripe ends with the Recordings card.
        Start.waitFor("Home", 30000);
        // Scrolls the home page at most ten times, half a second apart, until a line ending in the
        // quoted stripe title Browse is on screen.
        for (int i = 0; i < 10 && Start.screen().stream().noneMatch(l -> l.endsWith("\"Browse\"")); i++) {
            Start.scroll(1);
            Start.runFor(500);
        }
        // The stripe moves four fifths of its width a step, so each step keeps a fifth of the
        // previous view in sight, until it cannot scroll further right or after ten steps.
        RecyclerView browse = (RecyclerView) Start.find("editorial_a1_stripe_grid");
        for (int i = 0; i < 10 && browse.canScrollHorizontally(1); i++) {
            browse.scrollBy(browse.getWidth() * 4 / 5, 0);
            Start.runFor(500);
        }
        // After scrolling to the end, the card title found must read Recordings, since the stripe
        // ends with that card.
        View card = Start.find("editorial_a1_title");
        assertEquals("Recordings", ((TextView) card).getText().toString());
        // The card may stand partly under the main menu: it is clicked, not touched at its centre.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // Waiting for Scheduled shows the sub page opened; the action bar line then confirms its
        // title.
        Start.waitFor("Scheduled", 15000);
        assertTrue(screen(), Start.screen().stream().anyMatch(l -> l.endsWith("#action_bar_text \"Recordings\"")));

        // Cancelled from its detail page, the recording leaves every row of the page below.
        Start.tap("broadcast_a1_title");
        Start.waitFor("Cancel recording", 15000);
        Start.tap("Cancel recording");
        Start.waitFor("Yes", 10000);
        Start.tap("Yes");
        waitForRecordButton();
        Start.back();
        // Back on the recordings page, no_data_text must show within 15 seconds, which needs the
        // rows reloaded without the cancelled airing.
        Start.waitFor("no_data_text", 15000);
    }

    /**
     * Records airings from tomorrow to a week ahead at the backend, as the user's other devices may, until no
     * airing is short enough for the space left.
     */
    private void fillQuotaFromTomorrowOn() throws Exception {
        // Airings from 26 hours up to a week ahead; the regex needs id, AvailabilityStart and
        // AvailabilityEnd adjacent and in this order in each airing's JSON.
        String programs = airingsFromTomorrowUntil(TimeUnit.DAYS.toMillis(7));
        Matcher event = Pattern.compile("\"id\":\"(ch\\d+_\\d+)\",\"AvailabilityStart\":\"([^\"]+)\","
                + "\"AvailabilityEnd\":\"([^\"]+)\"").matcher(programs);
        // The shortest length the backend has refused so far, starting at one day so that any
        // shorter airing is tried.
        Duration shortestRefused = Duration.ofDays(1);
        while (event.find()) {
            Duration length = Duration.between(Instant.parse(event.group(2)), Instant.parse(event.group(3)));
            // Thanks to the short-circuit &&, only an airing shorter than every refused one is
            // sent, and a 400 answer lowers the bound. Example: a 60-minute airing refused sets
            // the bound to 60 minutes, so a later 90-minute airing is skipped unsent while a
            // 30-minute one is still tried; an accepted airing leaves the bound as it was. The
            // loop ends when the matcher runs out of airings.
            if (length.compareTo(shortestRefused) < 0 && record(event.group(1)).code == 400) {
                shortestRefused = length;
            }
        }
    }

    /** The backend's airings (JSON) from 26 hours ahead, tomorrow whatever the hour, until {@code aheadMillis} ahead. */
    private String airingsFromTomorrowUntil(long aheadMillis) throws Exception {
        // IntervalStart is now plus 26 hours and IntervalEnd now plus aheadMillis, both written by
        // Instant's toString in ISO-8601 UTC. Example: 27 hours gives a one-hour window, 7 days a
        // window from 26 to 168 hours ahead.
        long now = System.currentTimeMillis();
        return backend.call("PUT", "/api/tv/get_programs", "<Request type=\"tv_epg_all_broadcasts\"><IntervalStart>"
                + Instant.ofEpochMilli(now + TimeUnit.HOURS.toMillis(26)) + "</IntervalStart><IntervalEnd>"
                + Instant.ofEpochMilli(now + aheadMillis) + "</IntervalEnd></Request>").body;
    }

    /** Records the airing at the backend, as the user's other devices may. */
    private BackendRule.Answer record(String eventId) throws Exception {
        // The id goes into the XML as it is; both callers pass ids matched by ch\d+_\d+. The whole
        // Answer is returned so the quota loop can read its code.
        return backend.call("POST", "/api/recording/manage", "<Request type=\"record_event\"><BroadcastId>" + eventId
                + "</BroadcastId></Request>");
    }

    /** The stop (now airing) or cancel (not started) button shown once the program is recorded. */
    private static View cancelButton() throws InterruptedException {
        // Up to 120 rounds with runFor(250) between them, 30 seconds of running the app; each
        // round tries both texts, and a miss of Start.find shows as IllegalArgumentException.
        for (int i = 0; i < 120; i++) {
            for (String text : new String[]{"Stop recording", "Cancel recording"}) {
                try {
                    return Start.find(text);
                } catch (IllegalArgumentException e) {
                    // try the other one
                }
            }
            Start.runFor(250);
        }
        // Neither button appeared: the AssertionError carries the screen dump.
        throw new AssertionError(screen());
    }

    /** Waits for the "Record" button itself (a search by text would also take the "Recordings" menu item). */
    private static void waitForRecordButton() throws InterruptedException {
        // Only lines ending with the quoted text Record match, so the Recordings menu item does
        // not; after 120 rounds of 250 ms the method returns without failing, and the next step
        // fails instead.
        for (int i = 0; i < 120 && Start.screen().stream().noneMatch(l -> l.endsWith("\"Record\"")); i++) {
            Start.runFor(250);
        }
    }

    /** Opens TV -> TV guide and waits for the first channel's row to hold the backend's broadcasts. */
    private static ViewGroup guideRow() throws InterruptedException {
        // Opens TV, then TV guide, waiting up to 30 seconds for each label to show.
        Start.waitFor("TV", 30000);
        Start.tap("TV");
        Start.waitFor("TV guide", 30000);
        Start.tap("TV guide");
        for (int i = 0; i < 120; i++) {
            Start.runFor(250);
            // The row counts as ready once the recycler view is on screen and no Loading... text
            // remains, checked every 250 ms for up to 30 seconds; another 500 ms is run before the
            // row is taken.
            if (Start.screen().stream().anyMatch(l -> l.contains("#horizontal_recycler_view"))
                    && Start.screen().stream().noneMatch(l -> l.contains("\"Loading...\""))) {
                Start.runFor(500);
                return (ViewGroup) Start.find("horizontal_recycler_view");
            }
        }
        throw new AssertionError(screen());
    }

    /**
     * Callers must pass a view whose chain of first children ends in a TextView, as every step
     * below it is cast to ViewGroup.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        ViewGroup group = (ViewGroup) view;
        return firstText(group.getChildAt(0));
    }

    /** A finger tap on a child of a list, as the guide's touch listener receives it. */
    private static void touch(ViewGroup list, View child) {
        // getLeft and getTop are relative to the list, the coordinate space dispatchTouchEvent on
        // the list works in, so x and y are the child's centre as the list sees it.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down in event time, well under the long-press delay, so the
        // pair reads as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Both events go back to MotionEvent's pool once dispatched.
        down.recycle();
        up.recycle();
    }

    /**
     * Joins the screen lines into one string for assertion messages.
     */
    private static String screen() {
        return String.join("\n", Start.screen());
    }
}
