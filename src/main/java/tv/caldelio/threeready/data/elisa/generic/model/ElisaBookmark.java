package tv.caldelio.threeready.data.elisa.generic.model;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Bookmark implementation for Elisa.
 */
public class ElisaBookmark implements Bookmark {


    /**
     * The id of the content for which the bookmark was created.
     */
    private String itemId;

    /**
     * The type of the content for which the bookmark was created.
     */
    private PlaybackType playbackType;

    /**
     * The duration of the content for which the bookmark was created.
     */
    private long duration;

    /**
     * The position of the bookmark.
     */
    private long position;

    /**
     * Durations and positions are taken in milliseconds. Nothing checks that the position lies
     * within the duration, or that either value is non-negative.
     */
    public ElisaBookmark(String itemId, long durationMs, long positionMs, PlaybackType playbackType) {
        this.itemId = itemId;
        this.duration = durationMs;
        this.position = positionMs;
        this.playbackType = playbackType;
    }

    @Override
    public String getContentItemId() {
        return itemId;
    }

    @Override
    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    @Override
    public long getTimestamp() {
        // This type keeps no timestamp, so every bookmark reports 0 here.
        return 0;
    }

    @Override
    public boolean isAutoUpdate() {
        // A fixed false value, so callers relying on this flag always treat the bookmark as not
        // updating automatically.
        return false;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void updatePosition(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }
}
