package tv.caldelio.threeready.api.user.account;

import android.util.Range;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.contract.FavoriteType;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.api.user.account.model.PurchaseResponse;
import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * Class which handles local and remote account related operations.
 */

public interface UserAccountHandler extends Component {

    /**
     * Get the session id to be used by network calls.
     */
    Single<Session> getSession();

    /**
     * Get the session id to be used by network calls.
     */
    Completable refreshSession(Boolean force);

    /**
     * Remove the cached and the persisted favorites.
     */
    Completable clearFavoriteCache();

    /**
     * Get Favorites Ids list from cache if available.
     */
    Observable<Map<Integer, List<String>>> getFavorites();

    /**
     * Add an item to the favorites.
     * @param contentItemId Id of the item to add.
     */
    Completable addFavorite(@FavoriteType int type, String contentItemId);

    /**
     * Remove an item from the favorites.
     * @param contentItemId Id of the item to remove.
     */
    Completable removeFavorite(@FavoriteType int type, String contentItemId);

    /**
     * Invalidates the bookmark cache and persisted data.
     */
    Completable clearBookmarkCache();

    /**
     * Saves a bookmark into the cache without api sync.
     *
     * @param bookmark what needs to be stored.
     * @param autoUpdate True if the bookmark can be auto updated when the playback stopped.
     * @return CompletedListener which is called once the bookmark is stored.
     */
    Completable saveBookmark(@NonNull Bookmark bookmark, boolean autoUpdate);

    /**
     * Persist given bookmark to be synced to the api backend when possible.
     *
     * @param broadcastBookmark Broadcast bookmark to persist.
     * @return Completable that is completed after the bookmark is both persisted and saved in the cache.
     */
    Completable persistBookmark(Bookmark broadcastBookmark);

    /**
     * Load the un synchronized service bookmarks from the local persistence.
     * And push them to the REST API. Together with an empty array of removed
     * bookmarks to initialize the synchronization.
     */
    Completable syncBookmarks();

    /**
     * @param vodItem The vod item to find the bookmark for.
     * @param playbackType Playback type which can be live ot recording.
     * @return Provides the resume position for a bookmarked vod item.
     */
    Observable<Bookmark> getVodBookmark(VodItem vodItem, PlaybackType playbackType);

    /**
     * @param broadcast The broadcast to find the broadcast bookmark for.
     * @param playbackType Playback type which can be live or recording.
     * @return Provides the resume position for a bookmarked broadcast or null if no bookmark was found for it.
     */
    Observable<Bookmark> getBroadcastBookmark(Broadcast broadcast, PlaybackType playbackType);

    /**
     * @param broadcast The replay broadcast to find the broadcast bookmark for.
     * @return Provides the resume position for a bookmarked replay broadcast or null if no bookmark was found for it.
     */
    Observable<Bookmark> getReplayBroadcastBookmark(Broadcast broadcast);

    /**
     * @param bookmark The bookmark to remove.
     * @return Completed rx listener which is completed once the bookmark removed.
     */
    Completable removeBookmark(Bookmark bookmark);

    /**
     * Checks if any of the given content ids is in the favourite list.
     * @param contentItemIds Ids to check for favourite.
     * @return True if one of the items is in the favourites list.
     */
    Observable<Boolean> isFavorite(String... contentItemIds);

    /**
    * Checks if any of the given content ids is in the favourite list.
    * @param contentItemId Id to check for favourite.
    * @param favoriteType The type of favorite we are looking for.
    * @return True if one of the items is in the favourites list.
    */
    Observable<Boolean> isFavorite(@FavoriteType Integer favoriteType, String... contentItemId);

    /**
     * Validate admin or parent pin. Used to validate pin when trying to entry parental blocked service.
     *
     * @param pin is the requested pin code.
     * @param type PinType on which the pin will validated.
     * @return Completed listener if pin correct. Errors otherwise.
     */
    Completable validatePin(String pin, PinType type);

    /**
     * Changes admin or parent pin. Used to validate given pin and if that is true, updates pin code.
     *
     * @param oldPin is old admin or parent pin.
     * @param newPin is new admin or parent pin.
     * @param type PinType on which the pin will validated.
     * @return Completed listener if pin correct. Errors otherwise.
     */
    Completable changePin(String oldPin, String newPin, PinType type);

    /**
     * Save the given searched item into the history searches.
     *
     * @param searchItem Item to be saved recently after search.
     * @param historySize Size of the history queue leaving the oldest entries there.
     * @return Completed rx listener when saved or error otherwise.
     */
    Completable saveSearchTerm(SearchTerm searchItem, int historySize);

    /**
     * Get items that have been recently searched.
     *
     * @param historySize Size of the history we want to read.
     * @return Single with the recently searched items or error otherwise.
     */
    Single<List<SearchTerm>> getSearchHistory(int historySize);

    /**
     * Remove the recently searched item from the history.
     *
     * @param searchItem Item that we want to remove.
     * @return Completed rx listener when saved or error otherwise.
     */
    Completable removeSearchTerm(SearchTerm searchItem);

    /**
     * Remove beyond the requested history size.
     *
     * @param keepHistorySize Size of the recently searched items that we want to maintain.
     * @return Completed rx listener when saved or error otherwise.
     */
    Completable removeOldSearchTerms(int keepHistorySize);

    /**
     * Get the list of current user purchased products.
     * @return List of purchased products.
     */
    Single<List<? extends Product>> getPurchasedProducts();

    /**
     * Check if the user subscribed to the given product.
     * @param productCode The product code.
     * @return The subscription state of the product.
     */
    Observable<ProductState> isSubscribedToProduct(String productCode, boolean checkOnly);

    /**
     * Get list of available subscription packages.
     * @return A list of available packages.
     */
    Single<List<? extends SubscriptionOption>> getSubscriptionPackages();

    /**
     * Get list of subscription options for tv.
     * @return A list of subscription options for tv.
     */
    Single<List<? extends SubscriptionOption>> getSubscriptionOptionsForTv(String tvID);

    /**
     * Get list of subscription options for product.
     * @return A list of subscription options for product.
     */
    Single<List<? extends SubscriptionOption>> getSubscriptionOptionsForProduct(String productID);

    /**
     * Subscribe for the selected option in an async way.
     * @param productCodeKey Product code key related to the subscribed packet.
     * @param selectedOptionID The selected option ID for upgrade product.
     * @return Will signal the requested operation was successful.
     */
    Single<PurchaseResponse> orderProduct(String productCodeKey, String selectedOptionID);

    /**
     * Unsubscribe from a product.
     * @param productCodeKey Product code key related to the subscribed packet.
     */
    Completable unsubscribeFromProduct(String productCodeKey);

    /**
     * Load categories data source including my world categories.
     *
     * @param dataSourceConfig Data source config used to load the next items.
     * @param positionParent Range within the aggregated parent to get the items for.
     * @return Observable element which provides the next ItemConnector.
     */
    Observable<ModuleDataSource> getMyWorldCategories(ModuleDataSourceConfig dataSourceConfig, Range<Integer> positionParent);

    /**
     * Load movie titles including my world favourites.
     *
     * @param dataSourceConfig Data source config used to load the next items.
     * @param positionParent Range within the aggregated parent to get the items for.
     * @return Observable element which provides the next ItemConnector.
     */
    Observable<ModuleDataSource> getMyWorldMovies(ModuleDataSourceConfig dataSourceConfig, Range<Integer> positionParent);

    /**
     * Get the data connector for a user group repeater
     *
     * @param dataSourceConfig Data source config used to load the next items.
     * @param positionParent   Range within the aggregated parent to get the items for.
     * @return ItemsSourceConnector for repeater configurations.
     */
    Observable<ModuleDataSource> getRepeaterData(ModuleDataSourceConfig dataSourceConfig, Range<Integer> positionParent);

    /**
     * Fetch user information for provided user id.
     *
     * @param userId The id of the user to fetch.
     * @return Result that contains user information fetched from the provider.
     */
    Single<ElisaUserInfo> getUserInfo(String userId);
}
