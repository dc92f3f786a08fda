/*
 * Reads a VOD item's bookmark for one playback type from UserAccountCache, keyed by the item's ID,
 * under the bookmark URI for that ID that the base class sets up.
 */
package tv.caldelio.threeready.handler.bookmark;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * Observe VOD bookmark changes.
 */
public class VodBookmarkObservable extends BaseBookmarkObservable<Bookmark> {

    private VodItem vodItem;
    private PlaybackType playbackType;

    public VodBookmarkObservable(VodItem vodItem, PlaybackType playbackType, UserAccountCache cache) {
        super(cache, vodItem.getId());
        this.vodItem = vodItem;
        this.playbackType = playbackType;
    }

    @Override
    protected Bookmark getBookmark() {
        // The playback type given to the constructor is passed on as it is, null included, so the
        // cache decides which bookmark matches.
        return cache.getBookmarkForItem(vodItem.getId(), playbackType);
    }
}
