package tv.caldelio.threeready.api.user.account;

import android.util.Range;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.FavoriteResponse;
import tv.caldelio.threeready.api.user.account.model.MainCategoryItem;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.api.user.account.model.PurchaseResponse;
import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;

/**
 * Interface for reading user account data.
 */

public interface UserAccountProxy {

    /**
     * Get the session id to be used by network calls.
     */
    Session refreshSession() throws IOException;

    /**
     * Get the list of channel identifiers user likes.
     *
     * @throws IOException of the networking problems.
     */
    List<? extends FavoriteResponse> getMyWorldItems(String sourceId) throws IOException;

    /**
     * Add item to my world list.
     *
     * @param id Favorite source id.
     * @param isSubState True to add item to my world favourites.
     *                   False to remove item from my world.
     *
     * @throws IOException of the networking problems.
     */
    List<? extends FavoriteResponse> setMyWorldItem(String id, int itemType, String itemId, boolean isSubState) throws IOException;

    /**
     * Get root id for the current my world collection suited for that model.
     */
    String getMyWorldRootId() throws IOException;

    /**
     * Get my world categories.
     */
    List<? extends MainCategoryItem> getMyWorldChildCategories(String criteria) throws IOException;

    /**
     * Get data source for my world categories.
     *
     * @param additionalAttributes Additional configuration
     *                             which is added to the request call.
     * @param moduleDataSourceConfig Limit offset request parameters.
     */
    ModuleDataSource getMyWorldChildCategories(Map<String, String> additionalAttributes, ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException;

    /**
     * Get all title ids from provided list, in current user's available catalog.
     *
     * @throws IOException if the networking problems.
     */
    List<ContentItem> getTitlesByIds(List<String> ids) throws IOException;

    /**
     * Get data source for cosmos based repeaters.
     *
     * @param additionalAttributes Additional configuration
     *                             which is added to the request call.
     * @param moduleDataSourceConfig Limit offset request parameters.
     */
    ModuleDataSource getDynamicData(Map<String, String> additionalAttributes, ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException;


    /**
     * Get the list for products / packages available for the user.
     *
     * @throws IOException if the networking problems.
     */
    List<? extends Product> getPurchasedProducts() throws IOException;

    /**
     * Check if user is subscribed to product.
     *
     * @throws IOException if the networking problems.
     */
    ProductState isSubscribedToProduct(String productCode) throws IOException;

    /**
     * Get list of available subscription packages.
     *
     * @throws IOException if the networking problems.
     */
    List<? extends SubscriptionOption> getSubscriptionPackages() throws IOException;

    /**
     * Get list of subscription options for tv.
     *
     * @throws IOException if the networking problems.
     */
    List<? extends SubscriptionOption> getSubscriptionOptionsForTv(String tvID) throws IOException;

    /**
     * Get list of subscription options for product.
     *
     * @throws IOException if the networking problems.
     */
    List<? extends SubscriptionOption> getSubscriptionOptionsForProduct(String productID) throws IOException;

    /**
     * Subscribe for the selected option.
     * @param productCodeKey Product code key related to the subscribed packet.
     * @throws IOException if the networking problems.
     */
    PurchaseResponse orderProduct(String productCodeKey) throws IOException;

    /**
     * Unsubscribe from a products.
     * @param productCodeKey Product code key related to the subscribed packet.
     * @throws IOException if the networking problems.
     */
    void unsubscribeFromProduct(String productCodeKey) throws IOException;

    /**
     * Persist a bookmark to the backend.
     *
     * @param mediaBookmark Bookmark to persist.
     * @throws IOException on network errors.
     */
    void saveBookmark(Bookmark mediaBookmark) throws IOException;

    /**
     * Load bookmark for a content from the backend.
     *
     * @param currentContentId Content id of the item to load the bookmark from.
     */
    Bookmark loadBookmark(String currentContentId);

    /**
     * Validate Pin.
     *
     * @param pin is the requested pin code.
     * @throws IOException if the networking problems.
     */
    void validatePin(String pin, PinType type) throws IOException;

    /**
     * Change Pin.
     *
     * @param oldPin is old admin or parent pin.
     * @param newPin is new admin or parent pin.
     * @throws IOException if the networking problems.
     */
    void changePin(String oldPin, String newPin, PinType type) throws IOException;

    /**
     * Load user groups for provider.
     * @param dataSourceConfig Additional configuration
     *                             which is added to the request call.
     * @param positionParent The user group position.
     * @return ItemsSourceConnector for repeater configurations.
     */
    ModuleDataSource getRepeaterData(ModuleDataSourceConfig dataSourceConfig, Range<Integer> positionParent) throws IOException;

    /**
     * Perform a session check operation to validate and make sure that a session id is still valid in the backend.
     * @param sessionId The session id provided from persistence or cache.
     * @return True if the session is still valid otherwise false and a new one needs to be fetched.
     */
    Boolean checkSession(String sessionId) throws IOException;

    /**
     * Gets user information for provided user id.
     *
     * @param userId The id of the user to fetch.
     * @return Result that contains user information fetched from the provider.
     */
    ElisaUserInfo getUserInfo(String userId) throws IOException;
}
