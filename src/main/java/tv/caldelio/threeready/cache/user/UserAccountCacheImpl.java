/*
 * Keeps the user's session, bookmarks and search history in a UserAccountDatabase, and holds
 * favorites, the My World map and its root id only in fields of this object. Each database write
 * stamps the row with the current time. Inserts and bookmark removals report through
 * ChangeNotifier, passing 1 or 0 for an insert's success or the deleted row count. Reads run
 * QueryBuilder queries and turn empty results into a new list, null or a default bookmark
 * depending on the method.
 */
package tv.caldelio.threeready.cache.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.cache.database.helper.QueryBuilder;
import tv.caldelio.threeready.cache.user.database.UserAccountDatabase;
import tv.caldelio.threeready.cache.user.entity.BookmarkEntity;
import tv.caldelio.threeready.cache.user.entity.SearchEntry;
import tv.caldelio.threeready.cache.user.entity.SessionEntity;

/**
 * Cache for the user-related stuff like bookmarks, favorites, My World and Search.
 *
 */
public class UserAccountCacheImpl implements UserAccountCache {

    private final UserAccountDatabase database;

    /**
     * These three fields live only in memory and are null until their setters run; nothing here
     * writes them to the database.
     */
    private Map<Integer, List<String>> favorites;
    private Map<String, String> myWorldMap;
    private String rootId;

    public UserAccountCacheImpl(Context context) {
        database = new UserAccountDatabase(context);
    }

    @Override
    public void persistSession(Session session) {
        long timeStamp = System.currentTimeMillis();

        long id = database.insert(SessionEntity.ENTITY, session, timeStamp);

        // Delete old session after the new one is saved.
        database.delete(SessionEntity.ENTITY,
                SessionEntity.Column.sessionId.prefixedName() + "<>?",
                session.getSessionId());

        // An insert id above -1 counts as success and is reported as 1; otherwise 0 is reported.
        ChangeNotifier.notify(ChangeNotifier.sessionUri(), id > -1 ? 1 : 0);
    }

    @Override
    public Session getSession() {
        List<Session> response = database
                .query(SessionEntity.ENTITY)
                .run();

        // Returns the first stored session, or null when the table is empty.
        return response.isEmpty() ? null : response.get(0);
    }

    @Override
    public Bookmark getBookmarkForItem(String itemId, PlaybackType type) {
        QueryBuilder query = database.query(BookmarkEntity.ENTITY)
                .where(BookmarkEntity.Column.itemId).eq(itemId);

        if (type != null) {
            // Playback types are matched by enum name, the form they are stored in.
            query.where(BookmarkEntity.Column.type).eq(type.name());
        } else {
            // Without a type, bookmarks of every type for the item match and are sorted by
            // timestamp so the first row is taken from that order.
            query.order(BookmarkEntity.Column.timestamp, true);
        }

        List<Bookmark> bookmarks = query.run();

        //if a bookmark exists
        if (bookmarks.size() > 0) {
            return bookmarks.get(0);
        }


        // Never returns null: with no match, a new unsaved BookmarkEntity carrying the requested
        // item id and type (possibly null) is returned.
        return new BookmarkEntity(itemId, type);
    }

    @Override
    public List<Bookmark> getBookmarks() {
        List<Bookmark> bookmarks = database
                .query(BookmarkEntity.ENTITY)
                .run();

        return bookmarks.size() > 0 ? bookmarks : new ArrayList<>();
    }

    @Override
    public void saveBookmark(Bookmark bookmark) {
        long timeStamp = System.currentTimeMillis();
        long id = database.insert(BookmarkEntity.ENTITY, bookmark, timeStamp);
        ChangeNotifier.notify(ChangeNotifier.bookmarkUri(bookmark.getContentItemId()), id > -1 ? 1 : 0);
    }

    @Override
    public void removeBookmark(Bookmark bookmark) {
        // Only the item id is matched, so bookmarks of every playback type for that item are
        // deleted together.
        int deleted = database.delete(BookmarkEntity.ENTITY,
                BookmarkEntity.Column.itemId.prefixedName() + "=?",
                bookmark.getContentItemId());

        ChangeNotifier.notify(ChangeNotifier.bookmarkUri(bookmark.getContentItemId()), deleted);
    }

    @Override
    public Map<Integer, List<String>> getFavorites() {
        return favorites;
    }

    @Override
    public void setFavorites(Map<Integer, List<String>> favorites) {
        this.favorites = favorites;
    }

    @Override
    public void setRootIdForMyWorld(String id) {
        rootId = id;
    }

    @Override
    public String getRootIdForMyWorld() {
        return rootId;
    }

    @Override
    public void clearBookmarks() {
        // No where clause is passed, so the delete targets the whole bookmarks table, and no
        // change is notified.
        database.delete(BookmarkEntity.ENTITY, null);
    }

    @Override
    public Map<String, String> getMyWorldMap() {
        return myWorldMap;
    }

    @Override
    public void setMyWorldMap(Map<String, String> map) {
        myWorldMap = map;
    }

    @Override
    public List<SearchTerm> getSearchHistory(int count) {

        // A count of 5 becomes the limit "5"; a negative count passes null, which
        // removeOldSearchTerms uses with -1 to fetch every entry.
        List<SearchTerm> entries = database
                .query(SearchEntry.ENTITY)
                .order(SearchEntry.Column.timestamp, true)
                .limit(count >= 0 ? count + "" : null)
                .run();

        return entries.size() > 0 ? entries : new ArrayList<>();
    }

    @Override
    public void saveSearchTerm(SearchTerm term) {
        long timeStamp = System.currentTimeMillis();
        long id = database.insert(SearchEntry.ENTITY, term, timeStamp);
        ChangeNotifier.notify(ChangeNotifier.searchUri(term.getTimestampStr()), id > -1 ? 1 : 0);
    }

    @Override
    public void removeSearchTerm(SearchTerm term) {
        // Throws NullPointerException when the term has no timestamp; the delete matches on the
        // timestamp string, so every entry with that timestamp is removed, without notification.
        String timestamp = Objects.requireNonNull(term.getTimestamp()).toString();
        database.delete(SearchEntry.ENTITY, SearchEntry.Column.timestamp.prefixedName() + "=?", timestamp);
    }

    @Override
    public void removeOldSearchTerms(int count) {
        if (count <= 0) {
            return;
        }

        List<SearchTerm> allTerms  = getSearchHistory(-1);
        int total =  allTerms.size();

        if ( total  <= count) {
            return;
        }

        // Example: total 10 and count 3 give remainder 7 and a start index of 3, so indexes 3 to 9
        // are deleted and the first three in the history order are kept.
        int remainder = total - count;
        int allOldTermsCount = total - remainder;

        for (int i = allOldTermsCount; i< total ; i++)
        {
            SearchTerm term = allTerms.get(i);
            removeSearchTerm(term);
        }
    }
}
