package tv.caldelio.threeready.api.generic.model;

/**
 * The bookmark of the ongoing live event.
 */
public class VodLiveBookmark extends BookmarkImpl {
    private final long start;
    private final long end;
    private final long initialPosition;
    private final long startTimestamp;

    /**
     * The base no-argument constructor runs, so the id and playback type stay null.
     */
    public VodLiveBookmark(long start, long end, long initialPosition) {
        this.start = start;
        this.end = end;
        this.initialPosition = initialPosition;
        this.startTimestamp = System.currentTimeMillis();
    }

    @Override
    public long getDuration() {
        return end - start;
    }

    @Override
    public long getPosition() {
        // Position grows from initialPosition with elapsed time, e.g. 5000 initial plus 2000 ms
        // elapsed gives 7000.
        return initialPosition + (System.currentTimeMillis() - startTimestamp);
    }

    @Override
    public boolean isInProgress() {
        // Position is compared with the duration end - start, not with the absolute end.
        return getPosition() < getDuration();
    }

    @Override
    public boolean isEnded() {
        return !isInProgress();
    }

    @Override
    public boolean isAutoUpdate() {
        return true;
    }
}
