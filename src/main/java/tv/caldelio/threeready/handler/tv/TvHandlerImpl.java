/*
 * Implements TvHandler over a TvCache and a TvProxy. Most methods wrap one query in an Observable
 * built from a HandlerSource or a PassThroughHandlerSource. HandlerSource variants tied to a
 * ChangeNotifier URI supply a cache read, an optional non-empty check, a proxy fetch and a cache
 * write, while pass-through variants supply only a proxy fetch. The now and now-next module
 * sources are delegated to their own classes. getEpgBroadcasts post-processes per-channel
 * broadcast lists: it groups and sorts them, fills uncovered parts of the requested interval with
 * NoDataBroadcast items, and pads each row with LoadingBroadcast items out to the visibility
 * window taken from EpgSettings.
 */
package tv.caldelio.threeready.handler.tv;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.rx.source.PassThroughHandlerSource;
import tv.caldelio.threeready.api.tv.TvCache;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.TvProxy;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.LoadingBroadcast;
import tv.caldelio.threeready.api.tv.model.NoDataBroadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * This handler takes care of data fetching for the tv.
 * They act as an interface between the app and the
 * data manager, and should be preferred to access the
 * data managers directly.
 */
public class TvHandlerImpl implements TvHandler {
    private static final String TAG = "tv.caldelio.threeready.handler.tv.TvHandlerImpl";

    final TvProxy proxy;
    final TvCache cache;

    /**
     * Orders broadcasts by ascending start time; used to sort each channel row in
     * getEpgBroadcasts.
     */
    private Comparator<Broadcast> broadcastTimeComparator = (b1, b2) -> (int) (b1.getStart() - b2.getStart());

    public TvHandlerImpl(TvCache cache, TvProxy proxy) {
        this.cache = cache;
        this.proxy = proxy;
    }

    @Override
    public Observable<List<TvChannel>> getChannels() {
        // Channels are read from the cache, accepted only when non-empty, and fetched from the
        // proxy otherwise, with proxy results written back to the cache.
        return Observable.create(new HandlerSource<List<TvChannel>>(ChangeNotifier.channelUri()) {
            @Override
            protected List<TvChannel> fromCache() {
                return cache.getChannels();
            }

            @Override
            protected boolean validate(List<TvChannel> tvChannels) {
                return super.validate(tvChannels) && !tvChannels.isEmpty();
            }

            @Override
            protected List<TvChannel> fromProxy() throws IOException {
                return proxy.getChannels();
            }

            @Override
            protected boolean persist(List<TvChannel> tvChannels) {
                cache.persistChannels(tvChannels);
                return true;
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getChannels(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> requestRange) {
        // No cache layer for module data: the cache read yields null and persist reports false, so
        // the data comes from the proxy.
        return Observable.create(new HandlerSource<ModuleDataSource>(ChangeNotifier.channelUri()) {

            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getChannels(moduleDataSourceConfig, requestRange);
            }

            @Override
            protected ModuleDataSource fromCache() {
                // Module data source is not supported in the cache.
                return null;
            }

            @Override
            protected boolean persist(ModuleDataSource data) {
                // Module data source is not supported in the cache.
                return false;
            }
        });
    }

    @Override
    public Observable<List<TvChannel>> getChannelsSortedByNumber() {
        // The number ordering comes from cache.getChannelsSortedByNumber; the proxy fetch and
        // persist are the same as in getChannels.
        return Observable.create(new HandlerSource<List<TvChannel>>(ChangeNotifier.channelUri()) {
            @Override
            protected List<TvChannel> fromCache() {
                return cache.getChannelsSortedByNumber();
            }

            @Override
            protected boolean validate(List<TvChannel> tvChannels) {
                return super.validate(tvChannels) && !tvChannels.isEmpty();
            }

            @Override
            protected List<TvChannel> fromProxy() throws IOException {
                return proxy.getChannels();
            }

            @Override
            protected boolean persist(List<TvChannel> tvChannels) {
                cache.persistChannels(tvChannels);
                return true;
            }
        });
    }

    @Override
    public Completable clearTvCache() {
        // concatWith clears broadcasts only after clearing channels completes; an error in the
        // first action skips the second.
        return Completable.fromAction(cache::clearChannels).concatWith(Completable.fromAction(cache::clearBroadcasts));
    }

    @Override
    public Observable<TvChannel> getChannelById(String channelId) {
        // Listens both to the general channel URI and to the URI for this one channel id; the
        // fetched channel is not written to the cache.
        return Observable.create(new HandlerSource<TvChannel>(ChangeNotifier.channelUri(), ChangeNotifier.channelUri(channelId)) {
            @Override
            protected TvChannel fromCache() {
                return cache.getChannelById(channelId);
            }

            @Override
            protected TvChannel fromProxy() throws IOException {
                return proxy.getChannelById(channelId);
            }

            @Override
            protected boolean persist(TvChannel channel) {
                return false;
            }
        });
    }

    @Override
    public Observable<List<Broadcast>> getBroadcasts(long start, long end) {
        return Observable.create(new HandlerSource<List<Broadcast>>(ChangeNotifier.broadcastUri()) {
            @Override
            protected List<Broadcast> fromCache() {
                // Cached broadcasts for the interval count only when non-empty; otherwise all
                // channels' broadcasts for the interval come from the proxy and are persisted.
                return cache.getBroadcasts(start, end);
            }

            @Override
            protected boolean validate(List<Broadcast> broadcasts) {
                return super.validate(broadcasts) && !broadcasts.isEmpty();
            }

            @Override
            protected List<Broadcast> fromProxy() throws IOException {
                return proxy.getAllIntervalBroadcasts(start, end);
            }

            @Override
            protected boolean persist(List<Broadcast> broadcasts) {
                cache.persistBroadcasts(broadcasts);
                return true;
            }
        });
    }

    @Override
    public Observable<Broadcast> getBroadcast(String channelId, long atTime) {
        return Observable.create(new PassThroughHandlerSource<Broadcast>() {
            @Override
            protected Broadcast fromProxy() throws IOException {
                // A point query with start and end both equal to atTime; get(0) throws
                // IndexOutOfBoundsException when the proxy returns no broadcast.
                return proxy.getChannelIntervalBroadcastDetails(atTime, atTime, channelId).get(0);
            }
        });
    }

    @Override
    public Observable<List<Broadcast>> getBroadcasts(long startTime, long endTime, String... channels) {
        return Observable.create(new PassThroughHandlerSource<List<Broadcast>>() {
            @Override
            protected List<Broadcast> fromProxy() throws IOException {
                // Plain interval broadcasts for the given channels, uncached; getBroadcastsDetails
                // uses the detail variant of the same query.
                return proxy.getChannelIntervalBroadcasts(startTime, endTime, channels);
            }
        });
    }

    @Override
    public Observable<List<Broadcast>> getBroadcastsDetails(long startTime, long endTime, String... channels) {
        return Observable.create(new PassThroughHandlerSource<List<Broadcast>>() {
            @Override
            protected List<Broadcast> fromProxy() throws IOException {
                return proxy.getChannelIntervalBroadcastDetails(startTime, endTime, channels);
            }
        });
    }

    @Override
    public Observable<List<List<Broadcast>>> getEpgBroadcasts(long startTime, long endTime, String... channelIds) {
        // Get visible min and max visibility settings.
        EpgSettings settings = Components.get(EpgSettings.class);
        // The visibility window is computed once, when this method is called, not for each emitted
        // list.
        long epgStart = getEpgStart(settings);
        long epgEnd = getEpgEnd(settings);

        return getBroadcasts(startTime, endTime, channelIds)
                .map(list -> {
                    // Result rows follow the order of channelIds, one list per requested channel.
                    List<List<Broadcast>> data = new ArrayList<>();

                    // Create a broadcast list for each requested channel.
                    Map<String, List<Broadcast>> broadcastsPerChannel = new HashMap<>();
                    for (String channelId : channelIds) {
                        broadcastsPerChannel.put(channelId, new ArrayList<>());
                    }

                    if (list.size() > 0) {
                        // Distribute broadcasts into the channel map.
                        for (Broadcast b : list) {
                            // requireNonNull throws NullPointerException for a broadcast whose
                            // channel id was not among channelIds.
                            Objects.requireNonNull(broadcastsPerChannel.get(b.getChannelId())).add(b);
                        }

                        // Fill data in the requested channel order.
                        for (String channelId : channelIds) {
                            List<Broadcast> tuples = broadcastsPerChannel.get(channelId);
                            if (tuples == null) {
                                tuples = new ArrayList<>();
                            }

                            // Place no broadcast data for channel without programs.
                            if (tuples.size() > 0) {
                                // A channel with broadcasts is sorted by start; a channel without
                                // any gets a single NoData item spanning startTime to endTime.
                                // Example: channels A and B with only A returned gives B the row
                                // [NoData(startTime, endTime)].
                                Collections.sort(tuples, broadcastTimeComparator);
                            } else {
                                tuples.add(createNoData(channelId, startTime, endTime));
                            }

                            data.add(tuples);
                        }

                        // Fill gaps with no data object.
                        data = fillGaps(data, startTime, endTime);
                        for (List<Broadcast> tuples : data) {
                            putLoadingForScroll(tuples, epgStart, epgEnd);
                        }
                    } else {
                        // With no broadcasts at all, every channel gets one NoData item for the
                        // whole interval, padded to the visibility window the same way.
                        Log.i(TAG, "No epg data for the given time frame (" + startTime + " ; " + endTime + ").");

                        for (String channelId : channelIds) {
                            List<Broadcast> tuples = new ArrayList<>();
                            tuples.add(createNoData(channelId, startTime, endTime));
                            putLoadingForScroll(tuples, epgStart, epgEnd);

                            data.add(tuples);
                        }
                    }

                    return data;
                });
    }

    @Override
    public Observable<ModuleDataSource> getBroadcasts(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> requestsRange) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getBroadcasts(moduleDataSourceConfig, requestsRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getCategory(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getCategory(dataSourceConfig, requestsRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getRelatedBroadcasts(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getRelatedBroadcasts(dataSourceConfig, requestsRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> getNowNextBroadcasts(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        // Now-next and now broadcasts use dedicated sources that also schedule their own refresh
        // when a current broadcast ends.
        return Observable.create(new NowNextHandlerSource(cache, proxy, dataSourceConfig, requestsRange));
    }

    @Override
    public Observable<ModuleDataSource> getNowBroadcasts(ModuleDataSourceConfig config, Range<Integer> requestsRange) {
        return Observable.create(new NowBroadcastsHandlerSource(proxy, config, requestsRange));
    }

    @Override
    public Single<CompleteBroadcast> getBroadcastDetails(String broadcastId) {
        // firstOrError turns the first emission into the Single result, or an error if the source
        // completes without one.
        return Observable.create(new PassThroughHandlerSource<CompleteBroadcast>() {
            @Override
            protected CompleteBroadcast fromProxy() throws IOException {
                return proxy.getBroadcastDetails(broadcastId);
            }
        }).firstOrError();
    }

    @Override
    public Observable<ModuleDataSource> getChannelsForCategory(ModuleDataSourceConfig dataSourceConfig) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getChannelsForCategory(dataSourceConfig);
            }
        });
    }

    @Override
    public Single<CompleteTvSeries<? extends Broadcast>> getTvSeries(String tvSeriesId, boolean useFallbackRequest) {
        return Observable.create(new PassThroughHandlerSource<CompleteTvSeries<? extends Broadcast>>() {
            @Override
            protected CompleteTvSeries<? extends Broadcast> fromProxy() throws IOException {
                return proxy.getTvSeries(tvSeriesId, useFallbackRequest);
            }
        }).firstOrError();
    }

    /**
     * Check if the list needs to be extended with loading item to support the scroll around current time.
     *
     * @param list Original list of items fetched from proxy.
     * @param start The start of interval for the expected scroll items.
     * @param end The end of interval for the expected scroll items.
     */
    private static void putLoadingForScroll(List<Broadcast> list, long start, long end) {
        // Requires a non-empty list; both callers pass rows holding at least one item. last is
        // taken before any insertion, so the prepended item does not change it.
        Broadcast first = list.get(0);
        Broadcast last = list.size() > 1 ? list.get(list.size() - 1) : null;

        // If first broadcast starts after visibility start then there is space for scrolling.
        // Add loading before the first broadcast in the list to request the data.
        if (first.getStart() > start) {
            // Example: window start 10:00 and first item starting at 12:00 prepend Loading(10:00,
            // 12:00).
            list.add(0, createLoading(first.getChannelId(), start, first.getStart()));
        }

        // If there is more than one broadcast check the last broadcast.
        // Otherwise check the first if there is scrolling does not work on the same line.
        if (last != null) {
            // The tail is padded from the last item's end to the window end. Example: last ends
            // 20:00 and window end is 21:59:59 append Loading(20:00, 21:59:59).
            if (last.getEnd() < end) {
                list.add(createLoading(last.getChannelId(), last.getEnd(), end));
            }
        } else if (first.getEnd() < end) {
            list.add(createLoading(first.getChannelId(), first.getEnd(), end));
        }
    }

    /**
     * Fill the gaps between broadcasts with no data to prevent filler overlapping broadcasts.
     *
     * @param list A list of channels with their broadcasts.
     * @param start Interval start on which to fill the gap.
     * @param end Interval end on which to fill the gap.
     * @return A list of channels with their broadcasts and fillers on non set intervals.
     */
    private static List<List<Broadcast>> fillGaps(List<List<Broadcast>> list, long start, long end) {
        // An empty input gives an empty result; otherwise each row is rebuilt into a new list.
        List<List<Broadcast>> data = new ArrayList<>();
        if (list.size() > 0) {
            for (List<Broadcast> tuples : list) {
                List<Broadcast> newTuples = new ArrayList<>();
                // i is the index of the last item added to newTuples, -1 while the row is still
                // empty.
                int i = -1;
                Broadcast b = null;

                for (int j = 0; j < tuples.size(); j++) {
                    b = tuples.get(j);

                    // Handle gap at the beginning of interval.
                    if (i == -1) {
                        // A leading gap gets NoData from the interval start to the first broadcast
                        // start; a broadcast starting at or before start gets nothing.
                        if (b.getStart() > start) {
                            newTuples.add(++i, createNoData(b.getChannelId(), start, b.getStart()));
                        }
                    } else {
                        // newTuples.get(i) is always the previously added broadcast, since any
                        // filler is inserted before it.
                        Broadcast previous = newTuples.get(i);
                        // Handle gap for not set intervals.
                        if (previous.getEnd() < b.getStart()) {
                            newTuples.add(++i, createNoData(b.getChannelId(), previous.getEnd(), b.getStart()));
                        }
                    }

                    newTuples.add(++i, b);
                }

                // Handle gap at the end of interval.
                if (b != null && b.getEnd() < end) {
                    newTuples.add(++i, createNoData(b.getChannelId(), b.getEnd(), end));
                }

                data.add(newTuples);
            }
        }

        return data;
    }

    /**
     * Add loading data source object for the visible range of the channel.
     */
    private static Broadcast createLoading(String channelId, long start, long end) {
        // Only builds the item; the caller decides where it goes in the row.
        return new LoadingBroadcast(channelId, start, end);
    }

    /**
     * Add no data data source object for the visible range of the channel.
     */
    private static Broadcast createNoData(String channelId, long start, long end) {
        return new NoDataBroadcast(channelId, start, end);
    }

    /**
     * Get the start visible epg date for the visibility duration.
     */
    private static long getEpgStart(EpgSettings config) {
        Calendar now = Calendar.getInstance();
        // Past visibility is subtracted from the current time in milliseconds, then the minutes
        // are floored to the half hour.
        now.setTimeInMillis(now.getTime().getTime() - config.getPastVisibility());
        // Example: 14:47:12 with two hours of past visibility gives 12:47:12, which becomes
        // 12:30:00.000.
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) < 30 ? 0 : 30);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime().getTime();
    }

    /**
     * Get the end visible epg date for the visibility duration.
     */
    private static long getEpgEnd(EpgSettings config) {
        Calendar now = Calendar.getInstance();
        // Future visibility is added in milliseconds, then the time is moved to the last minute of
        // its half hour.
        now.setTimeInMillis(now.getTime().getTime() + config.getFutureVisibility());
        // Example: 14:47 plus three hours gives 17:47, which becomes 17:59:59 with the millisecond
        // field set to 59.
        now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) >= 30 ? 59 : 29);
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 59);
        return now.getTime().getTime();
    }

}
