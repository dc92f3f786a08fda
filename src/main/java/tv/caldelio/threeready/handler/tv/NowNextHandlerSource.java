/*
 * Supplies a module data source of now/next pairs for the broadcast change URI. The cache path
 * joins each current broadcast with the first upcoming broadcast of the same channel, while the
 * proxy path takes ready-made data from the proxy. Loading data arms a one-shot timer on the io
 * scheduler that calls emitChange 5 seconds after the earliest future end among the current
 * broadcasts. The previous timer handle is disposed before a new one is stored, the timer is not
 * armed once the source is disposed, and onDispose cancels it. Nothing loaded is ever persisted.
 */
package tv.caldelio.threeready.handler.tv;

import android.util.Range;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.DefaultDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.tv.TvCache;
import tv.caldelio.threeready.api.tv.TvProxy;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.NowNext;

/**
 * Handle the uses case for currently watched broadcast. Include both current and future broadcasts for its channels.
 *
 */
public class NowNextHandlerSource extends HandlerSource<ModuleDataSource> {
    private static final String TAG = "tv.caldelio.threeready.handler.tv.NowNextHandlerSource";

    /**
     * Source of the cached now and next broadcast lists used by fromCache.
     */
    private final TvCache cache;
    private final TvProxy proxy;
    private final Range<Integer> requestsRange;
    private final ModuleDataSourceConfig dataSourceConfig;
    /**
     * Handle of the pending refresh timer, replaced on each scheduling and released in onDispose;
     * null until the first schedule.
     */
    private Disposable rescheduleDisposable;

    public NowNextHandlerSource(TvCache cache, TvProxy proxy, ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestsRange) {
        super(ChangeNotifier.broadcastUri());

        this.requestsRange = requestsRange;
        this.cache = cache;
        this.proxy = proxy;
        this.dataSourceConfig = dataSourceConfig;
    }

    @Override
    protected ModuleDataSource fromCache() {
        // Both lists are read separately and joined by channel id in buildNowNext, which also arms
        // the refresh timer as a side effect.
        List<Broadcast> now = cache.getNowBroadcasts();
        List<Broadcast> next = cache.getNextBroadcasts();

        List<NowNext> nowNext = buildNowNext(now, next);
        return new DefaultDataSource<>(nowNext, requestsRange);
    }

    /**
     * Combine the broadcasts from cache into now and next objects.
     *
     * @param now Current broadcasts list.
     * @param next Overlapping future broadcasts.
     * @return Combined list with now and next broadcasts.
     */
    private List<NowNext> buildNowNext(List<Broadcast> now, List<Broadcast> next) {
        // Keeps only the first next broadcast seen per channel, in list order; later entries for
        // the same channel are ignored.
        Map<String, Broadcast> nextBroadcasts = new HashMap<>();
        for (Broadcast broadcast : next) {
            if (!nextBroadcasts.containsKey(broadcast.getChannelId())) {
                nextBroadcasts.put(broadcast.getChannelId(), broadcast);
            }
        }

        List<NowNext> nowNext = new ArrayList<>();
        // One NowNext per current broadcast, so a channel with two current entries yields two
        // items; a channel with no next entry gets a null next.
        for (Broadcast broadcast : now) {
            String channelId = broadcast.getChannelId();
            nowNext.add(new NowNext(broadcast, nextBroadcasts.get(channelId)));
        }

        // An empty join arms no timer here, unlike fromProxy, which always calls
        // scheduleEmitChanges.
        if (!nowNext.isEmpty()) {
            scheduleEmitChanges(nowNext);
        }

        return nowNext;
    }

    /**
     * Triggers the an update once the current broadcast ended.
     *
     * @param list List of now next items to verify if their end time is in the future.
     */
    private void scheduleEmitChanges(List<NowNext> list) {
        long nextEndTime = Long.MAX_VALUE;
        for (NowNext nn : list) {
            // Only current broadcasts still running count. Example: ends at 12:00 and 12:30 with
            // the clock at 11:59 pick 12:00.
            if (nn.getNow() != null && nn.getNow().getEnd() > System.currentTimeMillis() && nn.getNow().getEnd() < nextEndTime) {
                nextEndTime = nn.getNow().getEnd();
            }
        }
        // The 5 second margin lets the refresh land after the end has passed. Example: end
        // 12:00:00, clock 11:59:00 gives 60 000 + 5 000 = 65 000 ms.
        long delay = nextEndTime - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        if (delay > 0 && !isDisposed()) {
            Log.d(TAG, "Reschedule now next update after " + TimeUnit.MILLISECONDS.toSeconds(delay) + " sec.");

            // The old timer is released first so an earlier, now stale end time cannot also fire.
            RxUtils.disposeSafely(rescheduleDisposable);
            rescheduleDisposable = Schedulers.io().scheduleDirect(this::emitChange, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // Runs after the base disposal so that isDisposed already holds and no new timer can be
        // armed in between.
        RxUtils.disposeSafely(rescheduleDisposable);
        Log.d(TAG, "Disposed");
    }

    @Override
    protected boolean persist(ModuleDataSource moduleDataSource) {
        return false;
    }

    @Override
    protected boolean validate(ModuleDataSource moduleDataSource) {
        // A result with no items fails validation even when the base checks pass.
        return super.validate(moduleDataSource) && !moduleDataSource.getItems().isEmpty();
    }

    @Override
    protected ModuleDataSource fromProxy() throws IOException {
        // The proxy result is returned as is; only its items are inspected to arm the refresh
        // timer.
        ModuleDataSource data = proxy.getNowNextBroadcasts(dataSourceConfig, requestsRange);
        scheduleEmitChanges(data.getItems());
        return data;
    }

}
