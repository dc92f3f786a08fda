/*
 * Plays a past broadcast through a time-shift session that is opened for the broadcast and awaited
 * on the calling thread; the details report seeking and replay meta info for that broadcast.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.ReplayTimeShiftStartPlaybackParams;

/**
 * Exo player implementation to play replays using time-shift.
 */
public class ReplayTimeShiftExoControl extends DrmProtectedExoControl<ReplayTimeShiftStartPlaybackParams> {

    public ReplayTimeShiftExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected OttStreamingSession openStreamingSession(ReplayTimeShiftStartPlaybackParams startOption) {
        // blockingGet makes the caller wait for the session, and an error from the session source
        // is thrown from here.
        return streamingHandler.openReplayTimeShiftStreamingSession(startOption.getBroadcast())
                .blockingGet();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        PlaybackDetailsBuilder builder = super.getDetails();
        if (startOption == null) {
            return builder;
        }
        // Seeking is enabled only once a start option exists; without one the base details come
        // back unchanged.
        builder.setCanSeek(true);
        return builder.setMetaInfo(new ReplayPlaybackMetaInfo(startOption.getBroadcast()));
    }
}
