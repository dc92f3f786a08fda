/*
 * Loads each page module's data source through the resolver and hands it to a callback that is
 * held only weakly. Each module config gets one holder, and the holder keeps one observer per
 * requested range. loadModuleDataSource records the adapter and skips ranges that an existing
 * observer already covers; otherwise it subscribes a new observer on the io scheduler and delivers
 * results on the main thread. The observer stores each emission in the holder and notifies the
 * callback. The loader observes the activity lifecycle: pause disposes subscriptions, resume
 * resubscribes the stored ranges, and destroy drops the callback and both maps.
 */
package tv.caldelio.threeready.ui.modular;

import android.util.Range;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.exception.WarningException;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.modular.ModuleDataSourceResolver;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.repeater.RepeaterModulePresenter;

public class DataSourceLoader implements LifecycleObserver {

    private final String TAG = LogExtensionsKt.getTAG(this);

    /**
     * Placeholder each new holder starts with, so a callback fired on error before any result
     * receives an empty title, no items, a count of 0 and a null range.
     */
    protected static ModuleDataSource EMPTY_DATA_SOURCE = new ModuleDataSource() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public List getItems() {
            return Collections.emptyList();
        }

        @Override
        public Range<Integer> getRequestRange() {
            return null;
        }

        @Override
        public int getTotalItemsCount() {
            return 0;
        }
    };

    private final ModuleDataSourceResolver dataSourceHandler = Components.get(ModuleDataSourceResolver.class);
    /**
     * Keyed by ModuleConfig in a HashMap, so whether two configs share a holder depends on
     * ModuleConfig's equals and hashCode.
     */
    protected final Map<ModuleConfig, DataSourceHolder> moduleDataSourceHolderMap = new HashMap<>();
    private final Map<ModuleConfig, Object> moduleAdapterMap = new HashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Weak, so the loader does not keep the callback alive; onDataSourceLoaded checks get() before
     * calling it.
     */
    private WeakReference<DataSourceCallback> callback;

    public DataSourceLoader(DataSourceCallback callback) {
        this.callback = new WeakReference<>(callback);

        // Registers with the activity Navigator returns at construction time, so the lifecycle
        // handlers below fire for that activity only.
        Components.get(Navigator.class).getActivity().getLifecycle().addObserver(this);
    }

    /**
     * Reload the data source for the given module configuration.
     *
     * @param moduleConfig The module for which the data should be reloaded. A subscription must
     *                     be in place. Only the already requested ranges are subscribed again.
     */
    public void reloadModuleDataSource(ModuleConfig moduleConfig) {
        Log.i(TAG, "Subscribe to data source : " + moduleConfig.getTitle());

        // Precondition: a holder must already exist for this config, created by
        // loadModuleDataSource; get returns null otherwise and the loop dereferences it.
        DataSourceHolder dataSourceHolder = moduleDataSourceHolderMap.get(moduleConfig);

        // Iterate over a snapshot of the current subscribers
        for (DataSourceObserver observer : dataSourceHolder.observers) {
            // Remove the previously existing observer
            dataSourceHolder.observers.remove(observer);

            // Keeps the old observer's range, so a holder with observers for [0,9] and [10,19]
            // gets two fresh requests for exactly those ranges. The copy-on-write list iterates a
            // snapshot, so the new observers added here are not visited again.
            Range<Integer> requestRange = observer.requestRange;

            DataSourceObserver dataSourceObserver = new DataSourceObserver(moduleConfig, requestRange);
            dataSourceHolder.observers.add(dataSourceObserver);

            dataSourceHandler.resolve(moduleConfig, requestRange)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dataSourceObserver);
        }
    }

    /**
     * Load the data source for the given module.
     * If the data source was already requested, the subscription won't happen twice.
     *
     * @param moduleConfig         The module whose data source wants to be requested.
     * @param moduleRequestedRange The currently requested data source and page range.
     * @param adapter              The adapter for the module.
     */
    public void loadModuleDataSource(final ModuleConfig moduleConfig,
                                     Range<Integer> moduleRequestedRange,
                                     Object adapter) {
        // Stored even when the request turns out to be already covered, so getAdapter returns this
        // adapter either way.
        moduleAdapterMap.put(moduleConfig, adapter);

        //region Get or create data source holder
        DataSourceHolder dataSourceHolder = moduleDataSourceHolderMap.get(moduleConfig);
        if (dataSourceHolder == null) {
            dataSourceHolder = new DataSourceHolder(moduleConfig);
            moduleDataSourceHolderMap.put(moduleConfig, dataSourceHolder);
        }
        //endregion

        for (DataSourceObserver observer : dataSourceHolder.observers) {
            // An observer with a null range never counts as covering a request.
            if (observer.requestRange == null) {
                continue;
            }

            // Try to reuse the current subscription
            if (observer.requestRange.contains(moduleRequestedRange)) {
                // Reached when an existing range wholly contains the request: [0,19] covers
                // [5,10]. A request for [15,25] is not covered and gets a new subscription for all
                // of [15,25], overlapping the old one.
                Log.i(TAG, "Already subscribed to data source : " + moduleConfig.getTitle() + " with range" + moduleRequestedRange);
                return;
            }
        }

        Log.i(TAG, "Subscribe to data source : " + moduleConfig.getTitle() + " with range" + moduleRequestedRange);

        // In case no subscribers with the requested range subscribe to the data source
        final DataSourceObserver dataSourceObserver = new DataSourceObserver(moduleConfig, moduleRequestedRange);
        // Added before subscribing, so a repeat call for the same range while the request is in
        // flight returns early.
        dataSourceHolder.observers.add(dataSourceObserver);

        // Request data source for module
        dataSourceHandler.resolve(moduleConfig, moduleRequestedRange)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSourceObserver);
    }

    /**
     * Passes the holder's current source, which is EMPTY_DATA_SOURCE until a result arrives.
     */
    protected void onDataSourceLoaded(DataSourceHolder dataSourceHolder) {
        if (callback.get() != null) {
            callback.get().onDataSourceLoaded(dataSourceHolder.moduleConfig, dataSourceHolder.dataSource);
        }
    }

    /**
     * Activity resumed. Reload module data source
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActivityResume() {
        // Tests the adapter map while the loop walks the holder map; with no adapter recorded,
        // nothing has been loaded, so there is nothing to resubscribe.
        if (moduleAdapterMap.isEmpty()) {
            return;
        }

        for (ModuleConfig moduleConfig : moduleDataSourceHolderMap.keySet()){
            // Repeated module configs are not resubscribed on resume.
            if(moduleConfig instanceof RepeaterModulePresenter.RepeatedModuleConfig) {
                continue;
            }

            reloadModuleDataSource(moduleConfig);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onActivityPause() {
        // Disposes the subscriptions but keeps the holders and their observers, so resume can
        // resubscribe the same ranges.
        disposables.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActivityDestroy() {
        callback = null;
        moduleDataSourceHolderMap.clear();
        moduleAdapterMap.clear();
    }

    /**
     * Unlike pause, also forgets holders and adapters, so the next load for a module subscribes
     * from scratch.
     */
    public void unsubscribe() {
        disposables.clear();
        moduleDataSourceHolderMap.clear();
        moduleAdapterMap.clear();
    }

    /**
     * Creates an ArrayObjectAdapter lazily when none is stored. The cast is unchecked, so the
     * caller's type must match the stored adapter.
     */
    public <TAdapter> TAdapter getAdapter(ModuleConfig moduleConfig) {
        Object adapter = moduleAdapterMap.get(moduleConfig);
        if (adapter == null) {
            adapter = new ArrayObjectAdapter();
            moduleAdapterMap.put(moduleConfig, adapter);
        }

        return (TAdapter) adapter;
    }

    /**
     * Observers still running for this config find no holder in onNext and drop their result.
     */
    public void removeModuleDataSourceHolder(ModuleConfig moduleConfig) {
        moduleDataSourceHolderMap.remove(moduleConfig);
    }

    private class DataSourceHolder {
        /**
         * Copy-on-write so that loadModuleDataSource and reloadModuleDataSource can iterate the
         * list while reloadModuleDataSource adds and removes entries.
         */
        protected CopyOnWriteArrayList<DataSourceObserver> observers = new CopyOnWriteArrayList<>();
        protected ModuleConfig moduleConfig;
        protected ModuleDataSource dataSource;

        protected DataSourceHolder(ModuleConfig moduleConfig) {
            this.moduleConfig = moduleConfig;
            this.dataSource = EMPTY_DATA_SOURCE;
        }
    }

    /**
     * Implementation of an observer which holds the module and the currently requested data source range.
     */
    private class DataSourceObserver implements Observer<ModuleDataSource> {
        private ModuleConfig moduleConfig;
        protected Range<Integer> requestRange;

        DataSourceObserver(ModuleConfig moduleConfig, Range<Integer> requestRange) {
            this.moduleConfig = moduleConfig;
            this.requestRange = requestRange;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Collected so that pause and unsubscribe can dispose every subscription at once.
            disposables.add(d);
        }

        @Override
        public void onNext(ModuleDataSource dataSource) {
            Log.i(TAG, "Data source loaded. " + moduleConfig.getTitle());

            // The holder is looked up rather than referenced, so a result arriving after the
            // holder is removed or the maps are cleared is dropped.
            DataSourceHolder dataSourceHolder = moduleDataSourceHolderMap.get(moduleConfig);

            if (dataSourceHolder == null) {
                Log.i(TAG, "dataSourceHolder is null");
                return;
            }

            // Each emission overwrites the source, whichever range it came from, so the last
            // result delivered wins.
            dataSourceHolder.dataSource = dataSource;
            onDataSourceLoaded(dataSourceHolder);
        }

        @Override
        public void onError(Throwable throwable) {
            // WarningException is logged as a warning; any other failure is logged as an error.
            if (throwable instanceof WarningException) {
                Log.w(TAG, "Could not load data source. " + moduleConfig, throwable);
            } else {
                Log.e(TAG, "Could not load data source. " + moduleConfig, throwable);
            }

            DataSourceHolder dataSourceHolder = moduleDataSourceHolderMap.get(moduleConfig);

            if (dataSourceHolder == null) {
                return;
            }

            // Still notifies the callback, passing the holder's previous source, so a failed load
            // is reported like a load with unchanged data.
            onDataSourceLoaded(dataSourceHolder);
        }

        /**
         * Completion does nothing; the observer stays in the holder, so its range keeps counting
         * as covered.
         */
        @Override
        public void onComplete() {
        }
    }

    /**
     * Called on the main thread, since each subscription observes on
     * AndroidSchedulers.mainThread().
     */
    public interface DataSourceCallback {
        void onDataSourceLoaded(ModuleConfig moduleConfig, ModuleDataSource moduleDataSource);
    }
}
