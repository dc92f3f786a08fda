package tv.caldelio.threeready.api.tv;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * Handler to control TV actions.
 *
 */
public interface TvHandler extends Component {

    /**
     * Method to load the list of EPG broadcasts for the given time interval.
     *
     * @param channels Optional list of channels from which the channel should be returned.
     * @return List of Epg Broadcasts.
     */
    Observable<List<List<Broadcast>>> getEpgBroadcasts(
            long startTime,
            long endTime,
            String... channels
    );

    /**
     * Get a list of all visible potentially impacted broadcasts from within given time range.
     * The returned broadcasts are not filtered by parental rating.
     *
     * @param startTime Start time of the requested interval.
     * @param endTime End time of the requested interval.
     * @param channels Requested channels. Note if null then broadcasts for all the channel whose broadcast were in cache stored.
     * @return The list of broadcasts that are affected by the provided list of channels in the same period of time.
     */
    Observable<List<Broadcast>> getBroadcasts(
            long startTime,
            long endTime,
            String... channels
    );

    /**
     * Get all broadcasts of all channels within the given time range.
     *
     * @param start Start time of the requested interval.
     * @param end End time of the requested interval.
     * @return The list of broadcasts in the requested period of time.
     */
    Observable<List<Broadcast>> getBroadcasts(long start, long end);

    /**
     * Get the items of a category.
     *
     * @param paging The paging index for the items.
     * @return Data source with the category items.
     */
    Observable<ModuleDataSource> getCategory(ModuleDataSourceConfig dataSource, Range<Integer> paging);

    /**
     * Get all possible impacted broadcasts for the specified channels.
     * The returned broadcasts are not filtered by parental rating.
     *
     * @param startTime Start time of the requested interval.
     * @param endTime End time of the requested interval.
     * @param channels Requested channels. Note if null then broadcasts for all the channel whose broadcast were in cache stored.
     * @return The list of broadcasts that are affected by the requested channel in the requested period of time
     */
    Observable<List<Broadcast>> getBroadcastsDetails(
            long startTime,
            long endTime,
            String... channels
    );

    /**
     * Find a channel in the system.
     *
     * @param channelId The id of the channel to be found.
     * @return The channel object.
     */
    Observable<TvChannel> getChannelById(String channelId);

    /**
     * Get complete broadcast details.
     *
     * @param broadcastId The requested broadcast id.
     * @return Single that will provide the retrieved complete broadcast.
     */
    Single<CompleteBroadcast> getBroadcastDetails(String broadcastId);

    /**
     * Get all existing TV channels.
     *
     * @return Observable with All TV channels of the system
     */
    Observable<List<TvChannel>> getChannels();

    /**
     * Get the recommended tv channels.
     *
     * @param indexRange The paging index for the channel search.
     */
    Observable<ModuleDataSource> getChannels(ModuleDataSourceConfig dataSource, Range<Integer> indexRange);

    /**
     * Find tv channels under specific tv category.
     *
     * @param dataSource The source configuration used to find the channels on category.
     * @return The list of tv channels for the category.
     */
    Observable<ModuleDataSource> getChannelsForCategory(ModuleDataSourceConfig dataSource);

    /**
     * Get ordered list of all available TV channels in the system.
     *
     * @return List of all TV channels
     */
    Observable<List<TvChannel>> getChannelsSortedByNumber();

    /**
     * Get the now broadcast for each available channel.
     *
     * @return List of now broadcasts for all available channels.
     */
    Observable<ModuleDataSource> getNowBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging);

    /**
     * Get the recommended broadcasts.
     *
     * @param paging The paging index for the broadcasts.
     * @return List of broadcasts.
     */
    Observable<ModuleDataSource> getBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging);

    /**
     * Get the current and the next available broadcasts of each channel.
     *
     * @return List of the current and next broadcasts.
     */
    Observable<ModuleDataSource> getNowNextBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging);

    /**
     * Method to query the related broadcast object for a given id.
     * This will query other broadcasts matched by a query the backoffice defined.
     *
     * @param paging Relative ordered paging index of the collection items to retrieve.
     * @return Observable containing the related items.
     */
    Observable<ModuleDataSource> getRelatedBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging);

    /**
     * Get the details of a tv series.
     *
     * @param seriesId The id of the series to be found.
     * @return The list of series seasons with episodes.
     */
    Single<CompleteTvSeries<? extends Broadcast>> getTvSeries(String seriesId, boolean upcoming);

    /**
     * Clear the tv related data from cache
     */
    Completable clearTvCache();

    /**
     * Find a broadcast for a channel in the system.
     *
     * @param channelId Id of the channel to get the broadcast for.
     * @param timestamp The time at which the broadcast is running.
     * @return The broadcast.
     */
    Observable<Broadcast> getBroadcast(String channelId, long timestamp);
}
