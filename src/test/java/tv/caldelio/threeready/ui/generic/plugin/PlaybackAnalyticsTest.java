/*
 * Plays live TV from the TV page and then reads the requests the test backend recorded for the
 * analytics host. Every wait goes through waitForRequest. It scans the recorded list from a given
 * index, and the indexes it returns become the starting points of later scans, so each check only
 * sees requests made after the step before it. The view's "code" query parameter ties start,
 * joinTime, stop and ping together. After two plays, the test reads WorkManager's state for the
 * SendEvent jobs.
 */
package tv.caldelio.threeready.ui.generic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.handler.logger.SendEvent;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Live TV sends the playback analytics (start and join time with the content's details) to the analytics
 * host, leaving the player stops the view (stop, then no more pings) and a new view starts with the next play,
 * and the app's events go through the SendEvent worker to the reporters.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /** Lets the app run until the analytics host got a request on that path after the first {@code from} requests. */
    private static int waitForRequest(int from, String path, String code) throws InterruptedException {
        // The deadline is 30 s of host time, and between scans the app is run for 250 ms.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<JsonObject> sent = BackendServer.analyticsRequests();
            // Requests before index from are skipped, and the index of the first match is returned
            // for the next wait to start from.
            for (int i = from; i < sent.size(); i++) {
                JsonObject request = sent.get(i);
                // A null code matches any view, which is used for "/start" before the new view's
                // code is known.
                if (request.get("path").getAsString().equals(path)
                        && (code == null || code.equals(param(request.getAsJsonObject("query"), "code")))) {
                    return i;
                }
            }
            if (System.currentTimeMillis() > end) {
                // The failure lists only the requests made since from, to show what did arrive
                // instead.
                throw new AssertionError("no " + path + " request: " + sent.subList(from, sent.size()));
            }
            Start.runFor(250);
        }
    }

    private static String param(JsonObject query, String key) {
        // Returns null for an absent key, so code.equals(...) gives false rather than throwing.
        return query.has(key) ? query.get(key).getAsString() : null;
    }

    @Test
    public void liveTvStartsAndStopsItsViewAtTheAnalyticsHostAndEventsReachTheReporters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("TV");
        Start.waitFor("now_next_a1_now_title", 30000);
        // Counted before the tap so requests from earlier screens cannot satisfy the wait for
        // "/start".
        int before = BackendServer.analyticsRequests().size();
        Start.tap("now_next_a1_now_title");

        int startAt = waitForRequest(before, "/start", null);
        JsonObject start = BackendServer.analyticsRequests().get(startAt).getAsJsonObject("query");
        assertEquals(start.toString(), "LIVE", param(start, "playbackType"));
        assertEquals(start.toString(), "true", param(start, "live"));
        assertEquals(start.toString(), "Broadcast", param(start, "contentType"));
        assertTrue(start.toString(), start.get("resource").getAsString().contains("/stream/"));
        assertTrue(start.toString(), start.has("title") && start.has("channel") && start.has("username"));
        // Every later request of this view is matched by this code.
        String code = param(start, "code");
        waitForRequest(startAt, "/joinTime", code);

        // Leaving the player ends the view: stop is sent, and the pings of the view end with it.
        int leftAt = BackendServer.analyticsRequests().size();
        // The back press goes through the activity's dispatcher, just as the system back key
        // would.
        Components.get(Navigator.class).getActivity().getOnBackPressedDispatcher().onBackPressed();
        // Only requests made after the back press count, so an earlier stop cannot match.
        int stopAt = waitForRequest(leftAt, "/stop", code);
        // Two ping intervals (the analytics host's "pt" of 5 s) in which no ping of the stopped view may come.
        Start.runFor(10000);
        List<JsonObject> sent = BackendServer.analyticsRequests();
        // Checks from the stop onward that no ping carries the stopped view's code.
        assertFalse(sent.subList(stopAt, sent.size()).toString(), sent.subList(stopAt, sent.size()).stream()
                .anyMatch(r -> r.get("path").getAsString().equals("/ping")
                        && code.equals(param(r.getAsJsonObject("query"), "code"))));

        // The player plays again after that, as a new view.
        Start.waitFor("now_next_a1_now_title", 30000);
        Start.tap("now_next_a1_now_title");
        // The search starts after everything recorded during the 10 s wait, so only the second
        // play's start matches.
        int againAt = waitForRequest(sent.size(), "/start", null);
        String again = param(BackendServer.analyticsRequests().get(againAt).getAsJsonObject("query"), "code");
        // A repeated code would mean the old view had been resumed instead of a new one started.
        assertFalse(code.equals(again));
        waitForRequest(againAt, "/joinTime", again);

        // The work is tagged with SendEvent's class name, and get() blocks until WorkManager
        // returns the list.
        List<WorkInfo> events = WorkManager.getInstance(app).getWorkInfosByTag(SendEvent.class.getName()).get();
        // At least one event must have been sent, and none may have failed.
        assertTrue(events.stream().anyMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED));
        assertFalse(events.stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED));
    }
}
