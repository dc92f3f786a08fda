package tv.caldelio.threeready.handler.tv;

import android.util.Range;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.DetailParam;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.DefaultDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.tv.TvProxy;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * Handle the uses case for currently watched broadcast. Include both current and future broadcasts for its channels.
 */
public class NowBroadcastsHandlerSource extends HandlerSource<ModuleDataSource> {
    /**
     * Log tag is the fully qualified class name, so log filters can match on the package.
     */
    private static final String TAG = "tv.caldelio.threeready.handler.tv.NowBroadcastsHandlerSource";

    private final Range<Integer> requestsRange;
    private List<String> miniEpgChannels;

    private final TvProxy proxy;
    private final ModuleDataSourceConfig dataSourceConfig;
    private Disposable rescheduleDisposable;

    public NowBroadcastsHandlerSource(TvProxy proxy, ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        super(ChangeNotifier.broadcastUri());

        this.requestsRange = requestsRange;
        this.proxy = proxy;
        this.dataSourceConfig = dataSourceConfig;
    }

    @Override
    protected ModuleDataSource fromCache() {
        return null; // Always get current broadcasts from proxy.
    }

    /**
     * Triggers the an update once the current broadcast ended.
     *
     * @param list List of broadcasts which is used to determine the event which finishes on first.
     */
    private void scheduleEmitChanges(List<Broadcast> list) {
        // Long.MAX_VALUE marks "no future end found"; the delay computed from it is then huge and
        // positive, not skipped.
        long nextEndTime = Long.MAX_VALUE;
        for (Broadcast broadcast : list) {
            // Only broadcasts that have not ended yet count, so a stale item cannot produce a
            // negative or immediate reschedule.
            if (broadcast.getEnd() > System.currentTimeMillis() && broadcast.getEnd() < nextEndTime) {
                nextEndTime = broadcast.getEnd();
            }
        }

        // Five seconds past the earliest end gives the backend time to switch to the following
        // broadcast before refetching. Example: end at now + 60000 ms gives a delay of 65000 ms.
        long delay = nextEndTime - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        // A disposed source must not schedule more work; the check also skips a non-positive
        // delay.
        if (delay > 0 && !isDisposed()) {
            Log.d(TAG, "Reschedule now broadcasts update after " + TimeUnit.MILLISECONDS.toSeconds(delay) + " sec.");
            // Only one pending reschedule is kept; the previous timer is cancelled before the new
            // one replaces it.
            RxUtils.disposeSafely(rescheduleDisposable);
            rescheduleDisposable = Schedulers.io().scheduleDirect(this::emitChange, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // Cancels the pending timer so emitChange is not called after disposal.
        RxUtils.disposeSafely(rescheduleDisposable);
        Log.d(TAG, "Disposed");
    }

    @Override
    protected boolean persist(ModuleDataSource moduleDataSource) {
        return false; // Nothing to persist
    }

    @Override
    protected boolean validate(ModuleDataSource moduleDataSource) {
        // An empty result is treated as invalid, so an empty list is not delivered as valid data.
        return super.validate(moduleDataSource) && !moduleDataSource.getItems().isEmpty();
    }

    @Override
    protected ModuleDataSource fromProxy() throws IOException {
        // Assumes the config carries a DetailParam whose item is a Broadcast; any other item type
        // fails with a ClassCastException.
        Broadcast currentBroadcast = (Broadcast) dataSourceConfig.getParam(DetailParam.class).getItem();
        String selectedChannelId = currentBroadcast.getChannelId();

        // The channel selection is built once per source and reused on every refresh, so later
        // channel list changes are not picked up.
        if (miniEpgChannels == null) {
            miniEpgChannels = new ArrayList<>();
            List<TvChannel> list = proxy.getChannels();
            boolean highlightedFound = false;

            // Channel order from the proxy decides which channels follow the watched one.
            for (TvChannel tvChannel : list) {
                // Check the existence of the currently watched channel.
                if (selectedChannelId.equals(tvChannel.getId())) {
                    highlightedFound = true;
                    continue;
                }

                // Get the next channels relative to the currently watched channel.
                if (highlightedFound && miniEpgChannels.size() < requestsRange.getUpper()) {
                    miniEpgChannels.add(tvChannel.getId());
                }
            }

            // If there are not enough channels, complete the mini epg with the channels before the currently watched channel.
            if (list.size() > requestsRange.getUpper() && miniEpgChannels.size() < requestsRange.getUpper()) {
                for (TvChannel tvChannel : list) {
                    if (selectedChannelId.equals(tvChannel.getId())) {
                        continue;
                    }

                    // The second pass may re-add ids already collected after the watched channel,
                    // but the size cap stops it before that happens whenever the list is long
                    // enough.
                    if (miniEpgChannels.size() < requestsRange.getUpper()) {
                        miniEpgChannels.add(tvChannel.getId());
                    }
                }
            }
        }

        // Query the broadcasts for the required channels.
        long now = System.currentTimeMillis();
        // A zero-length interval at now asks only for the broadcasts airing at this instant.
        List<Broadcast> broadcasts = proxy.getChannelIntervalBroadcastDetails(now, now, miniEpgChannels.toArray(new String[0]));

        // If there is at least one broadcast found.
        if (!broadcasts.isEmpty()) {
            // Schedule emit changes once the new broadcast is available.
            scheduleEmitChanges(broadcasts);
        }
        // The range is passed on so the data source knows which slice was requested.
        return new DefaultDataSource<>(broadcasts, requestsRange);
    }
}
