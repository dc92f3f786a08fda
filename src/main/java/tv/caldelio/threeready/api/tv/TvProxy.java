package tv.caldelio.threeready.api.tv;

import android.util.Range;

import java.io.IOException;
import java.util.List;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * Blocking backend calls for channels, broadcasts and series; each may throw IOException on
 * network or server failure.
 */
public interface TvProxy {
    /**
     * Get the details for a series.
     * If the requested include details then the list season events and their details are provided.
     *
     * @param seriesId The id of the series for which the details are requested.
     * @param includeDetails True to also receive the seasons and their details.
     * @return The loaded series information.
     */
    CompleteTvSeries<? extends Broadcast> getTvSeries(String seriesId, boolean includeDetails) throws IOException;

    /**
     * Get channels.
     */
    List<TvChannel> getChannels() throws IOException;

    /**
     * Get the channels for the recommendation page.
     * @param dataSource The recommendation configuration.
     * @param indexRange The range of elements to query.
     * @return The channels for the request recommendation configuration.
     */
    ModuleDataSource getChannels(ModuleDataSourceConfig dataSource, Range<Integer> indexRange) throws IOException;

    /**
     * Find tv channels under specific tv category.
     *
     * @param dataSource The source configuration used to find the channels on category.
     * @return The list of tv channels for the category.
     */
    ModuleDataSource<TvChannel> getChannelsForCategory(ModuleDataSourceConfig dataSource) throws IOException;

    /**
     * Get the currently running broadcast of a channel.
     */
    Broadcast getNowBroadcast(String channelId) throws IOException;

    /**
     * Find a tv channel by ID.
     */
    TvChannel getChannelById(String ottKey) throws IOException;

    /**
     * Get broadcast events happening between two timestamps.
     *
     * @param timeFrom The start timestamp.(Exclusive)
     * @param timeTo The end timestamp. (Exclusive)
     *
     * @return List of broadcasts between the two interval for all channels.
     */
    List<Broadcast> getAllIntervalBroadcasts(long timeFrom, long timeTo) throws IOException;

    /**
     * Get broadcast events for some channels happening between two timestamps.
     *
     * @param timeFrom The start timestamp.(Exclusive)
     * @param timeTo The end timestamp. (Exclusive)
     * @param channelIds Optional channel id to further restrict the broadcast query.
     *
     * @return List of broadcasts between the two interval for the requested channels.
     */
    List<Broadcast> getChannelIntervalBroadcasts(long timeFrom, long timeTo, String... channelIds) throws IOException;

    /**
     * Get broadcast events for some channels happening between two timestamps.
     *
     * @param timeFrom The start timestamp.(Exclusive)
     * @param timeTo The end timestamp. (Exclusive)
     * @param channelIds Optional channel id to further restrict the broadcast query.
     *
     * @return List of broadcasts between the two interval for the requested channels.
     */
    List<Broadcast> getChannelIntervalBroadcastDetails(long timeFrom, long timeTo, String... channelIds) throws IOException;

    /**
     * Method to query the now and next broadcasts for specific channels.
     * This can be used to check which broadcasts are options for recommendation.
     *
     * @param dataSource Data source configuration. Defining which filter is required.
     * @param paging Paging index of the query.
     * @return Broadcasts which are currently on the given channels and the next one.
     */
    ModuleDataSource getNowNextBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging) throws IOException;

    /**
     * Method to query the recommended broadcasts.
     * This will query other broadcasts matched by a query the backoffice defined.
     *
     * @param dataSource Data source configuration. Defining which filter is required.
     * @param paging Paging index of the query.
     * @return Broadcasts which matches the defined filter for the requested paging.
     */
    ModuleDataSource getBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging) throws IOException;

    /**
     * Method to query the related broadcast object for a given id.
     * This will query other broadcasts matched by a query the backoffice defined.
     *
     * @param dataSource Data source configuration. Defining which filter is required.
     * @param paging Paging index of the query.
     * @return Related broadcasts which matches the defined filter for the requested paging.
     */
    ModuleDataSource getRelatedBroadcasts(ModuleDataSourceConfig dataSource, Range<Integer> paging) throws IOException;

    /**
     * Method to query the category data source by defined category configuration.
     */
    ModuleDataSource getCategory(ModuleDataSourceConfig dataSource, Range<Integer> indexRange) throws IOException;

    /**
     * Method provides the extra details of a broadcast.
     *
     * @param broadcastId Id of the broadcast to query the details for.
     * @return More descriptive fields for a specific broadcast object.
     */
    CompleteBroadcast getBroadcastDetails(String broadcastId) throws IOException;
}
