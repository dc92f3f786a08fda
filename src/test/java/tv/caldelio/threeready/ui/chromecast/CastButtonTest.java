package tv.caldelio.threeready.ui.chromecast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import castdevice.CastDeviceStandIn;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;

/** Job 13: with a cast device on the network the app's cast button shows and its route chooser selects the device. */
@RunWith(RobolectricTestRunner.class)
public class CastButtonTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void castDeviceShowsTheButtonAndTheChooserSelectsIt() throws Exception {
        // The library's router outlives the host's reset between tests; a new device starts with a new one.
        Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        Start.launch();
        Start.signIn("user", "pass");

        Context context = RuntimeEnvironment.getApplication();
        String receiver = new CastOptionsProvider().getCastOptions(context).getReceiverApplicationId();
        MediaRouteSelector selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiver)).build();
        // Without Google Play services the cast framework gives the button no selector; set the one it would give.
        CastButton button = Components.get(Navigator.class).getActivity().findViewById(R.id.cast);
        button.setRouteSelector(selector);
        CastDeviceStandIn device = CastDeviceStandIn.attach(context, selector, "Living room TV");
        Start.runFor(2000);

        assertEquals(View.VISIBLE, Start.find("cast").getVisibility());
        Start.tap("cast");
        Start.runFor(2000);
        // A tap on the chooser's list row.
        View row = Start.find("Living room TV");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Start.runFor(2000);
        assertEquals(List.of("select"), device.selections());
    }
}
