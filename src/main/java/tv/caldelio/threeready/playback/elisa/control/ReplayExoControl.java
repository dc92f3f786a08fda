/*
 * Plays a past broadcast: the replay session is opened for that broadcast and awaited on the
 * calling thread, and the details take both seek permission and meta info from the same broadcast.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.ReplayStartPlaybackParams;

/**
 * Exo player implementation to play previously broadcasts.
 *
 *
 */
public class ReplayExoControl extends DrmProtectedExoControl<ReplayStartPlaybackParams> {

    public ReplayExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected OttStreamingSession openStreamingSession(ReplayStartPlaybackParams startOption) {
        return streamingHandler.openReplayStreamingSession(startOption.getBroadcast())
                .blockingGet();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        // Without a start option the base details are returned as they are, with no seek flag set
        // here.
        PlaybackDetailsBuilder builder = super.getDetails();
        if (startOption == null) {
            return builder;
        }
        Broadcast broadcast = startOption.getBroadcast();
        // Seeking follows the broadcast's own replay permission rather than being fixed, unlike
        // the recording and VOD controls.
        builder.setCanSeek(broadcast.canReplay());
        return builder.setMetaInfo(new ReplayPlaybackMetaInfo(broadcast));
    }
}
