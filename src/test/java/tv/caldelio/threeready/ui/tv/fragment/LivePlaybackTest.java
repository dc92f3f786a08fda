/*
 * Drives the app end to end under Robolectric and checks the state that PlaybackManager reports
 * rather than what is on screen. The first test signs in, starts live TV from the now card, then
 * pauses, resumes, minimises into picture-in-picture and presses back. It checks after each step.
 * The second test opens a replay player and then a VOD player for ids the backend does not know,
 * and waits each time for the translated error text. PlaybackManager and Navigator are fetched
 * from Components only after launch and sign-in.
 */
package tv.caldelio.threeready.ui.tv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Live TV from the TV page's now/next card: streaming session, player commands, picture-in-picture, end;
 * a replay or movie that cannot be had shows the player's error.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlaybackTest {
    /**
     * JUnit wraps every test method in this public rule, so both tests run against the same
     * backend setup.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /** Closes the hints a first playback shows, then taps the player until the control is on screen. */
    static void showControls(String control) throws InterruptedException {
        // There are at most four rounds of closing hints and tapping. If the control still cannot
        // be found, the last find below throws and fails the test.
        for (int i = 0; i < 4; i++) {
            try {
                // A missing close button makes tap throw IllegalArgumentException, which is caught
                // and skipped.
                Start.tap("close_button");
                Start.runFor(500);
            } catch (IllegalArgumentException noHints) {
                // no hints shown
            }
            try {
                // This returns as soon as the control can be found, and otherwise falls through to
                // tapping the player.
                Start.find(control);
                return;
            } catch (IllegalArgumentException hidden) {
                View player = Start.find("player_scroll_view");
                long now = SystemClock.uptimeMillis();
                // A down at (10,10) and an up 50 ms later make one tap on the player's scroll
                // view, and the 1000 ms run gives the controls time to appear.
                player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
                Start.runFor(1000);
            }
        }
        Start.find(control);
    }

    @Test
    public void liveCardPlaysPausesMinimisesAndStops() throws Exception {
        // Picture-in-picture support is enabled before launch, because the minimise step later
        // asserts that the activity is in that mode.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("TV");
        Start.runFor(3000);
        Start.tap("now_next_a1_now_title");
        Start.runFor(6000);

        PlaybackManager playback = Components.get(PlaybackManager.class);
        assertEquals(PlaybackType.LiveTv, playback.getCurrentDetails().getType());
        assertEquals(PlaybackState.Playing, playback.getCurrentDetails().getState());
        assertTrue(playback.getCurrentDetails().getAudioTracks().length > 0);

        showControls("player_play_pause");
        // The same button toggles the state, so the first tap should pause and the second should
        // resume.
        Start.tap("player_play_pause");
        Start.runFor(1500);
        assertEquals(PlaybackState.Paused, playback.getCurrentDetails().getState());
        showControls("player_play_pause");
        Start.tap("player_play_pause");
        Start.runFor(1500);
        assertEquals(PlaybackState.Playing, playback.getCurrentDetails().getState());

        showControls("minimize_player");
        Start.tap("minimize_player");
        Start.runFor(1000);
        assertTrue(Components.get(Navigator.class).getActivity().isInPictureInPictureMode());

        // Back pressed while in picture-in-picture has to stop the session, not just bring the
        // player back.
        Components.get(Navigator.class).getActivity().getOnBackPressedDispatcher().onBackPressed();
        Start.runFor(3000);
        assertEquals(PlaybackState.Stopped, playback.getCurrentDetails().getState());
    }

    @Test
    public void replayOrMovieTheBackendDoesNotKnowShowsThePlayerError() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(2000);
        // The text is looked up through Translator, so the wait matches the error string the
        // player renders.
        String invalid = Components.get(Translator.class).get("ERR_CATEGORY_INVALID");
        // A replay and a movie opened by their ids, as the cast receiver hands them on.
        Components.get(Navigator.class).showReplayPlayer("ch1_unknown");
        Start.waitFor(invalid, 10000);
        // Going back closes the replay player before the VOD player is opened.
        Start.back();
        Start.runFor(2000);
        Components.get(Navigator.class).showVodPlayer("m-unknown");
        Start.waitFor(invalid, 10000);
    }
}
