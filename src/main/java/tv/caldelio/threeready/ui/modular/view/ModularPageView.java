/*
 * Shows a page as a vertical RecyclerView of modules. Each ModuleConfig is drawn by a presenter
 * from ModulePresenterSelector, and all of them share one DataSourceLoader. displayPage asks each
 * module's presenter for its first page. Every result comes back through loaderCallback, which
 * inserts or refreshes the module in the adapter in page order, removes modules with too few
 * items, and reports loading, loaded, empty or refresh states to ContentListeners. Every handled
 * data source is also emitted on dataLoadedSubject. External ScrollListeners can take over
 * vertical scrolling, and touch events go first to a subject, then to module presenters, then to
 * the RecyclerView.
 */
package tv.caldelio.threeready.ui.modular.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.modular.model.MessageModuleDataSource;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.ui.generic.KpiMeasurements;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.listener.ContentListener;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenterSelector;

/**
 * View which contains the modular page data.
 */
public class ModularPageView extends RecyclerView {

    private final String TAG = LogExtensionsKt.getTAG(this);

    protected PageConfig pageConfig;
    /**
     * Emits each data source after loaderCallback handles it, on both the displayed path and the
     * no-data path. Message data sources whose message is 1 or 2 on a non-stripe module are not
     * emitted.
     */
    protected final PublishSubject<ModuleDataSource> dataLoadedSubject = PublishSubject.create();

    /**
     * Number of modules with a presenter in the current load round. It is decremented once per
     * no-data result, and the empty-page notice fires when it drops below 1 while the adapter is
     * empty.
     */
    protected int totalStripes;
    /**
     * When true, newly loaded modules are not inserted, but modules already in the adapter are
     * still refreshed. displayPage resets it to false.
     */
    protected boolean keepClear = false;

    protected final ClassPresenterSelector presenterSelector;
    private final List<ContentListener> contentListenerList = new ArrayList<>();
    private final Subject<MotionEvent> touchEvent = PublishSubject.create();

    protected final DataSourceLoader dataSourceLoader;
    protected final ArrayObjectAdapter adapter;
    /**
     * Consulted by the layout manager on every vertical scroll. When the list is empty, default
     * scrolling is used.
     */
    protected List<ScrollListener> scrollListeners = new ArrayList<>();

    /**
     * Receives every module result from dataSourceLoader, because the loader is created with this
     * callback.
     */
    private final DataSourceLoader.DataSourceCallback loaderCallback = new DataSourceLoader.DataSourceCallback() {
        @Override
        public void onDataSourceLoaded(ModuleConfig moduleConfig, ModuleDataSource dataSource) {
            if (dataSource instanceof MessageModuleDataSource) {
                int message = ((MessageModuleDataSource) dataSource).getMessage();
                // Message 2 triggers a refresh for any module type, so this check comes before the
                // stripe check.
                if (message == 2) {
                    // A refresh is needed, notify the listeners.
                    onRefreshNeeded();
                } else if (moduleConfig.getType() == ModuleType.Stripe) {
                    // A stripe that gets any other message is removed like an empty stripe.
                    handleNoData(moduleConfig, dataSource);
                } else if (message == 1) {
                    // For a non-stripe module, message 1 shows the access-forbidden text. The
                    // page's own layout config is used when present, otherwise the global
                    // LayoutConfig.
                    onNoDataLoaded(
                            pageConfig.getLayoutConfig() != null
                                    ? pageConfig.getLayoutConfig().getAccessForbiddenTextKey()
                                    : Components.get(LayoutConfig.class).getAccessForbiddenTextKey());
                } else {
                    Log.d(TAG, "Message not handled");
                    handleNoData(moduleConfig, dataSource);
                }
            } else if (dataSource.getItems() != null && (dataSource.getItems().size() >= moduleConfig.getMinElements()
                    || dataSource.getTotalItemsCount() >= moduleConfig.getMinElements())) {
                // The insert position is computed from page order before the contains check, so a
                // new module lands between its neighbors in the page.
                int index = findModulePositionInAdapter(moduleConfig);
                if (!adapter.contains(moduleConfig)) {
                    // When keepClear is set, a new module is not inserted, but its presenter below
                    // still receives the data.
                    if (!keepClear) {
                        adapter.add(index, moduleConfig);
                    }
                } else {
                    // An existing module is rebound in place by notifying its own position instead
                    // of being re-added.
                    index = adapter.indexOf(moduleConfig);
                    adapter.notifyItemRangeChanged(index, 1);
                }

                Log.i(TAG, "Module displayed. Position : " + index + ", Name : " + moduleConfig.getTitle());
                onContentLoaded();

                // The module presenter gets the data together with the card adapter the loader
                // holds for this module.
                ModulePresenter presenter = (ModulePresenter) presenterSelector.getPresenter(moduleConfig);
                ArrayObjectAdapter value = (ArrayObjectAdapter) dataSourceLoader.getAdapter(moduleConfig);
                presenter.onDataSourceLoaded(dataSource, value, moduleConfig);

                dataLoadedSubject.onNext(dataSource);
            } else {
                handleNoData(moduleConfig, dataSource);
            }
        }

        /**
         * Handle the case when no data is loaded for a specific module.
         *
         * @param moduleConfig The module's data container.
         * @param dataSource The content container of the module.
         */
        private void handleNoData(ModuleConfig moduleConfig, ModuleDataSource dataSource) {
            // Counts this module as finished without data. This decrement and the adapter-size
            // check below decide the empty page.
            totalStripes--;

            int moduleSize = dataSource.getItems() != null ? dataSource.getItems().size() : 0;

            Log.i(TAG, "module item size is:" + moduleSize + " is smaller then the min size:" + moduleConfig.getMinElements() + " thus will be removed.");
            // Removes modules that were added up front in displayPage, and does nothing visible
            // for dynamic modules that were never added.
            adapter.remove(moduleConfig);

            dataLoadedSubject.onNext(dataSource);

            // Fires only when no module is left in the adapter and totalStripes has dropped below
            // 1. For example, a page of 3 stripes that all come back empty goes from 3 to 0 with
            // an empty adapter.
            if (totalStripes < 1 && adapter.size() < 1) {
                onNoDataLoaded();
            }
        }
    };

    public ModularPageView(Context context) {
        this(context, null);
    }

    public ModularPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModularPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The loader is created before the module selector, because ModulePresenterSelector
        // receives it and all module presenters share it.
        dataSourceLoader = new DataSourceLoader(loaderCallback);

        adapter = new ArrayObjectAdapter();
        presenterSelector = new ClassPresenterSelector();

        presenterSelector.addClassPresenterSelector(ModuleConfig.class, new ModulePresenterSelector(getContext(), dataSourceLoader));

        // ItemBridgeAdapter connects the ModuleConfig list to the RecyclerView, and each item is
        // drawn by the presenter selected for its class.
        setAdapter(new ItemBridgeAdapter(adapter, presenterSelector));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
                // Every listener is asked for the distance it handles, and the numerically
                // smallest answer is returned without default scrolling. Integer.MAX_VALUE means a
                // listener declines. For example, answers of 40 and MAX_VALUE return 40. If every
                // listener answers MAX_VALUE, the default scroll runs.
                if (!scrollListeners.isEmpty()) {
                    List<Integer> listScrollBy = new ArrayList<>();

                    for (ScrollListener scrollListener : scrollListeners) {
                        listScrollBy.add(scrollListener.onVerticalScroll(dy, recycler, state));
                    }

                    int smallestStep = Collections.min(listScrollBy);
                    if (smallestStep != Integer.MAX_VALUE) {
                        return smallestStep;
                    }
                }
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);

        // With the item animator disabled, the inserts, removals and range changes from
        // loaderCallback appear immediately.
        setItemAnimator(null); // disable item animations
    }

    /**
     * Use this if you want to manage the stripes offset manually.
     *
     * @param scrollListener The object who will manage the stripes offset.
     * */
    public void addVerticalScrollListener(ScrollListener scrollListener) {
        scrollListeners.add(scrollListener);
    }

    /**
     * Use to remove an offset listener added from outside
     *
     * @param scrollListener The object who will manage the stripes offset.
     * */
    public void removeVerticalScrollListener(ScrollListener scrollListener) {
        scrollListeners.remove(scrollListener);
    }

    /**
     * Displays the modules for the given page.
     *
     * @param pageConfig   The page configuration which has the modules to display.
     * @param hasPreloaded When false, the page's preload KPI measurement is stopped.
     */
    public void displayPage(PageConfig pageConfig, boolean hasPreloaded) {
        Log.d(TAG, "Display page. Page : " + pageConfig.getId());

        // Resets the counter and the keepClear flag before the new round, so counts from an
        // earlier page do not carry over.
        totalStripes = 0;
        keepClear = false;
        this.pageConfig = pageConfig;

        // Returning here still leaves pageConfig set, which later calls to
        // findModulePositionInAdapter and dispatchTouchEvent rely on.
        if (pageConfig.getModules() == null || dataSourceLoader == null) {
            return;
        }

        // Uses an explicit iterator so modules with no presenter are removed from the page's own
        // module list. Position lookups and touch dispatch then see only renderable modules.
        for (Iterator<ModuleConfig> i = pageConfig.getModules().iterator(); i.hasNext(); ) {
            ModuleConfig moduleConfig = i.next();
            ModulePresenter modulePresenter = (ModulePresenter) presenterSelector.getPresenter(moduleConfig);

            if (modulePresenter != null) {
                totalStripes++;
                // The result arrives later through loaderCallback.
                modulePresenter.requestFirstPage(moduleConfig);

                // Dynamic and Repeater modules are added only once their data is loaded. All other
                // types are placed in the adapter immediately and removed later if they turn out
                // to have no data.
                if (moduleConfig.getType() == ModuleType.Dynamic
                        || moduleConfig.getType() == ModuleType.Repeater) {
                    onContentLoading();
                } else {
                    int index = findModulePositionInAdapter(moduleConfig);

                    adapter.add(index, moduleConfig);

                    onContentLoaded();
                }
            } else {
                i.remove();
            }
        }

        // Stops the KPI measurement keyed by the page id plus "_to_preloaded". Pages without an id
        // are skipped.
        if (!hasPreloaded) {
            KpiMeasurements kpiMeasurements = Components.get(KpiMeasurements.class);
            if (pageConfig.getId() != null) {
                // stop the preload measurement of this page
                String key = pageConfig.getId() + "_to_preloaded";
                kpiMeasurements.stop(key);
            }
        }
    }

    /**
     * Needs displayPage to have set a pageConfig with a non-null module list. It leaves the
     * adapter as it is, so reloaded modules already shown are refreshed in place by
     * loaderCallback.
     */
    public void reloadModules() {
        totalStripes = 0;

        for (Iterator<ModuleConfig> i = pageConfig.getModules().iterator(); i.hasNext(); ) {
            ModuleConfig moduleConfig = i.next();
            //noinspection unchecked
            ModulePresenter modulePresenter = (ModulePresenter) presenterSelector.getPresenter(moduleConfig);

            if (modulePresenter != null) {
                totalStripes++;

                modulePresenter.reloadFirstPage(moduleConfig);
            } else {
                i.remove();
            }
        }
    }

    /**
     * Replace the current page with the one given in the parameter.
     *
     * @param page The new page that will be displayed.
     */
    public void replacePage(PageConfig page) {
        // Clears the adapter and unsubscribes the loader before displaying the new page, so insert
        // positions are computed against an empty adapter and the new page's module order.
        adapter.clear();

        if (dataSourceLoader != null) {
            dataSourceLoader.unsubscribe();
        }

        displayPage(page, false);
    }

    public ClassPresenterSelector getPresenterSelector() {
        return presenterSelector;
    }

    public ArrayObjectAdapter getObjectAdapter() {
        return adapter;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    /**
     * Detaches the adapter from the RecyclerView, in addition to clearing its modules and
     * unsubscribing the loader.
     */
    public void clearPage() {
        setAdapter(null);
        adapter.clear();

        if (dataSourceLoader != null) {
            dataSourceLoader.unsubscribe();
        }
    }

    /**
     * Clears the modules from the adapter.
     * @param keepClear When true, prevents new modules to be added to the UI.
     */
    public void clearAdapter(boolean keepClear) {
        // This flag stays set until the next displayPage call.
        this.keepClear = keepClear;

        clearAdapter();
    }

    public void clearAdapter() {
        adapter.clear();
    }

    /**
     * Find the position for a {@link ModuleConfig} in the {@link ArrayObjectAdapter}.
     *
     * @param moduleConfig The module which should be added.
     * @return The position for the module in the adapter.
     */
    protected int findModulePositionInAdapter(ModuleConfig moduleConfig) {
        // Returns the adapter position just before the first shown module that comes later in the
        // page. For example, with page [A,B,C,D] and adapter [A,D], inserting C returns 1, giving
        // [A,C,D]. If nothing later is shown, it returns the end of the adapter.
        int index = pageConfig.getModules().indexOf(moduleConfig);

        for (int i = 0; i < adapter.size(); i++) {
            Object o = adapter.get(i);
            int idx = pageConfig.getModules().indexOf(o);

            if (idx > index) {
                return i;
            }
        }

        return adapter.size();
    }

    /**
     * Inform the listeners about the start of the content loading.
     */
    public void onContentLoading() {
        for (ContentListener listener : contentListenerList) {
            listener.onContentLoading();
        }
    }

    public void onContentLoaded() {
        for (ContentListener listener : contentListenerList) {
            listener.onContentLoaded();
        }
    }

    /**
     * Uses the page's own empty-page text key when it is non-blank, otherwise the global
     * LayoutConfig key.
     */
    public void onNoDataLoaded() {
        LayoutConfig config = Components.get(LayoutConfig.class);
        String message = config.getEmptyPageTextKey();
        if (pageConfig != null && pageConfig.getLayoutConfig() != null && !StringUtils.isBlank(pageConfig.getLayoutConfig().getEmptyPageTextKey())) {
            message = pageConfig.getLayoutConfig().getEmptyPageTextKey();
        }
        onNoDataLoaded(message);
    }

    /**
     * Inform the listeners that the content failed to load.
     */
    public void onNoDataLoaded(String translationKey) {
        for (ContentListener listener : contentListenerList) {
            listener.onNoContentLoaded(translationKey);
        }
    }

    /**
     * Notifies listeners first, then unsubscribes the loader.
     */
    void onRefreshNeeded() {
        for (ContentListener listener : contentListenerList) {
            listener.onRefreshNeeded();
        }

        if (dataSourceLoader != null) {
            dataSourceLoader.unsubscribe();
        }
    }

    public PublishSubject<ModuleDataSource> getDataLoadedSubject() {
        return dataLoadedSubject;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is published before any module can consume it, so subscribers see all
        // touches.
        touchEvent.onNext(event);

        closeKeyboardOnClickOrSwipe(event);

        // Module presenters are asked in page order, and the first one that returns true consumes
        // the event, so the RecyclerView does not receive it.
        if (pageConfig != null && pageConfig.getModules() != null) {
            for (ModuleConfig moduleConfig : pageConfig.getModules()) {
                ModulePresenter<?> presenter = (ModulePresenter<?>) presenterSelector.getPresenter(moduleConfig);
                if (presenter != null && presenter.dispatchTouchEvent(event)) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the keyboard when a touch starts.
     */
    private void closeKeyboardOnClickOrSwipe(MotionEvent event) {
        Navigator navigator = Components.get(Navigator.class);
        MainActivity mainActivity = navigator.getActivity();

        // Only the start of a gesture hides the keyboard, and only while the navigator has an
        // activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mainActivity != null) {
            DeviceUtils.hideKeyboard(mainActivity);
        }
    }

    /**
     * Implementations return the scroll distance they handle, or Integer.MAX_VALUE to leave
     * scrolling to the default layout manager.
     */
    public interface ScrollListener {
        int onVerticalScroll(int dy, Recycler recycler, State state);
    }

    /**
     * Add a callback method that can be called when start loading the content and when the loading
     * process was finished.
     *
     * @param listener The object who will be called back after the loading is done,
     *                 at the point when the content will be displayed.
     */
    public void addContentListener(ContentListener listener) {
        // Listeners are called in the order they were added.
        contentListenerList.add(listener);
    }

    public Subject<MotionEvent> getTouchEvent() {
        return touchEvent;
    }
}
