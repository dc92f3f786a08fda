/*
 * Plays a recording: the streaming session is opened for the recording and playback type and
 * awaited on the calling thread, and the details always allow seeking, adding replay meta info
 * from the recording once a start option is set.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.RecordingStartPlaybackParams;

/**
 * Exo player implementation to play recordings.
 *
 */
public class RecordingExoControl extends DrmProtectedExoControl<RecordingStartPlaybackParams> {

    public RecordingExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected OttStreamingSession openStreamingSession(RecordingStartPlaybackParams startOption) {
        return streamingHandler.openRecordingStreamingSession(startOption.recording(), type)
                .blockingGet();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        // Seeking is enabled before the start option check, so it is on even before playback
        // starts.
        PlaybackDetailsBuilder builder = super.getDetails()
                .setCanSeek(true);

        if (startOption == null) {
            return builder;
        }
        return builder.setMetaInfo(new ReplayPlaybackMetaInfo(startOption.recording()));
    }
}
