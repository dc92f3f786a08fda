package tv.caldelio.threeready.api.tv;

import java.util.Collection;
import java.util.List;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * Interface for handling TV cache.
 *
 */
public interface TvCache {

    /**
     * Get all the tv channels.
     */
    List<TvChannel> getChannels();

    /**
     * Get ordered tv channels by number.
     */
    List<TvChannel> getChannelsSortedByNumber();

    /**
     * Get tv channel by the channel id.
     */
    TvChannel getChannelById(String id);

    /**
     * Get now broadcasts for all available channels.
     */
    List<Broadcast> getNowBroadcasts();

    /**
     * Get next broadcasts for all available channels.
     * @return Next broadcast for all available channels.
     */
    List<Broadcast> getNextBroadcasts();

    /**
     * Method to query broadcast with a given offset after the given time.
     * @param timeFrom Offset to query broadcasts from.
     * @param timeTo Offset inclusive where to stop the broadcast query.
     * @param channels Optional channel id to further restrict the broadcast query.
     * @return List of broadcasts sorted by their start time for each channel.
     */
    List<Broadcast> getChannelIntervalBroadcasts(long timeFrom, long timeTo, String... channels);

    /**
     * Method to query for broadcast with a given time interval.
     * @param timeFrom Start of the broadcast interval.
     * @param timeTo End of the broadcast interval. (inclusive)
     * @return List of broadcast which is in at least partial interval of the given query interval.
     */
    List<Broadcast> getBroadcasts(long timeFrom, long timeTo);

    /**
     * Get current broadcast for a channel.
     *
     * @param channelId Id of the channel to get the broadcast for.
     */
    Broadcast getBroadcast(String channelId, long timestamp);

    /**
     * Save a list of tv channels into the cache.
     */
    void persistChannels(Collection<? extends TvChannel> channels);

    /**
     * Save a list of broadcasts into the cache.
     */
    void persistBroadcasts(Collection<? extends Broadcast> epgEntities);

    /**
     * Clear the broadcasts table from the cache.
     */
    void clearBroadcasts();

    /**
     * Clear the channel table from the cache.
     */
    void clearChannels();
}
