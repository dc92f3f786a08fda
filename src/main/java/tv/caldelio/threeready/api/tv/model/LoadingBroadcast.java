package tv.caldelio.threeready.api.tv.model;

/**
 * Empty broadcast used while the broadcasts are loading.
 */
public class LoadingBroadcast extends NoDataBroadcast {

    public LoadingBroadcast(String channelId, long start, long end) {
        super(channelId, start, end);
    }
}
