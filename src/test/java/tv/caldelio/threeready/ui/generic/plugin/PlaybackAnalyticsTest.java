package tv.caldelio.threeready.ui.generic.plugin;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tv.caldelio.threeready.start.Start;

@RunWith(RobolectricTestRunner.class)
public class PlaybackAnalyticsTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        System.out.println("PROC [" + android.app.Application.getProcessName() + "] [" + org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().processName + "]");
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().processName = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        Start.launch();
        androidx.work.Logger.setLogger(new androidx.work.Logger.LogcatLogger(android.util.Log.VERBOSE));
        Start.signIn("user", "pass");
        System.out.println("ANALYTICS1 " + BackendServer.analyticsRequests());
        Start.tap("TV");
        Start.runFor(4000);
        Start.tap("now_next_a1_now_title");
        Start.runFor(10000);
        System.out.println("SCREEN1\n" + String.join("\n", Start.screen()));
        for (androidx.work.WorkInfo w : androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWorkInfosByTag(tv.caldelio.threeready.handler.logger.SendEvent.class.getName()).get()) System.out.println("WORK " + w.getState());
        System.out.println("ANALYTICS2 " + BackendServer.analyticsRequests());
    }
}
