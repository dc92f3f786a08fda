/*
 * Drives the signed-in app through the TV guide against the test backend to check what the account
 * refuses. Every test shares the same setup: launch, sign in, then open the guide and wait for its
 * first channel. Two tests reach a channel whose package the user lacks. One goes through the
 * guide and a subscription purchase that the backend declines. The other goes through the live
 * player's error link. The other two tests change backend state through the rule's calls before
 * acting: they fill the stream limit, or fill the device limit and relaunch.
 */
package tv.caldelio.threeready.ui.generic;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * What the account refuses, as the signed-in user meets it in the TV guide: a channel of a package the user
 * does not hold offers that package (which the unpaid billing refuses), in the guide and through the link in its
 * live player's error, a channel played while the user's
 * other devices use every stream shows the stream limit, and signing in on a device past the device limit
 * shows the device limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLimitsTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * Kept so the device-limit test can tear down this activity and start the app from scratch.
     */
    private ActivityController<MainActivityElisa> controller;

    @Before
    public void signIn() throws Exception {
        // The waits are host-time limits in milliseconds, and each step's text must be on screen
        // before the next tap.
        controller = Start.launch();
        Start.signIn("user", "pass");
        Start.waitFor("TV", 15000);
        Start.tap("TV");
        Start.waitFor("TV guide", 10000);
        Start.tap("TV guide");
        // The guide counts as ready only once the first channel's name shows.
        Start.waitFor("Aurora One", 15000);
    }

    @Test
    public void channelOfAPackageNotHeldOffersItsSubscription() throws Exception {
        // Scrolls at most five times, stopping as soon as a screen line ends with the quoted
        // channel name; if it never shows, the touch below fails instead.
        for (int i = 0; i < 5 && Start.screen().stream().noneMatch(l -> l.endsWith("\"Cinema Max\"")); i++) {
            Start.scroll(1);
            Start.runFor(500);
        }
        Start.touch(Start.find("Cinema Max"));
        Start.waitFor("Subscribe to CinemaMax?", 10000);
        // The 1.5 s run lets the code-entry step open before any key is typed.
        Start.tap("Subscribe 14.9 €/month");
        Start.runFor(1500);
        // Each digit is typed as its own key press.
        for (char digit : "1234".toCharArray()) {
            Start.type(String.valueOf(digit));
        }
        // The unpaid account's purchase is refused by the backend, so only the failure message
        // ends the test.
        Start.waitFor("Subscription failed", 10000);
    }

    @Test
    public void liveChannelOfAPackageNotHeldLinksToItsSubscription() throws Exception {
        // The TV page's "On TV now" lists the five channels in order: once all are in, the last card is Cinema Max's.
        Start.tap("Channels");
        RecyclerView channels = (RecyclerView) Start.waitFor("mixed_a1_collection_grid", 15000);
        // Polls for up to 60 × 250 ms = 15 s until the grid's adapter holds all five channels.
        for (int i = 0; i < 60 && (channels.getAdapter() == null || channels.getAdapter().getItemCount() < 5); i++) {
            Start.runFor(250);
        }
        // Scrolls down at most ten times, until the grid cannot move further, so the last card is
        // the one on screen.
        for (int i = 0; i < 10 && channels.canScrollVertically(1); i++) {
            Start.scroll(1);
            Start.runFor(500);
        }
        Start.runFor(1000);
        Start.tap("now_next_a1_now_title");
        TextView error = (TextView) Start.waitFor("See subscription options", 20000);
        // The player must show channel number 5, proving the last card really was tuned.
        assertEquals("5", ((TextView) Start.find("player_provider_number")).getText().toString());
        // The host's legacy text layout gives the words no width to touch: the link the text carries is clicked.
        ClickableSpan[] links = ((Spanned) error.getText()).getSpans(0, error.length(), ClickableSpan.class);
        // Exactly one link is expected, so the click cannot land on a different span.
        assertEquals(1, links.length);
        links[0].onClick(error);
        Start.waitFor("Subscribe to CinemaMax?", 10000);
        // Back from the offer must return to the player, which still shows its error.
        Start.back();
        Start.waitFor("player_error", 10000);
    }

    @Test
    public void channelPlayedWhileOtherDevicesUseEveryStreamShowsTheStreamLimit() throws Exception {
        for (String device : new String[] {"tablet-b", "tv-c"}) {
            // Each extra device is registered and then sends a heartbeat, so both count as
            // streaming and the account's two streams are taken.
            backend.call("POST", "/api/drm/devices/register", "{\"uuid\":\"" + device + "\",\"friendly_name\":\"" + device + "\"}");
            backend.call("POST", "/api/drm/heartbeat/v2", "{\"uuid\":\"" + device + "\"}");
        }
        Start.touch(Start.find("Aurora One"));
        Start.waitFor("2 of 2 streams in use", 20000);
        // find fails the test if the hint text is not on screen.
        Start.find("Stop watching on another device to watch here.");
    }

    @Test
    public void signingInPastTheDeviceLimitShowsTheDeviceLimit() throws Exception {
        // Five other devices take every place; this one signs in again when the app starts again.
        backend.call("DELETE", "/api/drm/devices/" + Components.get(DrmDeviceInformation.class).getDeviceId(), null);
        // After this device is removed, five others hold every place, so its next sign-in is over
        // the limit.
        for (int i = 1; i <= 5; i++) {
            backend.call("POST", "/api/drm/devices/register", "{\"uuid\":\"device-" + i + "\",\"friendly_name\":\"Device " + i + "\"}");
        }
        // The old activity is taken all the way to destroyed so the new launch starts again and
        // signs in anew.
        controller.pause().stop().destroy();
        Start.launch();
        Start.waitFor("Device limit reached", 30000);
        Start.find("Remove a device to use the service on this one.");
    }
}
