package tv.caldelio.threeready.handler.modular;

import android.util.Pair;
import android.util.Range;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleItemActionType;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.ModuleDataSourceResolver;
import tv.caldelio.threeready.api.modular.model.DefaultDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.pvr.PvrHandler;
import tv.caldelio.threeready.api.rx.source.PassThroughHandlerSource;
import tv.caldelio.threeready.api.search.SearchHandler;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;

/**
 * Module data source resolver implementation.
 */
public class ModuleDataSourceResolverImp implements ModuleDataSourceResolver {
    public static final String RECORDINGS_PAGE_ID = "RECORDINGS";
    public static final String SELF_SERVICE_PAGE_ID = "MY_WORLD_SELFSERVICE_PAGE";
    // Tag used for logging
    private static final String TAG = ModuleDataSourceResolverImp.class.getName();

    // Handlers to resolve the data source.
    private final TvHandler tvHandler = Components.get(TvHandler.class);
    private final VodHandler vodHandler = Components.get(VodHandler.class);
    private final PvrHandler pvrHandler = Components.get(PvrHandler.class);
    private final SearchHandler searchHandler = Components.get(SearchHandler.class);
    private final UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    private final ObjectMapper objectMapper = new ObjectMapper();
    // Empty default collection observable. Used to ignore data sources.
    private static final Observable<ModuleDataSource> EMPTY_COLLECTION_OBSERVABLE =
            Single.<ModuleDataSource>fromCallable(() -> new DefaultDataSource<>(new ArrayList<>(), Range.create(0, 0))).toObservable();
    //cached list of products
    private  Observable<List<? extends Product>> productsCached;

    public ModuleDataSourceResolverImp() {
        invalidateCaches();
    }

    /**
     * Invalidates the cached purchased products so they are fetched again.
     */
    @Override
    public void invalidateCaches() {
        // Replaces the cached stream; errors become an empty list, the result is replayed to every
        // subscriber, and never() keeps it from completing so combineLatest keeps listening.
        productsCached = Components.get(UserAccountHandler.class)
                .getPurchasedProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toObservable()
                .onErrorResumeWith(Observable.just(Collections.emptyList()))
                .cacheWithInitialCapacity(1)
                .concatWith(Observable.never());
    }

    /**
     * @return the cached purchased products.
     */
    @Override
    public Observable<List<? extends Product>> getProductsCached() {
        return productsCached;
    }

    /**
     * Resolve the module data source items.
     *
     * @param range The requested range of items for the data source.
     * @return The list of items provided by the data source.
     */
    @Override
    public Observable<ModuleDataSource> resolve(ModuleConfig data, Range<Integer> range) {
        // Disabled or hidden modules never query any handler.
        if (data.getDisabled() || !data.canDisplay()) {
            return EMPTY_COLLECTION_OBSERVABLE;
        }

        ModuleDataSourceConfig dataSourceConfig = data.getDataSource();

        // Static module.
        if (dataSourceConfig == null) {
            if (data.getItems() != null) {
                // Add static items to empty data source
                return filterItemsAddEditorialItems(Observable.just(new DefaultDataSource(new ArrayList(), range)), data, range);
            }

            // Use elements to populate the module elisa specific.
            List elements = data.getElements();
            if (elements != null) {
                // Elements are wrapped as they are; the total count equals the element list size.
                return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
                    @Override
                    protected ModuleDataSource fromProxy() {
                        return new ModuleDataSourceElisa(elements, range, elements.size());
                    }
                });
            }

            return EMPTY_COLLECTION_OBSERVABLE;
        }

        // Stays null for methods with no case below, which then fall back to the empty source.
        Observable<ModuleDataSource> items = null;
        if (dataSourceConfig.getMethod() == null) {
            return EMPTY_COLLECTION_OBSERVABLE;
        }

        // Get data from the data source.
        switch (dataSourceConfig.getMethod()) {
            case Broadcast:
                items = tvHandler.getBroadcasts(dataSourceConfig, range);
                break;

            case Category:
                items = tvHandler.getCategory(dataSourceConfig, range);
                break;

            case RelatedBroadcast:
                items = tvHandler.getRelatedBroadcasts(dataSourceConfig, range);
                break;

            case RelatedVodMovie:
                items = vodHandler.getRelatedVods(dataSourceConfig, range);
                break;

            case Channel:
                items = tvHandler.getChannels(dataSourceConfig, range);
                break;

            case ChannelByCategory:
                items = tvHandler.getChannelsForCategory(dataSourceConfig);
                break;

            case NowNext:
                items = tvHandler.getNowNextBroadcasts(dataSourceConfig, range);
                break;

            case NowBroadcast:
                items = tvHandler.getNowBroadcasts(dataSourceConfig, range);
                break;

            case Movie:
                items = vodHandler.getVodMovies(dataSourceConfig, range);
                break;

            case SearchMovies:
                items = searchHandler.searchMovies(dataSourceConfig, range);
                break;

            case SearchSeries:
                items = searchHandler.searchSeries(dataSourceConfig, range);
                break;

            case Persons:
                items = vodHandler.getPersons(dataSourceConfig, range);
                break;

            case SeriesCategory:
                items = vodHandler.getSeriesCategory(dataSourceConfig, range);
                break;

            case RecommendedSeriesCategory:
                items = vodHandler.getRecommendedSeriesCategory(dataSourceConfig, range);
                break;

            case RecommendedMovieCategory:
                items = vodHandler.getRecommendedMovieCategory(dataSourceConfig, range);
                break;

            case PurchasedTitles:
                items = vodHandler.getPurchasedTitles(dataSourceConfig, range);
                break;

            case FavoriteCategories:
                items = userAccountHandler.getMyWorldCategories(dataSourceConfig, range);
                break;

            case CategoryContent:
                items = userAccountHandler.getRepeaterData(dataSourceConfig, range);
                break;

            case DynamicMovies:
                items = userAccountHandler.getMyWorldMovies(dataSourceConfig, range);
                break;

            case DynamicSeries:
                items = vodHandler.getMyWorldSeries(dataSourceConfig, range);
                break;
            case RecordedMovies:
                // Recording lists are only queried when network PVR is enabled for the user;
                // otherwise the module is empty.
                items = userHasNPVR()
                        ? pvrHandler.getRecordedMovies(dataSourceConfig, range)
                        : EMPTY_COLLECTION_OBSERVABLE;
                break;

            case RecordedEpisodes:
                items = userHasNPVR()
                        ? pvrHandler.getRecordedEpisodes(dataSourceConfig, range)
                        : EMPTY_COLLECTION_OBSERVABLE;
                break;

            case ScheduledRecordings:
                items = userHasNPVR()
                        ? pvrHandler.getScheduledRecordings(dataSourceConfig, range)
                        : EMPTY_COLLECTION_OBSERVABLE;
                break;
            case AllRecordings:
                items = userHasNPVR()
                        ? pvrHandler.getAllRecordings(dataSourceConfig, range)
                        : EMPTY_COLLECTION_OBSERVABLE;
                break;

            case RecordingQuota:
                // Quota is fetched regardless of the user's network PVR setting.
                items = pvrHandler.getRecordingQuota(dataSourceConfig, range);
                break;
        }

        if (items == null) {
            Log.e(TAG, "Can't resolve data source : " + dataSourceConfig);
            items = EMPTY_COLLECTION_OBSERVABLE;
        }

        // Filter out the editorial items and add them to the data source of the module.
        if (data.getItems() != null && data.getItems().size() > 0) {
            items = filterItemsAddEditorialItems(items, data, range);
        }

        return items;
    }

    private static Boolean userHasNPVR() {
        // Blocks the calling thread until the preference value is read.
        return Components.get(SharedPreferencesHandler.class)
                .isNpvrEnabledForUser()
                .blockingGet();
    }

    /**
     * Filter the editorial items on the module based on the product names and
     * add the items with defined position to the returning module data source.
     *
     * @param moduleDataSourceResponse Data source item response.
     * @param data                     Module data. Provides the data source and editorial items.
     * @param requestRange             The requested range from the data source response.
     * @return Observable for the filtered items with the editorial ones.
     */
    private Observable<ModuleDataSource> filterItemsAddEditorialItems(Observable<ModuleDataSource> moduleDataSourceResponse, ModuleConfig data, Range<Integer> requestRange) {
        // Re-emits whenever either the data source or the purchased products emit, and each
        // emission rewrites the same item list.
        return Observable.combineLatest(
                moduleDataSourceResponse,
                productsCached, Pair::new).map(responseAndProducts -> {

                    ModuleDataSource moduleDataSource = responseAndProducts.first;
                    List<? extends Product> products = responseAndProducts.second;

                    int lower = requestRange == null ? 0 : requestRange.getLower();
                    // Size is the range width, e.g. range 10..20 gives lower 10 and size 10; a
                    // null range gives size 0.
                    int size = (requestRange == null ? 0 : requestRange.getUpper()) - lower;

                    // Add the editorial items to the data source.
                    for (ModuleItem item : data.getItems()) {

                        // View-all and title-link items are shown as module links rather than
                        // content items.
                        if(item.getModuleAction() != null && item.getModuleAction().getActionType() == ModuleItemActionType.VIEW_ALL_LINK
                                || item.isTitleLink() != null && item.isTitleLink()){
                            // Do NOT add module link items into items list content.
                            continue;
                        }

                        //Filter the items based on subscription
                        if (item.getShowWhenSubscribed() != null) {
                            String subscription = item.getShowWhenSubscribed();
                            // A dotted value is a config path: "%a.b%" is read from /data/a/b in
                            // the config JSON.
                            if (subscription.contains(".")){//this means the value is read from the config under the field /data/..
                                subscription = subscription.replace("%", "");
                                String json = objectMapper.readTree(Components.get(Config.class).asJson()).at("/data/" + subscription.replace('.', '/')).asText();
                                subscription = json;
                            }
                            // A blank subscription shows the item to everyone; otherwise a
                            // purchased product name must start with it.
                            if (!StringUtils.isBlank(subscription)) {
                                boolean found = false;

                                for (Product product : products) {
                                    // Keep the item if a purchased product name starts with the subscription.
                                    if (product.getName().startsWith(subscription)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    continue;
                                }
                            }
                        }

                        // Add item of my world pages only if the features are enabled.
                        if ((item.getModuleAction() != null && item.getModuleAction().getPageId() != null
                                && item.getModuleAction().getPageId().equals(ModuleDataSourceResolverImp.RECORDINGS_PAGE_ID) &&
                                !Components.get(FeatureControl.class).hasPvr())
                                ||
                                (item.getModuleAction() != null && item.getModuleAction().getPageId() != null
                                        && item.getModuleAction().getPageId().equals(ModuleDataSourceResolverImp.SELF_SERVICE_PAGE_ID) &&
                                        !Components.get(FeatureControl.class).hasSelfService())) {
                            continue;
                        }

                        // Move the item to the defined position.
                        if (item.getPosition() != null) {
                            addEditorialToPosition(moduleDataSource.getItems(), item, lower, item.getPosition());
                        } else {
                            // Items without a position go to the last slot of the requested range.
                            addEditorialToPosition(moduleDataSource.getItems(), item, lower, size - 1);
                        }
                    }

                    // Cap the result list to match the requested range upper bound.
                    if (size < moduleDataSource.getItems().size()) {
                        // Keeps only the first size items, dropping anything pushed past the range
                        // end.
                        moduleDataSource.getItems().retainAll(moduleDataSource.getItems().subList(0, size));
                    }

                    return moduleDataSource;
                });
    }

    /**
     * Insert item at the defined position.
     *
     * @param item          The new item to insert in the list.
     * @param lower         The lower bound offset of the list.
     * @param position      The defined position for the item.
     */
    private void addEditorialToPosition(List<Object> list, ModuleItem item, int lower, int position) {
        // Don't add items with position less than the current range.
        if (position < lower) {
            // Positions are absolute, so items before the current page are left out.
            return;
        }

        // Make sure we can add the item.
        if (list == null || list == Collections.EMPTY_LIST) {
            // The new list is local only, so the item is not added to the caller's data source.
            list = new ArrayList<>();
        }

        // Append the item at the defined position without waiting to complete first.
        list.add(Math.min(position, list.size() + lower) - lower, item);
    }
}
