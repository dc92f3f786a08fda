/*
 * Bookmark for an ongoing live event bounded by two epoch millisecond times, whose position is
 * recomputed from the current clock on each call, so progress advances without any update calls.
 */
package tv.caldelio.threeready.api.generic.model;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;

/**
 * The bookmark of the ongoing live event.
 */
public class LiveBookmark extends BookmarkImpl {
    private final long startTime;

    /**
     * Example: start 1000, end 5000 and now 3000 give duration 4000 and position 2000; the
     * position handed to super is then shadowed by the live override.
     */
    public LiveBookmark(long startTime, long endTime) {
        super(null, endTime - startTime, System.currentTimeMillis() - startTime,
                System.currentTimeMillis(), PlaybackType.LiveTv);
        this.startTime = startTime;
    }

    @Override
    public long getPosition() {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public boolean isInProgress() {
        return getPosition() > 0;
    }

    @Override
    public boolean isEnded() {
        return getPosition() > getDuration();
    }

    @Override
    public boolean isAutoUpdate() {
        return true;
    }
}
