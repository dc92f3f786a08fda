/*
 * Plays a VOD trailer: the trailer session is opened for the item, variant and playback type and
 * awaited on the calling thread, and the details always allow seeking with the VOD item's meta
 * info once a start option exists; unlike the full VOD control it offers no binge-watching event.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.VodPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.VodStartPlaybackParams;

/**
 * Exo player implementation to play vod trailer content.
 *
 */
public class VodTrailerExoControl extends DrmProtectedExoControl<VodStartPlaybackParams> {
    public VodTrailerExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected OttStreamingSession openStreamingSession(VodStartPlaybackParams startOption) {
        return streamingHandler.openVodTrailerStreamingSession(startOption.getVodItem(),
                                    startOption.getVodVariant(), type)
                .blockingGet();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        // Seeking is set before the start option check, so it applies even without one.
        PlaybackDetailsBuilder builder = super.getDetails().setCanSeek(true);
        if (startOption == null) {
            return builder;
        }
        return builder.setMetaInfo(new VodPlaybackMetaInfo(startOption.getVodItem()));
    }
}
