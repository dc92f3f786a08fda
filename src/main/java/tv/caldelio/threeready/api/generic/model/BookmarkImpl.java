/*
 * In-memory Bookmark whose content id and timestamp are fixed at construction, while position and
 * duration can later be replaced through updatePosition; it reports no self-updating, and the live
 * subclasses LiveBookmark and VodLiveBookmark override the getters to compute values from the
 * clock instead.
 */
package tv.caldelio.threeready.api.generic.model;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Basic bookmark implementation.
 */
public class BookmarkImpl implements Bookmark {

    private final String contentItemId;
    private PlaybackType playbackType;
    private long duration;
    private long position;
    private final long timestamp;

    /**
     * Leaves the id and playback type null and every number zero; VodLiveBookmark relies on this
     * form and supplies its own duration and position.
     */
    public BookmarkImpl() {
        this.contentItemId = null;
        this.duration = 0;
        this.position = 0;
        this.timestamp = 0;
        this.playbackType = null;
    }

    public BookmarkImpl(String contentItemId, long duration, long position, long timestamp, PlaybackType playbackType) {
        this.contentItemId = contentItemId;
        this.duration = duration;
        this.position = position;
        this.timestamp = timestamp;
        this.playbackType = playbackType;
    }

    @Override
    public String getContentItemId() {
        return contentItemId;
    }

    @Override
    public PlaybackType getPlaybackType() {
        return playbackType;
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
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Parameter order is position then duration, the reverse of the constructor's duration then
     * position order, so swapping arguments silently corrupts both values.
     */
    @Override
    public void updatePosition(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    @Override
    public boolean isAutoUpdate() {
        return false;
    }
}
