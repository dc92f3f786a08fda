/*
 * Implements the user-account operations: session, bookmarks, favorites, My World categories,
 * products, PINs and search history. It delegates each one to a proxy, a cache, or both. Most
 * calls are wrapped lazily in Rx types, so no work runs until subscription. Cached reads are built
 * from HandlerSource subclasses that supply a cache read, a proxy read and a persist step.
 * Favorite changes rewrite the cache, send message 2 through the shared
 * MessageDataSourceDispatcher to the My World and repeater streams, and notify the favorites URI.
 * Subscription state for each product is kept as a BehaviorSubject in subscribedProducts.
 */
package tv.caldelio.threeready.handler.user;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.rx.source.PassThroughHandlerSource;
import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountCache;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.UserAccountProxy;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.FavoriteItem;
import tv.caldelio.threeready.api.user.account.model.FavoriteResponse;
import tv.caldelio.threeready.api.user.account.model.MainCategoryItem;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.api.user.account.model.PurchaseResponse;
import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.handler.bookmark.BroadcastBookmarkObservable;
import tv.caldelio.threeready.handler.bookmark.BroadcastReplayBookmarkObservable;
import tv.caldelio.threeready.handler.bookmark.VodBookmarkObservable;

/**
 * Default implementation of {@link UserAccountHandler}.
 */
public class UserAccountHandlerImpl implements UserAccountHandler {
    private final String TAG = UserAccountHandlerImpl.class.getCanonicalName();

    /**
     * Key into the app config's product settings; the value is parsed as a number of milliseconds
     * in isSubscribedToProduct.
     */
    private static final String SUBSCRIPTION_UPDATE_DELAY = "subscription_update_delay";

    final UserAccountProxy userAccountProxy;
    final UserAccountCache userAccountCache;

    /**
     * One dispatcher shared by every stream built in observeMyWorldMap and getRepeaterData, so the
     * single sendMsg(2) in modifyFavorite reaches all of them at once.
     */
    MessageDataSourceDispatcher messageDataSourceDispatcher = new MessageDataSourceDispatcher();

    /**
     * Entries are created in isSubscribedToProduct and removed when a forced refresh completes.
     * orderProduct reads entries by package id rather than product id.
     */
    private final Map<String, BehaviorSubject<ProductState>> subscribedProducts = new HashMap<>();

    public UserAccountHandlerImpl(UserAccountCache userAccountCache, UserAccountProxy userAccountProxy) {
        this.userAccountCache = userAccountCache;
        this.userAccountProxy = userAccountProxy;
    }

    @Override
    public Single<Session> getSession() {
        // fromProxy always throws, so a session can only come from the cache. firstOrError turns
        // the first emission into the Single, and signals an error if the source ends without
        // emitting.
        return Observable.<Session>create(new HandlerSource<Session>() {
            @Override
            protected Session fromCache() {
                return userAccountCache.getSession();
            }

            @Override
            protected Session fromProxy() throws IOException {
                throw new IOException("Not logged in");
            }

            @Override
            protected boolean persist(Session session) {
                return false;
            }
        }).firstOrError();
    }

    @Override
    public Completable refreshSession(Boolean isPinProtected) {
        // The cache is updated only after the proxy refresh returns; if the proxy throws, the
        // cache is left untouched and the Completable fails.
        return Completable.fromAction(() -> {
            Session session = userAccountProxy.refreshSession();
            userAccountCache.persistSession(session);
        });
    }

    @Override
    public Single<ElisaUserInfo> getUserInfo(String userId) {
        return Single.fromCallable(() -> userAccountProxy.getUserInfo(userId));
    }

    @Override
    public Single<List<? extends Product>> getPurchasedProducts() {
        return Single.fromCallable(userAccountProxy::getPurchasedProducts);
    }

    @Override
    public Completable saveBookmark(Bookmark bookmark, boolean ignoreNetworkErrors) {
       // The cache write and the proxy write are in separate try blocks, so one failing does not
       // skip the other. Both failures are logged and never reach the subscriber, and a null
       // bookmark completes without doing anything.
       return Completable.fromAction(() -> {
           if (bookmark != null) {
               try {
                   userAccountCache.saveBookmark(bookmark);
               }catch (Exception ex) {
                   Log.w(TAG, "Could not save bookmark to Cache: "+ex.getMessage());
               }

               try {
                   userAccountProxy.saveBookmark(bookmark);
               } catch (Exception e) {
                   Log.w(TAG, "Could not save bookmark to Proxy: "+e.getMessage());
               }
           }
        });
    }

    @Override
    public Completable removeBookmark(Bookmark bookmark) {
        // Runs the proxy call first, so an exception there stops the cache removal and fails the
        // Completable.
        return Completable.fromAction(()-> {
            userAccountProxy.saveBookmark(bookmark);
            userAccountCache.removeBookmark(bookmark);
        });
    }

    @Override
    public Completable persistBookmark(Bookmark bookmark) {
        return Completable.fromAction(()-> userAccountCache.saveBookmark(bookmark));
    }

    @Override
    public Completable syncBookmarks() {
        // Uploads a cached bookmark only when the server has one and the local position is later
        // in whole seconds. For example, local 126,000 ms against remote 125,900 ms gives 126 >
        // 125, so it is uploaded. Local 125,900 ms against remote 125,100 ms gives 125 <= 125, so
        // it is skipped. Any proxy exception aborts the remaining loop and fails the Completable.
        return Completable.fromAction(()->{
            List<Bookmark> bookmarks = userAccountCache.getBookmarks();
            for (Bookmark local : bookmarks) {
                Bookmark bookmark = userAccountProxy.loadBookmark(local.getContentItemId());
                if (bookmark == null
                        || TimeUnit.MILLISECONDS.toSeconds(local.getPosition()) <= TimeUnit.MILLISECONDS.toSeconds(bookmark.getPosition())) {
                    continue;
                }

                userAccountProxy.saveBookmark(local);
            }
        });
    }

    @Override
    public Completable clearBookmarkCache() {
        return Completable.fromAction(userAccountCache::clearBookmarks);
    }

    @Override
    public Observable<Bookmark> getBroadcastBookmark(Broadcast broadcast, PlaybackType playbackType) {
        return Observable.create(new BroadcastBookmarkObservable(broadcast, playbackType, userAccountCache));
    }

    @Override
    public Observable<Bookmark> getReplayBroadcastBookmark(Broadcast broadcast) {
        return Observable.create(new BroadcastReplayBookmarkObservable(broadcast, userAccountCache));
    }

    @Override
    public Observable<Bookmark> getVodBookmark(VodItem vod, PlaybackType type) {
        return Observable.create(new VodBookmarkObservable(vod, type, userAccountCache));
    }

    @Override
    public Completable addFavorite(int type, String id) {
        return modifyFavorite(type, id, true);
    }

    @Override
    public Completable removeFavorite(int type, String id) {
        return modifyFavorite(type, id, false);
    }

    /**
     * The proxy replies with the full favorites list after the change, and that list replaces the
     * cached map wholesale. The dispatcher message and the change notification follow, so streams
     * and HandlerSources watching the favorites URI see the new state.
     */
    private Completable modifyFavorite(int type, String id, boolean add) {
        return getMyWorldRootId()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(rootId -> {
                    List<? extends FavoriteResponse> response = userAccountProxy.setMyWorldItem(
                            rootId, type, id, add);
                    Map<Integer, List<String>> myWorld = responseToMap(response);

                    userAccountCache.setFavorites(myWorld);
                    messageDataSourceDispatcher.sendMsg(2);
                    ChangeNotifier.notify(ChangeNotifier.favoriteUri(), 1);

                    return Completable.complete();
                });
    }

    @Override
    public Observable<Boolean> isFavorite(String... ids) {
        return isFavorite(null, ids);
    }

    @Override
    public Observable<Boolean> isFavorite(Integer type, String... ids) {
        // A null type matches every entry. The result is recomputed on every emission of
        // getFavorites. For example, with favorites {1:[a], 2:[b]}, type 2 with id a gives false,
        // while type null gives true.
        return getFavorites().map(favorites -> {
            for (Map.Entry<Integer, List<String>> entry : favorites.entrySet()) {
                if (type == null || type.equals(entry.getKey())) {
                    for (String id : ids) {
                        if (entry.getValue().contains(id)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    public Single<String> getMyWorldRootId() {
        // Emits the cached My World root id and the proxy's value; persist writes the fetched id
        // into the cache. firstOrError keeps only the first emission.
        return Observable.create(new HandlerSource<String>() {


            @Override
            protected String fromCache() {
                return userAccountCache.getRootIdForMyWorld();
            }

            @Override
            protected String fromProxy() throws IOException {
                return userAccountProxy.getMyWorldRootId();
            }

            @Override
            protected boolean persist(String rootId) {
                userAccountCache.setRootIdForMyWorld(rootId);
                return false;
            }
        }).firstOrError();
    }

    /**
     * Builds one map entry per response, keyed by its type, holding the item values in order. A
     * type that repeats replaces the earlier list, so [(1,[a]),(1,[b])] becomes {1:[b]}.
     */
    Map<Integer, List<String>> responseToMap(List<? extends FavoriteResponse> response) {
        Map<Integer, List<String>> favorites = new HashMap<>();
        for (int i = 0; i < response.size(); i++) {
            List<String> value = new ArrayList<>();
            for (int j = 0; j < response.get(i).getItems().size(); j++) {
                FavoriteItem it = response.get(i).getItems().get(j);
                value.add(it.getValue());
            }
            favorites.put(response.get(i).getType(), value);
        }
        return favorites;
    }

    @Override
    public Observable<Map<Integer, List<String>>> getFavorites() {
        // Passing favoriteUri ties this source to the same URI that modifyFavorite notifies. A
        // root id is resolved first, because the proxy read needs it.
        return getMyWorldRootId().flatMapObservable(rootId -> Observable.create(new HandlerSource<Map<Integer, List<String>>>(ChangeNotifier.favoriteUri()) {
            @Override
            protected Map<Integer, List<String>> fromCache() {
                return userAccountCache.getFavorites();
            }

            @Override
            protected Map<Integer, List<String>> fromProxy() throws IOException {
                return responseToMap(userAccountProxy.getMyWorldItems(rootId));
            }

            @Override
            protected boolean persist(Map<Integer, List<String>> favorites) {
                userAccountCache.setFavorites(favorites);
                return false;
            }
        }));
    }

    /**
     * Maps each My World child category type to its id; the result is used as input by
     * getMyWorldCategories and getMyWorldMovies.
     */
    protected Observable<Map<String, String>> getMyWorldMap() {
        return getMyWorldRootId()
                .subscribeOn(Schedulers.io())
                .flatMapObservable(rootId -> Observable.create(new HandlerSource<Map<String, String>>() {
            @Override
            protected Map<String, String> fromCache() {
                return userAccountCache.getMyWorldMap();
            }

            @Override
            protected Map<String, String> fromProxy() throws IOException {
                Map<String, String> map = new HashMap<>();
                List<? extends MainCategoryItem> myWorld =  userAccountProxy.getMyWorldChildCategories(rootId);
                for (MainCategoryItem c : myWorld) {
                    map.put(c.getType(), c.getId());
                }

                return map;
            }

            @Override
            protected boolean persist(Map<String, String> map) {
                userAccountCache.setMyWorldMap(map);
                return false;
            }
        }));
    }

    @Override
    public Completable clearFavoriteCache() {
        // Clears all three cached My World values together, so the root id, the favorites and the
        // category map are all fetched again.
        return Completable.fromAction(()->{
            userAccountCache.setFavorites(null);
            userAccountCache.setRootIdForMyWorld(null);
            userAccountCache.setMyWorldMap(null);
        });
    }

    @Override
    public Observable<ModuleDataSource> getMyWorldCategories(ModuleDataSourceConfig dataSource, Range<Integer> requestsRange) {
        // Routed through observeMyWorldMap, so a dispatcher message such as the one sent after a
        // favorite change replaces the emitted data.
        return observeMyWorldMap(myWorldMap -> Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return userAccountProxy.getMyWorldChildCategories(myWorldMap, dataSource, requestsRange);
            }
        }));
    }

    @Override
    public Observable<ModuleDataSource> getMyWorldMovies(ModuleDataSourceConfig dataSource, Range<Integer> requestsRange) {
        return observeMyWorldMap(myWorldMap -> Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return userAccountProxy.getDynamicData(myWorldMap, dataSource, requestsRange);
            }
        }));
    }

    /**
     * The proxy request runs once per category map emitted by getMyWorldMap. setObservable
     * subscribes to this chain only after a zero message, and re-subscribes on each later zero
     * message.
     */
    private Observable<ModuleDataSource> observeMyWorldMap(Function<Map<String, String>, ObservableSource<ModuleDataSource>> function) {
        return messageDataSourceDispatcher.setObservable(getMyWorldMap().flatMap(function));
    }

    @Override
    public Observable<ModuleDataSource> getRepeaterData(ModuleDataSourceConfig dataSource, Range<Integer> requestsRange) {
        // Wrapped in the same dispatcher as the My World streams, so favorite changes also reach
        // this stream.
        return messageDataSourceDispatcher.setObservable(Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return userAccountProxy.getRepeaterData(dataSource, requestsRange);
            }
        }));
    }

    @Override
    public Single<List<? extends SubscriptionOption>> getSubscriptionOptionsForProduct(String productId) {
        return Single.fromCallable(()-> userAccountProxy.getSubscriptionOptionsForProduct(productId));
    }

    @Override
    public Single<List<? extends SubscriptionOption>> getSubscriptionOptionsForTv(String channelId) {
        return Single.fromCallable(()-> userAccountProxy.getSubscriptionOptionsForTv(channelId));
    }

    @Override
    public Single<PurchaseResponse> orderProduct(String productId, String pakageId) {
        // The state is pushed only after the proxy order returns without throwing, and only if
        // someone has already observed that package id.
        return Single.fromCallable(() -> {
            PurchaseResponse result = userAccountProxy.orderProduct(productId);

            BehaviorSubject<ProductState> subject = subscribedProducts.get(pakageId);
            if (subject != null) {
                subject.onNext(ProductState.Subscribing);
            }

            return result;
        });
    }

    @Override
    public Completable unsubscribeFromProduct(String productId) {
        return Completable.fromAction(() -> userAccountProxy.unsubscribeFromProduct(productId));
    }

    @Override
    public Completable validatePin(String pin, PinType pinType) {
        return Completable.fromAction(() -> userAccountProxy.validatePin(pin, pinType));
    }

    @Override
    public Completable changePin(String oldPin, String newPin, PinType pinType) {
        return Completable.fromAction(() -> userAccountProxy.changePin(oldPin, newPin, pinType));
    }

    @Override
    public Observable<ProductState> isSubscribedToProduct(String productId, boolean forceUpdate) {
        // The first call for a product creates a subject and caches it in the map; later calls
        // reuse it until a forced refresh completes and removes it.
        BehaviorSubject<ProductState> subject = subscribedProducts.get(productId);
        if (subject == null) {
            subject = BehaviorSubject.create();

            // concatWith(never) keeps the subject from completing after the single proxy answer,
            // so later states, such as those from orderProduct or a forced refresh, can still be
            // pushed into it.
            Observable.fromCallable(()-> userAccountProxy.isSubscribedToProduct(productId))
                    .concatWith(Observable.never())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(subject);
            subscribedProducts.put(productId, subject);
        }

        if(forceUpdate) {
            // Long.parseLong throws NumberFormatException if the setting is missing or not
            // numeric, and that exception escapes this method.
            long delay = Long.parseLong((String) Components.get(AppConfig.class)
                            .getProductSettings().get(SUBSCRIPTION_UPDATE_DELAY));
            // Polls at most twice, at delay and at 2 × delay; with "3000" that is 3 s and 6 s.
            // NotSubscribed is reported as Subscribing, and every other state as Subscribed.
            // takeUntil stops after the first Subscribed. On completion the map entry is removed,
            // so the next call starts a new subject. concatWith(never) stops that completion from
            // reaching subscribers.
            Observable.interval(delay, TimeUnit.MILLISECONDS)
                    .take(2L)
                    .map(a -> {
                        ProductState state = userAccountProxy.isSubscribedToProduct(productId);
                        if(state == ProductState.NotSubscribed ) {
                            return ProductState.Subscribing;
                        }else{
                            return ProductState.Subscribed;
                        }
                    })
                    .takeUntil(state -> state == ProductState.Subscribed)
                    .doOnComplete(() -> subscribedProducts.remove(productId))
                    .concatWith(Observable.never())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(subscribedProducts.get(productId));
        }

        return subject;
    }

    @Override
    public Single<List<? extends SubscriptionOption>> getSubscriptionPackages() {
        return Single.fromCallable(userAccountProxy::getSubscriptionPackages);
    }

    @Override
    public Single<List<SearchTerm>> getSearchHistory(int limit) {
        return Single.fromCallable(()-> userAccountCache.getSearchHistory(limit));
    }

    @Override
    public Completable saveSearchTerm(SearchTerm  term, int limit) {
        // A null term completes without touching the cache.
        return Completable.fromAction(()->{
            if(term != null) {
                userAccountCache.saveSearchTerm(term);
            }
        });
    }

    @Override
    public Completable removeSearchTerm(SearchTerm term) {
        // A null term completes without touching the cache.
        return Completable.fromAction(()->{
            if(term != null) {
                userAccountCache.removeSearchTerm(term);
            }
        });
    }

    @Override
    public Completable removeOldSearchTerms(int keepAmount) {
        // keepAmount is passed through to the cache unchanged.
        return Completable.fromAction(()-> userAccountCache.removeOldSearchTerms(keepAmount));
    }
}
