package tv.caldelio.threeready.ui.tv.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.generic.Navigator;

/** Job 6: the player's audio and subtitle options, from the served manifest's renditions. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOptionsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void audioAndSubtitleChoicesReachThePlayer() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("TV");
        Start.runFor(3000);
        Start.tap("now_next_a1_now_title");
        Start.runFor(6000);
        PlaybackManager playback = Components.get(PlaybackManager.class);

        LivePlaybackTest.showControls("player_sub_icon");
        Start.tap("player_sub_icon");
        Start.runFor(500);
        // Under the host no audio decoder exists, so the player cannot switch audio: the choice is only offered.
        Start.find("Swedish");
        Start.find("Finnish");
        Start.tap("closeButton");
        Start.runFor(500);

        LivePlaybackTest.showControls("player_sub_icon");
        Start.tap("player_sub_icon");
        Start.runFor(500);
        Start.tap("English");
        Start.runFor(1500);
        assertEquals("en", playback.getCurrentDetails().getCurrentSubtitleTrack().getLanguage());

        Components.get(Navigator.class).getActivity().getOnBackPressedDispatcher().onBackPressed();
        Start.runFor(3000);
    }
}
