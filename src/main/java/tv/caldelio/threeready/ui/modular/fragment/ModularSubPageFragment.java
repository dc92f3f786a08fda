package tv.caldelio.threeready.ui.modular.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.reactivex.rxjava3.disposables.Disposable;

import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ActionBarView;

/**
 * This class represents a section fragment that's used to display a
 * single page which contains modules with subpages(e.g. Genres, Themes etc).
 */
public class ModularSubPageFragment extends ModularNavigationFragment {

    protected static final String TOTAL_ELEMENTS = "TOTAL_ELEMENTS";
    protected static final String PARENT_TITLE = "PARENT_TITLE";

    private ActionBarView actionBar;

    private int totalElements;

    private Disposable titleRefreshDisposable;

    /**
     * Use this factory method to create a specific section for the Modular TV Provider.
     * In this factory method we'll use only sections with modules.
     * Can so use more specific modules.
     */
    public static ModularSubPageFragment newInstance(PageConfig config, String title, int totalElements) {
        ModularSubPageFragment fragment = new ModularSubPageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(PAGE_CONFIG, config);
        arguments.putString(PARENT_TITLE, title);
        arguments.putInt(TOTAL_ELEMENTS, totalElements);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container) {
        super.initViews(inflater, container);
        actionBar = rootView.findViewById(R.id.action_bar_view);
        actionBar.showText();
        actionBar.hideExitIcon();
        // Only read from arguments while still zero, so a count updated from loaded data survives
        // view recreation.
        if (getArguments() != null && totalElements==0) {
            totalElements = getArguments().getInt(TOTAL_ELEMENTS,0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setSubpageTitle();
    }

    @Override
    protected int getRootView() {
        return R.layout.subpage_fragment;
    }

    /**
     * Sets additional text that can be displayed in the toolbar.
     */
    private void setSubpageTitle() {
        // Set the parent category title on the actionbar if possible.
        if (getArguments() != null) {
            String parentTitle = getArguments().getString(PARENT_TITLE, "");

            // With a parent title the action bar shows that title plus an element count, first
            // from the arguments and then from the first loaded module's total.
            if (!StringUtils.isBlank(parentTitle)) {
                actionBar.setText(parentTitle);
                actionBar.setTotalElements(totalElements);
                // Resubscribed on every resume; only the last subscription is kept and disposed in
                // onDestroy.
                titleRefreshDisposable = getModularPageView().getDataLoadedSubject()
                        .firstOrError()
                        .subscribe(moduleDataSource -> {
                            totalElements = moduleDataSource.getTotalItemsCount();
                            actionBar.setText(parentTitle);
                            actionBar.setTotalElements(totalElements);
                        });
                return;
            }
        }

        // Get the title of the page configuration.
        if (pageConfig != null && !StringUtils.isBlank(pageConfig.getTitle())) {
            actionBar.setText(pageConfig.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RxUtils.disposeSafely(titleRefreshDisposable);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }
}
