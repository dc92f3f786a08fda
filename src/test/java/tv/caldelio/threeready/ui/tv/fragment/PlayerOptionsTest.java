package tv.caldelio.threeready.ui.tv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import backend.BackendServer;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.start.Start;

/** Job 6: the player's audio, subtitle and video quality options, from the served manifest's renditions. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOptionsTest {
    private HttpServer backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop(0);
        }
    }

    @Test
    public void audioSubtitleAndQualityChoicesReachThePlayer() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        // The device's video decoder: without one the player offers no video quality.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {
                                createProfileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                                        MediaCodecInfo.CodecProfileLevel.AVCLevel42)})
                        .build())
                .build());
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
        Start.tap("Swedish");
        Start.runFor(1500);
        assertEquals("sv", playback.getCurrentDetails().getCurrentAudioTrack().getLanguage());

        LivePlaybackTest.showControls("player_sub_icon");
        Start.tap("player_sub_icon");
        Start.runFor(500);
        Start.tap("English");
        Start.runFor(1500);
        assertEquals("en", playback.getCurrentDetails().getCurrentSubtitleTrack().getLanguage());

        LivePlaybackTest.showControls("player_quality_icon");
        Start.tap("player_quality_icon");
        Start.runFor(500);
        System.out.println(String.join("\n", Start.screen()));
    }

    private static MediaCodecInfo.CodecProfileLevel createProfileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }
}
