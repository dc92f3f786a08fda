package tv.caldelio.threeready.handler.bookmark;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Observe shift tv or tv bookmark changes.
 */
public class BroadcastReplayBookmarkObservable extends BaseBookmarkObservable<Bookmark> {

    private final Broadcast contentItem;

    public BroadcastReplayBookmarkObservable(Broadcast contentItem, UserAccountCache cache) {
        super(cache, contentItem.getId());
        this.contentItem = contentItem;
    }

    @Override
    protected Bookmark getBookmark() {
        // Get the shift tv bookmark for the show.
        Bookmark shiftTvBookmark = cache.getBookmarkForItem(contentItem.getId(), PlaybackType.ReplayTimeShift);
        // A bookmark with zero position and zero duration is treated as absent, so the plain tv
        // replay bookmark is used instead.
        if (shiftTvBookmark.getPosition() != 0 || shiftTvBookmark.getDuration() != 0) {
            return shiftTvBookmark;
        }

        // If no shift tv bookmarks are present, check for a tv bookmark.
        return cache.getBookmarkForItem(contentItem.getId(), PlaybackType.ReplayTv);
    }
}
