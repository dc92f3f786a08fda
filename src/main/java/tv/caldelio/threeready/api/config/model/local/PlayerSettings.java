package tv.caldelio.threeready.api.config.model.local;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.BufferConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackDomain;

/**
 * Playback tuning values. Durations are in milliseconds, while the binge trigger is a percentage
 * of episode length, for example 90 out of 100.
 */
public interface PlayerSettings extends Parcelable, Component {

    /**
     * Get the domain specific buffer configuration.
     * @param domain Domain of the current playback.
     * @return The buffer configuration for the given domain.
     */
    BufferConfig getDomainBufferConfig(PlaybackDomain domain);

    /**
     * @return The delay of the playback notification display.
     */
    long getDisplayNotificationDelay();

    /**
     * @return The time interval on which the bookmark is saved while the player is playing.
     */
    long getBookmarkSaveInterval();

    /**
     * @return The threshold after which to save the bookmark periodically.
     */
    long getBookmarkThreshold();

    /**
     * @return Return the time to auto-skip back while playing in milliseconds.
     */
    long getSkipBackInterval();

    /**
     * @return Return the time to auto-skip forward while playing in milliseconds.
     */
    long getSkipForwardInterval();

    /**
     * @return The time to allow the skipping forward while buffering in milliseconds.
     */
    long getTimeshiftDisableDurationTreshold();

    /**
     * @return The tv playback manifest file suffix
     **/
    String getManifestSuffixTv();

    /**
     * @return The vod playback manifest file suffix
     **/
    String getManifestSuffixVod();

    /**
     * @return The time in milliseconds after which the player controls will automatically hide.
     */
    long getHideControlsAfter();

    /**
     * @return A duration in milliseconds to wait for the user to press the fast forward or rewind button in order to start the binge watching dialog.
     */
    long getBingeWatchingStartTimeout();

    /**
     * @return A duration in milliseconds to wait for user interaction after binge watching dialog is shown to automatically skip to the next binge watching item.
     */
    long getBingeWatchingInactivityTimeout();

    /**
     * @return The percentage of episode duration on which the Binge Watching feature should start.
     */
    int getBingeWatchingTriggerPercentage();
}
