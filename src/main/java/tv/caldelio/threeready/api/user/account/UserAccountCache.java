package tv.caldelio.threeready.api.user.account;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.Session;

/**
 * Cache interface for accessing account and user related data.
 */

public interface UserAccountCache extends Component {

    /**
     * Get the session object used to make authenticated calls.
     */
    @Nullable
    Session getSession();

    /**
     * @param session Update latest session object that was used.
     */
    void persistSession(Session session);

    /**
     * Get a list of favorite content ids.
     */
    Map<Integer, List<String>> getFavorites();

    /**
     * Save the list of favorite content ids.
     * @param favorites List of favorite content ids.
     */
    void setFavorites(Map<Integer, List<String>> favorites);

    /**
     * Get all cached broadcast bookmarks.
     */
    List<Bookmark> getBookmarks();

    /**
     * @param contentItemId Id of the broadcast to get the bookmark for.
     * @param playbackType Playback type which can be live ot recording.
     * @return Resume position for the broadcast if there is a bookmark set.
     */
    Bookmark getBookmarkForItem(String contentItemId, PlaybackType playbackType);

    /**
     * Add a bookmark to the cache.
     * Or update it if exists.
     * @param bookmark Bookmark to add or update.
     */
    void saveBookmark(Bookmark bookmark);

    /**
     * Remove the bookmark from the cache.
     * @param bookmark Bookmark to remove.
     */
    void removeBookmark(Bookmark bookmark);

    /**
     * Remove all local persisted bookmarks.
     */
    void clearBookmarks();

    /**
     * Save a search term into the history.
     *
     * @param term The search term to add.
     */
    void saveSearchTerm(SearchTerm term);

    /**
     * Get the searched terms from search history sorted by descending date added.
     *
     * @param historySize Number of entries to return.
     * @return Last searched terms decorated with a unique search id.
     */
    List<SearchTerm> getSearchHistory(int historySize);

    /**
     * Remove a search term from the history.
     * @param searchTerm The item to remove.
     */
    void removeSearchTerm(SearchTerm searchTerm);

    /**
     * Remove old search terms so that the provided amount stays in cache.
     * Term history size can be provided in order to make it smaller from
     * the one used in the methods which read the history.
     * @param saveHistorySize Number of entries to keep in cache.
     */
    void removeOldSearchTerms(int saveHistorySize);

    /**
     * My World locally saved items.
     */
    void setMyWorldMap(Map<String, String> myWorldMap);

    /**
     * May be null when no My World items were saved.
     */
    @Nullable
    Map<String, String> getMyWorldMap();

    /**
     * Stores the root category id used to load the My World collection.
     */
    void setRootIdForMyWorld(String categoryId);

    String getRootIdForMyWorld();
}
