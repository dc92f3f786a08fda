/*
 * Plays a VOD item and signals when playback nears its end. Each position update while playing
 * checks whether the remaining time lies within a threshold derived from the end position and the
 * player settings, and offers a binge-watching event when it does. The details always allow
 * seeking and carry the VOD item's meta info once a start option is set.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.VodPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.VodStartPlaybackParams;

/**
 * Exo player implementation to play vod content.
 *
 */
public class VodExoControl extends DrmProtectedExoControl<VodStartPlaybackParams> {

    /**
     * Both settings are read once in the constructor, so later changes to the player settings do
     * not affect this instance.
     */
    private final int bingeWatchingTriggerPercentage;
    private final long minimumBingeWatchingStartTime;

    public VodExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);

        PlayerSettings playerSettings = Components.get(PlayerSettings.class);
        bingeWatchingTriggerPercentage = playerSettings.getBingeWatchingTriggerPercentage();
        minimumBingeWatchingStartTime = playerSettings.getBingeWatchingStartTimeout();
    }


    @Override
    protected OttStreamingSession openStreamingSession(VodStartPlaybackParams startOption) {
        return streamingHandler.openVodStreamingSession(startOption.getVodItem(), startOption.getVodVariant(), type)
                .blockingGet();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        PlaybackDetailsBuilder builder = super.getDetails().setCanSeek(true);
        if (startOption == null) {
            return builder;
        }
        return builder.setMetaInfo(new VodPlaybackMetaInfo(startOption.getVodItem()));
    }

    @Override
    public void applyPosition(long newPosition) {
        super.applyPosition(newPosition);

        // The event is offered again on every position update inside the window, not only on
        // entering it.
        if (PlaybackState.Playing == getCurrentState() && isBingeWatchingPositionReached()) {
            offerEvent(PlaybackEvent.BingeWatchingReached);
        }
    }

    /**
     * Calculate if binge watching should start
     *
     * @return True if we are in binge watch phase, False otherwise
     */
    private boolean isBingeWatchingPositionReached() {
        long endPosition = getEnd();
        long timeRemaining = endPosition - getCurrentPosition();

        // Takes the larger of the percentage of the end position and the fixed minimum: with end
        // 3,600,000, 5 percent and minimum 60,000 the threshold is 180,000, so a position of
        // 3,500,000 leaves 100,000 and counts as reached.
        long threshold = Math.max((endPosition * bingeWatchingTriggerPercentage) / 100, minimumBingeWatchingStartTime);

        // A remaining time of zero or less, at or past the end, does not count.
        return timeRemaining > 0 && timeRemaining <= threshold;
    }
}
