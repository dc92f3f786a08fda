/*
 * Builds a details screen as a modular page, starting from a placeholder card and moving on to the
 * configured modules. onCreateView inflates the layout, seeds the adapter, links list scrolling to
 * the action bar and starts two KPI traces named after the page id. Subclasses call displayPage
 * once their data is ready, which renders the page config and stops the fully loaded trace when
 * every module has reported its data, while onPreloaded stops the other trace. The subscription
 * behind that stop is kept in disposable and released in onDestroy. getModularPageId returns null
 * here, so no traces start unless a subclass overrides it.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.FirebasePerformance;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.KpiMeasurements;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ActionBarView;
import tv.caldelio.threeready.ui.modular.fragment.ModularPageFragment;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.DetailPlaceholderPresenter;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;

/**
 * Generic fragment for details page
 */

public class BaseDetailFragment extends ModularPageFragment {
    protected ContentConfig contentConfig;
    protected Disposable disposable;
    ModularPageView modularPageView;
    protected ActionBarView actionBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.details, container, false);
        modularPageView = rootView.findViewById(R.id.details_modular_page);
        // The presenter is registered before the placeholder is added, so the adapter can bind it;
        // the placeholder stays at position 0 until the real page is displayed.
        modularPageView.getPresenterSelector().addClassPresenter(Placeholder.class, new DetailPlaceholderPresenter(getContext()));
        modularPageView.getObjectAdapter().add(0, new Placeholder());
        modularPageView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset at or below the threshold counts as the top, so toggleState gets
                // false; any offset beyond it passes true.
                boolean isAtTop = modularPageView.computeVerticalScrollOffset() <= ViewUtils.TOOLBAR_SCROLL_THRESHOLD;
                actionBar.toggleState(!isAtTop);
            }
        });
        actionBar = rootView.findViewById(R.id.action_bar_view);
        logKpi();
        contentConfig = Components.get(ContentConfig.class);
        return rootView;
    }

    /**
     * Stop all the running KPIs before and start the ones that are going to be stopped later
     */
    protected void logKpi() {
        String pageId = getModularPageId();
        KpiMeasurements instance = Components.get(KpiMeasurements.class);
        // A null page id skips all measuring; otherwise, e.g. id "movie" stops earlier traces and
        // starts fresh "movie_to_preloaded" and "movie_to_fully_loaded" traces.
        if (pageId != null) {
            instance.stopTraces();
            instance.replaceTrace(pageId + "_to_preloaded", FirebasePerformance.getInstance().newTrace(pageId + "_to_preloaded"));
            instance.replaceTrace(pageId + "_to_fully_loaded", FirebasePerformance.getInstance().newTrace(pageId + "_to_fully_loaded"));
            instance.start(pageId + "_to_preloaded");
            instance.start(pageId + "_to_fully_loaded");
        }
    }


    @Override
    public void onPause () {
        super.onPause();
        // On tablets the root stops fitting system windows while paused, and requestApplyInsets
        // makes the new setting take effect.
        if (DeviceUtils.isTablet(rootView.getContext())) {
            rootView.setFitsSystemWindows(false);
            rootView.requestApplyInsets();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (rootView != null && DeviceUtils.isTablet(rootView.getContext())) {
            rootView.setFitsSystemWindows(true);
            rootView.requestApplyInsets();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // disposable is only set once onLoadedStopTrace has subscribed, so it can still be null
        // here.
        RxUtils.disposeSafely(disposable);
    }

    @Override
    public ModularPageView getModularPageView() {
        return modularPageView;
    }

    protected void displayPage() {
        // When no page config matches the id, nothing is rendered, traced or logged.
        PageConfig pageConfig = contentConfig.getPageById(getModularPageId());
        if (pageConfig != null) {
            getModularPageView().displayPage(pageConfig, true);
            onLoadedStopTrace(pageConfig);
            Log.pageView(getModularPageId());
        }
    }

    protected void onLoadedStopTrace(PageConfig pageConfig) {
        // Stop the fully loaded trace once every module has loaded its data
        if (pageConfig.getModules().size() > 0) {
            // buffer emits one list after as many data-loaded events as there are modules, e.g.
            // three modules stop the trace on the third event; an error maps to an empty list, so
            // the stop runs either way. With no modules nothing subscribes and the trace is left
            // running.
            disposable = getModularPageView().getDataLoadedSubject().buffer(pageConfig.getModules().size()).onErrorReturnItem(new ArrayList<>())
                    .subscribe(pairData -> {
                        if (pageConfig.getId() != null) {
                            Components.get(KpiMeasurements.class).stop(pageConfig.getId() + "_to_fully_loaded");
                        }
                    });
        }
    }

    protected void onPreloaded() {
        PageConfig pageConfig = contentConfig.getPageById(getModularPageId());
        if (pageConfig != null && pageConfig.getId() != null) {
            // The name is rebuilt from the config id, so it matches the trace from logKpi when
            // that id equals the page id.
            Components.get(KpiMeasurements.class).stop(pageConfig.getId() + "_to_preloaded");
        }
    }

    @Override
    public boolean getMenuState() {
        return true;
    }

    protected String getModularPageId() {
        return null;
    }
}
