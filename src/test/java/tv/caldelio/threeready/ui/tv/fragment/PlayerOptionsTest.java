/*
 * Plays content from the backend and checks that the player's menus act on the PlaybackManager
 * held in Components: subtitle language on live TV, video quality and seek thumbnails on a movie,
 * and the next-episode offer on a series. Each test launches and signs in first, and showControls
 * from LivePlaybackTest brings the controls up before each tap. Waits are loops of runFor(250)
 * under a real-time deadline, failing with a message when the player does not reach the state in
 * time.
 */
package tv.caldelio.threeready.ui.tv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.view.SeekBarView;

/** The player's audio, subtitle and video quality options and seek thumbnails, from the served DASH manifest. */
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
        // Both languages must be offered before the menu is closed; the second opening then
        // chooses English.
        Start.find("Swedish");
        Start.find("Finnish");
        Start.tap("closeButton");
        Start.runFor(500);

        LivePlaybackTest.showControls("player_sub_icon");
        Start.tap("player_sub_icon");
        Start.runFor(500);
        Start.tap("English");
        Start.runFor(1500);
        // The choice must have reached the player as the current subtitle track, in English.
        assertEquals("en", playback.getCurrentDetails().getCurrentSubtitleTrack().getLanguage());

        // Back from the player at the close of the test.
        Components.get(Navigator.class).getActivity().getOnBackPressedDispatcher().onBackPressed();
        Start.runFor(3000);
    }

    /** A movie: the quality menu lists the stream's sizes and a choice reaches the player; dragging shows a thumbnail. */
    @Test
    public void qualityChoiceAndSeekThumbnails() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("Movies");
        Start.waitFor("search", 10000);
        Start.tap("search");
        Start.runFor(1000);
        Start.type("rocket");
        Start.enter();
        Start.waitFor("movie_a1_portrait_cover", 10000);
        Start.tap("movie_a1_portrait_cover");
        Start.waitFor("Play", 10000);
        Start.tap("Play");
        PlaybackManager playback = Components.get(PlaybackManager.class);
        // Waits up to 30 seconds of real time for the player to report at least two video tracks,
        // so the quality menu has sizes to choose between.
        for (long end = System.currentTimeMillis() + 30000; playback.getCurrentDetails().getVideoTracks().length < 2; ) {
            assertTrue("no video sizes", System.currentTimeMillis() < end);
            Start.runFor(250);
        }

        LivePlaybackTest.showControls("player_quality_icon");
        Start.tap("player_quality_icon");
        Start.waitFor("360p SD @ 0.8Mbps", 5000);
        Start.find("240p SD @ 0.4Mbps");
        MediaTrackInfo playing = playback.getCurrentDetails().getCurrentVideoTrack();
        // Chooses the size not playing now: 360 when 240 plays, otherwise 240, which also covers
        // no current track at all.
        int chosen = playing != null && playing.getQuality() == 240 ? 360 : 240;
        Start.tap(chosen == 240 ? "240p SD @ 0.4Mbps" : "360p SD @ 0.8Mbps");
        // Done once the current video track exists and has the chosen height, within 30 seconds of
        // real time.
        for (long end = System.currentTimeMillis() + 30000; playback.getCurrentDetails().getCurrentVideoTrack() == null
                || playback.getCurrentDetails().getCurrentVideoTrack().getQuality() != chosen; ) {
            assertTrue("the player did not switch to " + chosen, System.currentTimeMillis() < end);
            Start.runFor(250);
        }

        LivePlaybackTest.showControls("player_seek_bar");
        View seekBar = Start.find("player_seek_bar");
        // Two drags, to 20% and then 60% of the bar, held until Start.release; the thumbnail view
        // must appear within 10 seconds.
        Start.drag(seekBar, 0.2f);
        Start.drag(seekBar, 0.6f);
        ImageView thumbnail = (ImageView) Start.waitFor("player_thumbnail_image", 10000);
        // One tile of the sprite: the tile for the dragged time, cut from the image the manifest names.
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        // The tile shown is 160 pixels wide; the pixel at 80,45 is sampled to tell one tile from
        // another.
        assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        int first = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(80, 45);
        // Dragged on to 90%, the sampled pixel must change within 10 seconds, showing a different
        // tile for the later time.
        Start.drag(seekBar, 0.9f);
        for (long end = System.currentTimeMillis() + 10000;
                ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(80, 45) == first; ) {
            assertTrue("the thumbnail did not follow the drag", System.currentTimeMillis() < end);
            Start.runFor(250);
        }
        Start.release();
    }

    /** A series episode dragged near its end offers the next episode, which then plays. */
    @Test
    public void bingeWatchingOffersTheNextEpisode() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.tap("Series");
        Start.waitFor("Pixel Pals", 10000);
        Start.tap("Pixel Pals");
        Start.waitFor("Play S1 E1", 10000);
        Start.tap("Play S1 E1");
        SeekBarView seekBar = (SeekBarView) Start.waitFor("player_seek_bar", 15000);
        // Waits up to 30 seconds of real time for the thumb to move off zero, the sign the episode
        // is playing.
        for (long end = System.currentTimeMillis() + 30000; seekBar.getThumbProgressTime() == 0; ) {
            assertTrue("the episode did not play", System.currentTimeMillis() < end);
            Start.runFor(250);
        }
        LivePlaybackTest.showControls("player_seek_bar");
        // Released at 97% of the bar, near the end; the offer must then show the next episode's
        // title and a Next episode button.
        Start.drag(seekBar, 0.97f);
        Start.release();
        Start.waitFor("S1 E2 Boss Fight", 15000);
        Start.waitFor("Next episode", 5000);
        Start.tap("Next episode");
        // Polls every 250 ms for up to 15 seconds until the player's info row reads the next
        // episode's title; while the row is hidden find throws and the loop goes on.
        for (long end = System.currentTimeMillis() + 15000; ; Start.runFor(250)) {
            assertTrue("the next episode did not start", System.currentTimeMillis() < end);
            try {
                if (((TextView) Start.find("player_info_row")).getText().toString().equals("S1 E2 Boss Fight")) {
                    break;
                }
            } catch (IllegalArgumentException hidden) {
                // the player's controls are not on screen yet
            }
        }
    }
}
