/*
 * Exposes video-on-demand catalogue, series, person, rating and rental lookups as RxJava streams,
 * handing each request to a VodProxy. Most lookups wrap one proxy call in a
 * PassThroughHandlerSource whose fromProxy makes that call. Single-value results are narrowed with
 * firstOrError. The personal series feed first asks the UserAccountHandler for category items and
 * then queries the proxy by their IDs. The next-episode lookup reloads the whole series, picks the
 * episode that follows and reads playback settings from SharedPreferencesHandler.
 */
package tv.caldelio.threeready.handler;

import android.os.Parcel;
import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.IdListParam;
import tv.caldelio.threeready.api.generic.model.BingeWatchingInformation;
import tv.caldelio.threeready.api.generic.model.BingeWatchingNotificationType;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.modular.model.MessageModuleDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.rx.source.PassThroughHandlerSource;
import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.MainCategoryItem;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.api.vod.VodProxy;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Default implementation of {@link VodHandler}
 */
public class VodHandlerImpl implements VodHandler {
    /**
     * The only data source for every request here; it is protected, so subclasses can call it too.
     */
    protected final VodProxy proxy;

    public VodHandlerImpl(VodProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Observable<ModuleDataSource> getVodMovies(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        // The proxy call sits inside fromProxy, so it runs when the returned Observable is
        // subscribed, not when this method is called; the config and range are captured unchanged.
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getVodMovies(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Single<VodItem> getVodMovie(String id) {
        // firstOrError turns the stream into a Single of its first item, so later emissions are
        // dropped, and a stream that completes without an item fails with NoSuchElementException.
        return Observable.<VodItem>create(new PassThroughHandlerSource<VodItem>() {
            @Override
            protected VodItem fromProxy() throws IOException {
                return proxy.getVodMovie(id);
            }
        }).firstOrError();
    }

    @Override
    public Single<CompleteVodSeries<? extends VodItem>> getVodSeries(String seriesId) {
        // Same first-item narrowing as getVodMovie; the wildcard series type is passed through
        // from the proxy as it is.
        return Observable.<CompleteVodSeries<? extends VodItem>>create(new PassThroughHandlerSource<CompleteVodSeries<? extends VodItem>>() {

            @Override
            protected CompleteVodSeries<? extends VodItem> fromProxy() throws IOException {
                return proxy.getVodSeries(seriesId);
            }
        }).firstOrError();
    }

    @Override
    public Observable<ModuleDataSource> getPersons(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getPersons(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Single<RentOffer> getRentOffer(VodVariant vodVariant) {
        return Single.error(new UnsupportedOperationException("Rent offer not implemented yet."));
    }

    @Override
    public Completable rentVodItem(RentOffer rentOffer) {
        // fromAction defers the rental until subscription and reports any exception thrown by the
        // proxy as the Completable's error.
        return Completable.fromAction(() -> proxy.rentVodItem(rentOffer));
    }

    @Override
    public Observable<ModuleDataSource> getRelatedVods(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getRelatedVodMovies(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getSeriesCategory(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getSeriesCategory(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getRecommendedSeriesCategory(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getRecommendedSeriesCategory(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getRecommendedMovieCategory(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getRecommendedMovieCategory(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getPurchasedTitles(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        // Unlike the other lists, this uses HandlerSource with the purchased-change URI, and
        // neither cache hook supplies or stores anything: fromCache yields null and persist
        // returns false.
        return Observable.<ModuleDataSource>create(new HandlerSource<ModuleDataSource>(ChangeNotifier.purchasedUri()) {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getPurchasedTitles(dataSourceConfig, requestsRange);
            }

            @Override
            protected ModuleDataSource fromCache() {
                return null;
            }

            @Override
            protected boolean persist(ModuleDataSource data) {
                return false;
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getMyWorldSeries(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);
        // Each category list emitted by the account handler is turned into a series lookup, and
        // flatMap keeps earlier lookups running when a new list arrives.
        return userAccountHandler.getMyWorldCategories(dataSourceConfig, requestsRange).flatMap(moduleDataSource -> {
            // Message sources are forwarded as they are, with no series lookup.
            if (moduleDataSource instanceof MessageModuleDataSource) {
                return Observable.just(moduleDataSource);
            }

            // The ID parameter is added to the caller's config object itself, which is then handed
            // to getSeriesByIds, so each non-message emission adds one more parameter to that same
            // config.
            dataSourceConfig.addParam(new IdListParam() {
                @Override
                public List<String> getIdList() {
                    // Built afresh from the emitted source on every call, and each item must be a
                    // MainCategoryItem or the cast throws ClassCastException. Example: items with
                    // IDs a and b give the list [a, b] in item order.
                    List<String> idList = new ArrayList<>();
                    for (Object item : moduleDataSource.getItems()) {
                        idList.add(((MainCategoryItem) item).getId());
                    }
                    return idList;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int flags) {
                }
            });
            return Observable.<ModuleDataSource>create(new PassThroughHandlerSource<ModuleDataSource>() {
                @Override
                protected ModuleDataSource fromProxy() throws IOException {
                    return proxy.getSeriesByIds(dataSourceConfig, requestsRange);
                }
            });
        });
    }

    @Override
    public Single<Double> getRating(String id) {
        // fromCallable calls the proxy only on subscription; in RxJava 3 a null result becomes a
        // NullPointerException error.
        return Single.fromCallable(() -> proxy.getRating(id));
    }

    @Override
    public Single<List<Person>> getActorsAndDirectors(String id) {
        return Single.fromCallable(() -> proxy.getActorsAndDirectors(id));
    }

    @Override
    public Single<BingeWatchingInformation> getNextEpisode(VodItem currentEpisode) {
        return Observable.<BingeWatchingInformation>create(new PassThroughHandlerSource<BingeWatchingInformation>() {
            @Override
            protected BingeWatchingInformation fromProxy() throws IOException {
                // The whole series is fetched again from the proxy by the current episode's series
                // ID to find what follows it.
                CompleteVodSeries<? extends VodItem> series = proxy.getVodSeries(currentEpisode.getSeriesId());
                List<ContentItem> episodes = new ArrayList<>();
                // Example: for current episode S2E3 and seasons 1, 2 and 3, season 1 is skipped,
                // S2E4 and S2E5 are kept, and every episode of season 3 is kept.
                for (Season season : series.getSeasons()) {
                    Integer seasonNumber = season.getSeasonNumber();
                    // Unnumbered seasons cannot be ordered, so they are left out.
                    if (seasonNumber == null) {
                        continue;
                    }

                    // When the current episode has no season number, every numbered season passes
                    // this test, and because equals with null is false, all of their episodes are
                    // taken.
                    if ((currentEpisode.getSeasonNumber() == null || seasonNumber >= currentEpisode.getSeasonNumber())) {
                        for (ContentItem episode : (List<ContentItem>) season.getEpisodes()) {
                            if (!seasonNumber.equals(currentEpisode.getSeasonNumber())) {
                                episodes.add(episode);
                            } else {
                                // In the current season only episodes numbered above the current
                                // one qualify. If the current episode has no number, every
                                // numbered episode of that season qualifies. Unnumbered episodes
                                // in that season are dropped.
                                Integer episodeNumber = episode.getEpisodeNumber();
                                if (episodeNumber != null && (currentEpisode.getEpisodeNumber() == null || episodeNumber > currentEpisode.getEpisodeNumber())) {
                                    episodes.add(episode);
                                }
                            }
                        }
                    }
                }

                // Thrown from fromProxy when nothing follows, for example after the last episode
                // of the last season.
                if (episodes.isEmpty()) {
                    throw new IllegalStateException("There is no playable next episode");
                }

                // Orders by season, then episode. When either side lacks a season number, only
                // episode numbers are compared, and a missing episode number compares as equal, so
                // List.sort's stable order keeps such pairs as collected.
                episodes.sort((current, next) -> {
                    if (!current.hasSeasonNumber() || !next.hasSeasonNumber()) {
                        return current.hasEpisodeNumber() && next.hasEpisodeNumber() ? current.getEpisodeNumber() - next.getEpisodeNumber() : 0;
                    }
                    return !Objects.equals(current.getSeasonNumber(), next.getSeasonNumber()) ? current.getSeasonNumber() - next.getSeasonNumber() :
                            current.hasEpisodeNumber() && next.hasEpisodeNumber() ? current.getEpisodeNumber() - next.getEpisodeNumber() : 0;
                });

                // Check for allow auto play and binge watch inactivity settings.
                boolean isAllowAutoPlayEnabled = Components.get(SharedPreferencesHandler.class).getAllowAutoPlay().blockingGet();
                // blockingGet waits on both preference reads, so the thread running fromProxy is
                // held until the values arrive.
                boolean notificationAppearsByInactivity = Components.get(SharedPreferencesHandler.class).getBingeWatchingInactivity().blockingGet();

                BingeWatchingNotificationType notificationType;
                // Autoplay off gives DISABLED whatever the inactivity setting; with it on, the
                // inactivity flag picks PRESENCE and otherwise DEFAULT.
                if (!isAllowAutoPlayEnabled) {
                    notificationType = BingeWatchingNotificationType.DISABLED;
                } else {
                    notificationType = notificationAppearsByInactivity
                            ? BingeWatchingNotificationType.PRESENCE
                            : BingeWatchingNotificationType.DEFAULT;
                }

                // Take the first episode from the top.
                return new BingeWatchingInformation((VodItem) episodes.get(0), notificationType);
            }
        }).firstOrError();
    }
}
