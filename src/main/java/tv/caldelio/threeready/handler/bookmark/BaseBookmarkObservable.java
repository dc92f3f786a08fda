/*
 * Supplies a content item's bookmark through a HandlerSource keyed by the bookmark change URI for
 * that content ID. Subclasses define only getBookmark, which the cache path and the proxy path
 * both return, and persist always reports false.
 */
package tv.caldelio.threeready.handler.bookmark;

import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Base class for content bookmark observables.
 */
public abstract class BaseBookmarkObservable<TBookmark extends Bookmark> extends HandlerSource<TBookmark> {

    protected UserAccountCache cache;

    public BaseBookmarkObservable(UserAccountCache cache, String contentId) {
        super(ChangeNotifier.bookmarkUri(contentId));
        this.cache = cache;
    }

    @Override
    protected TBookmark fromCache() {
        return getBookmark();
    }

    /**
     * Same call as fromCache, so both paths yield whatever the subclass reads.
     */
    @Override
    protected TBookmark fromProxy() {
        return getBookmark();
    }

    @Override
    protected boolean persist(TBookmark data) {
        return false;
    }

    /**
     * Get the bookmark for the content
     */
    protected abstract TBookmark getBookmark();
}
