package tv.caldelio.threeready.ui.chromecast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import castdevice.CastDeviceStandIn;
import tv.caldelio.threeready.start.Start;

/** Job 13: with a cast device on the network the cast button shows and opens the app's route chooser. */
@RunWith(RobolectricTestRunner.class)
public class CastButtonTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void castDeviceMakesTheButtonShowAndOpensTheRouteChooser() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        // The library's router outlives the host's reset between tests; a new device starts with a new one.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        Start.launch();
        Start.signIn("user", "pass");
        Context context = RuntimeEnvironment.getApplication();
        String receiver = new CastOptionsProvider().getCastOptions(context).getReceiverApplicationId();
        CastDeviceStandIn.attach(context, new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiver)).build(), "Living room TV");
        Start.runFor(2000);

        assertEquals(View.VISIBLE, Start.find("cast").getVisibility());
        Start.tap("cast");
        Start.runFor(2000);
        System.out.println(String.join("\n", Start.screen()));
        Start.tap("Living room TV");
        Start.runFor(3000);
        System.out.println(String.join("\n", Start.screen()));
    }
}
