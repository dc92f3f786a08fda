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
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.handler.logger.SendEvent;
import tv.caldelio.threeready.start.Start;

/**
 * Job 15: starting live TV sends the playback analytics (start, join time) with the content's details to the
 * analytics host, the video start KPI trace is timed, and the app's events go through the SendEvent worker to
 * the reporters.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void liveTvStartReachesTheAnalyticsHostAndEventsReachTheReporters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("TV");
        Start.runFor(3000);
        int before = BackendServer.analyticsRequests().size();
        Start.tap("now_next_a1_now_title");
        Start.runFor(8000);

        List<JsonObject> sent = BackendServer.analyticsRequests();
        sent = sent.subList(before, sent.size());
        JsonObject start = sent.stream().filter(r -> r.get("path").getAsString().equals("/start")).findFirst()
                .orElseThrow(() -> new AssertionError("no start request: " + BackendServer.analyticsRequests()))
                .getAsJsonObject("query");
        assertEquals("LIVE", start.get("playbackType").getAsString());
        assertEquals("true", start.get("live").getAsString());
        assertEquals("Broadcast", start.get("contentType").getAsString());
        assertTrue(start.toString(), start.get("resource").getAsString().endsWith("/master.m3u8"));
        assertTrue(start.toString(), start.has("title") && start.has("channel") && start.has("username"));
        String code = start.get("code").getAsString();
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.get("path").getAsString().equals("/joinTime")
                && r.getAsJsonObject("query").get("code").getAsString().equals(code)));

        // The video start KPI trace was started with the player and stopped when playback started.
        assertTrue(ShadowLog.getLogsForTag("PerfTrace").stream()
                .anyMatch(l -> l.msg.startsWith("Trace video_start_time:") && l.msg.contains("domain=live_tv")));

        List<WorkInfo> events = WorkManager.getInstance(app).getWorkInfosByTag(SendEvent.class.getName()).get();
        assertTrue(events.stream().anyMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED));
        assertFalse(events.stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED));
    }
}
