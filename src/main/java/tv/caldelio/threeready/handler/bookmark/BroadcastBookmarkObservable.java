package tv.caldelio.threeready.handler.bookmark;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.BookmarkImpl;
import tv.caldelio.threeready.api.generic.model.LiveBookmark;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Observe content bookmark changes
 */
public class BroadcastBookmarkObservable extends BaseBookmarkObservable<Bookmark> {

    private final Broadcast contentItem;
    private final PlaybackType playbackType;

    public BroadcastBookmarkObservable(Broadcast contentItem, PlaybackType playbackType, UserAccountCache cache) {
        super(cache, contentItem.getId());
        this.contentItem = contentItem;
        this.playbackType = playbackType;
    }

    @Override
    protected Bookmark getBookmark() {
        // The live bookmark is only a candidate when the playback type is unknown. The replay
        // bookmark for the given type, possibly null, is always checked.
        List<Bookmark> bookmark = new ArrayList<>();

        // If we don't know the target playback type, we check the live position. If the broadcast is currently running.
        if (playbackType == null) {
            bookmark.add(getLiveBookmark());
        }

        // Check the replay bookmark for the given playback type.
        bookmark.add(getReplayBookmark());

        // On equal timestamps the later list entry wins because of the >= test, so the replay
        // bookmark beats the live one.
        return getLatestBookmark(bookmark);
    }

    /**
     * @return The live bookmark for the current broadcast, NULL if the broadcast is missing or already ended.
     */
    private Bookmark getLiveBookmark() {
        if (contentItem == null) {
            return null;
        }

        // Check if the bookmarked program has ended.
        if (contentItem.isPast()) {
            return null;
        }

        return new LiveBookmark(contentItem.getStart(), contentItem.getEnd());
    }

    private Bookmark getReplayBookmark() {
        // Get the cached bookmark of the broadcast for the playback type.
        return cache.getBookmarkForItem(contentItem.getId(), playbackType);
    }

    /**
     * @return The bookmark with the latest timestamp. An empty bookmark if no bookmark is presented.
     */
    private Bookmark getLatestBookmark(List<Bookmark> bookmarks) {
        // Starts from an empty BookmarkImpl so the method never returns null, even when both
        // candidates are null.
        Bookmark lastBookmark = new BookmarkImpl();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark != null && bookmark.getTimestamp() >= lastBookmark.getTimestamp()) {
                lastBookmark = bookmark;
            }
        }

        return lastBookmark;
    }
}
