package tv.caldelio.threeready.api.user.account.model;

import java.io.Serializable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;

/**
 * Bookmark interface used to store media bookmarks.
 * Bookmarks are a stored position used to resume playback.
 */

public interface Bookmark extends Serializable {

    /**
     * Update the position of the bookmark.
     * This will also update the completion duration.
     * And if needed the timestamp of the bookmark.
     *
     * @param position Actual playback position.
     * @param duration Actual playback duration.
     */
    void updatePosition(long position, long duration);

    /**
     * Id of the content item bookmarked.
     * Content items should be unique at least within the project that uses the bookmark.
     * But ideally should be unique.
     * @return Unique id of the content item.
     */
    String getContentItemId();

    /**
     * Position when the bookmark was set.
     * @return The bookmark position.
     */
    long getPosition();

    /**
     * @return Duration of the content at the time when the bookmark was updated.
     */
    long getDuration();

    /**
     * Provides the last updated time stamp of the bookmark.
     * Could be used to keep the most up to date bookmark when merging.
     * @return The time stamp when this bookmark was last updated.
     */
    long getTimestamp();

    /**
     * @return Get the playback type for which this bookmark was created.
     */
    PlaybackType getPlaybackType();

    /**
     * If true the bookmark should be automatically be updated by the player on changes and key events.
     * When the transient video is started bookmark and browser will not be available into the playback service.
     * @return True if the bookmark should be maintained by the video player.
     */
    boolean isAutoUpdate();

    /**
     * @return Content is started but not yet completed.
     */
    default boolean isInProgress() {
        // A zero position counts as not started, and a bookmark past the threshold is not in
        // progress.
        return getPosition() > 0 && ! isEnded();
    }

    /**
     * @return True if the position has past the completion threshold.
     */
    default boolean isEnded() {
        // The threshold is a percentage, so 90 becomes 0.9.
        float completionProgress = Components.get(PlayerSettings.class).getBookmarkThreshold() / 100f;
        // With duration 3600000 and a 90 percent threshold, positions above 3240000 count as
        // ended. A zero duration makes every positive position ended.
        return getPosition() > (getDuration() * completionProgress);
    }
}
