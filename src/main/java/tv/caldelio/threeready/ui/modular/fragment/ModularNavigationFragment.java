/*
 * Shows a page of modules chosen from either a PageConfig or a MenuItemConfig passed in the
 * arguments, and keeps the activity's main menu and an optional submenu in step with it. onCreate
 * reads the arguments and builds the menu. onCreateView starts the page's performance traces,
 * inflates the views when there are none yet or a refresh was requested, hooks loading and
 * empty-content callbacks, and displays the page. Module data-loaded events are counted against
 * the page's module count to stop the fully-loaded trace, with an EPG-only page waiting for its
 * guide view instead. Scroll listeners move the background image and report the toolbar's
 * scrolled-to-top state, which a static flag shares across instances.
 */
package tv.caldelio.threeready.ui.modular.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.google.firebase.perf.FirebasePerformance;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.view.EPGView;
import tv.caldelio.threeready.ui.generic.KpiMeasurements;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.decorator.TopOffsetDecoration;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.listener.ContentListener;
import tv.caldelio.threeready.ui.generic.view.GradientImageView;
import tv.caldelio.threeready.ui.generic.view.menu.view.MainMenu;
import tv.caldelio.threeready.ui.generic.view.menu.view.SubmenuView;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;
import tv.caldelio.threeready.ui.search.SearchFragment;

/**
 * This class represents the parent fragment for specific sections that contains modules on pages
 */
public class ModularNavigationFragment extends ModularPageFragment {

    /**
     * Argument key for the page to show; when set, it is preferred over MENU_ITEM in
     * displayNeededPage and listenToModuleInitialization.
     */
    protected static final String PAGE_CONFIG = "PAGE_CONFIG";
    /**
     * Argument key for the menu item; when absent, buildMenu falls back to the main menu's
     * selected item.
     */
    protected static final String MENU_ITEM = "MENU_ITEM";
    /**
     * Static, so it is shared by every instance; updateToolbar notifies the activity only when
     * this value flips, and it starts as scrolled to top.
     */
    private static boolean isScrolledToTop = true;

    protected final Translator translator = Components.get(Translator.class);
    private final Navigator navigator = Components.get(Navigator.class);
    private final ContentConfig contentConfig = Components.get(ContentConfig.class);
    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    /**
     * Holds the module-load and EPG-polling subscriptions, which are cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView noDataTextView;
    private SubmenuView subMenu;
    private MainMenu mainMenu;

    private ModularPageView modularPageView;
    protected GradientImageView backgroundView;
    /**
     * Kept so setPageBackground can remove the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener backgroundScrollListener;

    /**
     * Index into the page's submenu items, 0 until a submenu item is tapped; read when picking the
     * trace id, the page to track and the submenu start position.
     */
    protected int currentSubmenuItemIndex;
    protected PageConfig pageConfig;
    private MenuItemConfig currentMenuItem;

    /**
     * Use this factory method to create a specific section for the Modular TV Provider.
     * In this factory method we'll use only sections with modules.
     * Can so use more specific modules.
     */
    public static ModularNavigationFragment newInstance(PageConfig pageConfig) {
        // Only PAGE_CONFIG is set, so currentMenuItem stays null after onCreate reads the
        // arguments until buildMenu fills it from the main menu.
        ModularNavigationFragment sectionsFragment = new ModularNavigationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(PAGE_CONFIG, pageConfig);
        sectionsFragment.setArguments(arguments);
        return sectionsFragment;
    }

    /**
     * Use this factory method to create a specific section for the Modular TV Provider.
     * In this factory method we'll use only sections with modules.
     * Can so use more specific modules.
     */
    public static ModularNavigationFragment newInstance(MenuItemConfig menuItem) {
        // Only MENU_ITEM is set; pageConfig stays null, so the page is resolved from this item
        // through the content config.
        ModularNavigationFragment sectionsFragment = new ModularNavigationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(MENU_ITEM, menuItem);
        sectionsFragment.setArguments(arguments);
        return sectionsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either argument may be missing, in which case that field stays null.
        if (getArguments() != null) {
            pageConfig = getArguments().getParcelable(PAGE_CONFIG);
            currentMenuItem = getArguments().getParcelable(MENU_ITEM);
        }

        // Runs after the arguments are read, because buildMenu only fills currentMenuItem when no
        // item was passed.
        buildMenu();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pageId = null;
        // With submenu items the trace id is the menu id of the item at currentSubmenuItemIndex,
        // for example the second item's id when the index is 1; otherwise it is the page's own id.
        List<MenuItemConfig> subMenuItems = contentConfig.getPageConfig(currentMenuItem).getMenuItems(contentConfig);
        if(subMenuItems != null && subMenuItems.size() > 0){
            pageId = subMenuItems.get(currentSubmenuItemIndex).getMenuId();
        } else {
            pageId = contentConfig.getPageConfig(currentMenuItem).getId();
        }
        KpiMeasurements kpiMeasurements = Components.get(KpiMeasurements.class);
        // Stops whatever traces were running and starts a fresh pair for this page, for a page id
        // of home named home_to_preloaded and home_to_fully_loaded; search fragments are left out.
        if (pageId != null && !(this instanceof SearchFragment)) {
            kpiMeasurements.stopTraces();
            kpiMeasurements.replaceTrace(pageId + "_to_preloaded",
                    FirebasePerformance.getInstance().newTrace(pageId + "_to_preloaded"));
            kpiMeasurements.replaceTrace(pageId + "_to_fully_loaded",
                    FirebasePerformance.getInstance().newTrace(pageId + "_to_fully_loaded"));
            kpiMeasurements.start(pageId + "_to_preloaded");
            kpiMeasurements.start(pageId + "_to_fully_loaded");
        }

        // getAndSet clears the refresh flag in the same step, so one refresh request rebuilds the
        // views once; otherwise the existing rootView is reused when the view is created again.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            initViews(inflater, container);
            updateMenu();
        }

        // Keeps the activity's toolbar state in step with this page's scroll position.
        listenToScroll();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks the toolbar state again on resume, since the shared static flag may have been
        // changed by another instance.
        if (getModularPageView() != null) {
            updateToolbar(getModularPageView());
        }
    }

    protected void initViews(LayoutInflater inflater, ViewGroup container) {
        // The layout comes from getRootView, so subclasses can swap it as long as it holds the ids
        // looked up below.
        rootView = inflater.inflate(getRootView(), container, false);

        modularPageView = rootView.findViewById(R.id.modular_page);

        backgroundView = rootView.findViewById(R.id.background_view);

        subMenu = rootView.findViewById(R.id.submenu_view);
        noDataTextView = rootView.findViewById(R.id.no_data_text);

        // The listener is attached before the first page is displayed, so callbacks raised while
        // that page loads reach it.
        addContentListener();
        displayNeededPage();
    }

    private void addContentListener() {
        if (getModularPageView() != null) {
            getModularPageView().addContentListener(new ContentListener() {

                @Override
                public void onContentLoading() {
                    showLoading();
                }

                @Override
                public void onContentLoaded() {
                    hideLoading();
                }

                @Override
                public void onNoContentLoaded(String noContentTextKey) {
                    hideLoading();

                    // The layout may lack this view, in which case the empty state only hides the
                    // loading indicator.
                    if (noDataTextView != null) {
                        noDataTextView.setVisibility(View.VISIBLE);
                        LayoutConfig layoutConfig = Components.get(Config.class).getLayoutConfig();
                        // An alpha of 179 out of 255 shows the font color at about 70 percent
                        // opacity.
                        noDataTextView.setTextColor(ColorUtils.setAlphaComponent(layoutConfig.getFontColor(), 179));

                        // A blank key from the module falls back to the layout's generic
                        // empty-page text key.
                        if (StringUtils.isBlank(noContentTextKey)) {
                            noDataTextView.setText(translator.get(layoutConfig.getEmptyPageTextKey()));
                        } else {
                            noDataTextView.setText(translator.get(noContentTextKey));
                        }
                    }
                }

                @Override
                public void onRefreshNeeded() {
                    // Marks the view tree for a rebuild the next time onCreateView runs.
                    shouldRefresh.set(true);
                    showLoading();
                }
            });
        }
    }

    /**
     * @return The root view id.
     */
    protected int getRootView() {
        // Subclasses override this to use another layout.
        return R.layout.base_navigation_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mainMenu was set by buildMenu in onCreate, so it is available here.
        if (currentMenuItem != null) {
            mainMenu.setSelectedItem(currentMenuItem);
        }
    }

    /**
     * Display loading.
     */
    protected void showLoading() {
        // Does nothing until the views are inflated; otherwise it starts the rotation and shows
        // the indicator.
        if (rootView != null) {
            ImageView loading = rootView.findViewById(R.id.loading);
            if (loading != null) {
                ViewUtils.rotateImageView(getContext(), loading);
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hide loading.
     */
    protected void hideLoading() {
        if (rootView != null) {
            ImageView loading = rootView.findViewById(R.id.loading);

            if (loading != null) {
                loading.clearAnimation();
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loading placeholder for the provided image drawable.
     */
    private void showPlaceholderLoading(@DrawableRes int placeholderImage) {
        // Returns early when the placeholder is missing or already shown, so a running blink
        // animation is not restarted.
        ImageView placeHolderLoading = rootView.findViewById(R.id.placeholder_loading);
        if (placeHolderLoading == null || placeHolderLoading.getVisibility() == View.VISIBLE) {
            return;
        }

        Context context = placeHolderLoading.getContext();

        // Use the image view to customize the drawable's color.
        ImageView imageView = new ImageView(context);
        VectorChildFinder blankImage = new VectorChildFinder(context, placeholderImage,imageView);
        // Recolors matching child paths of the vector drawable with the configured
        // loading-placeholder color before Glide loads it into the placeholder view.
        ViewUtils.changeDrawableFillColors(blankImage, "placeholder_", 0, 40, layoutConfig.getLoadingPlaceHolderColor());
        Glide.with(context)
                .load(imageView.getDrawable())
                .into(placeHolderLoading)
                .clearOnDetach();

        placeHolderLoading.setVisibility(View.VISIBLE);

        // Top padding of one toolbar height keeps the placeholder below the toolbar.
        placeHolderLoading.setPadding(0,
                context.getResources().getDimensionPixelSize(R.dimen.toolbar_height),
                0,
                0);
        Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        placeHolderLoading.startAnimation(blinkAnimation);
    }

    /**
     * Hides the loading placeholder.
     */
    private void hidePlaceholderLoading() {
        // Called by the EPG view's loading listener once the guide starts loading its own content.
        if (rootView != null) {
            ImageView loading = rootView.findViewById(R.id.placeholder_loading);

            if (loading != null) {
                loading.setVisibility(View.GONE);
                loading.clearAnimation();
            }
        }
    }

    @Override
    public ModularPageView getModularPageView() {
        return modularPageView;
    }

    /**
     * Add the pages to the adapter.
     */
    protected void displayNeededPage() {
        // A page passed directly takes precedence over a menu item.
        if (pageConfig != null) {
            displayPage(pageConfig);
        } else {
            displayPage(currentMenuItem);
        }

        listenToModuleInitialization();
    }

    /**
     * Listen to all modules to be initialized with data.
     * Log the performance trace event on completed.
     */
    private void listenToModuleInitialization() {
        // The data-loaded subject emits once per module; buffer(n) groups every n emissions, so
        // with 3 modules the subscriber runs after the third and stops the fully-loaded trace.
        if (pageConfig != null) {
            List<ModuleConfig> modules = pageConfig.getModules();

            if (modules != null && modules.size() > 0) {
                disposables.add(getModularPageView().getDataLoadedSubject()
                        .buffer(modules.size())
                        .subscribe(moduleDataSources -> {
                            // All modules are initialized with data
                            if (pageConfig.getId() != null) {
                                Components.get(KpiMeasurements.class).stop(pageConfig.getId() + "_to_fully_loaded");
                            }
                        }, throwable -> Log.e(TAG, throwable)));

                return;
            }
        }

        // If page was loaded using MenuItem config.
        List<MenuItemConfig> subMenuItems = contentConfig.getPageConfig(currentMenuItem).getMenuItems(contentConfig);
        MenuItemConfig activeItem = subMenuItems != null && subMenuItems.size() > 0 ?
                subMenuItems.get(currentSubmenuItemIndex)
                : currentMenuItem;

        List<ModuleConfig> modules = contentConfig.getPageConfig(activeItem).getModules();
        if (modules != null && modules.size() > 0) {
            disposables.add(getModularPageView().getDataLoadedSubject()
                    .buffer(modules.size())
                    .subscribe(moduleDataSources -> {
                        // All modules are initialized with data
                        if (contentConfig.getPageConfig(activeItem).getId() != null) {

                            // If the only module of the page is the EPG module
                            if (modules.size() == 1 && modules.get(0).getDataType() == ModuleDataType.Guide) {

                                // A guide-only page shows a blinking EPG placeholder instead of
                                // logging at once.
                                showPlaceholderLoading(R.drawable.placeholder_epg);

                                // Wait for the EPG view to be available in the layout
                                disposables.add(Observable.interval(50, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .skipWhile(value -> rootView.findViewById(R.id.epg_view) == null)
                                        .take(1)
                                        .subscribe(value -> {
                                            // Polling every 50 ms on the main thread skips ticks
                                            // until the EPG view is found and take(1) ends it, so
                                            // the view is present here.
                                            EPGView epgView = rootView.findViewById(R.id.epg_view);
                                            // The placeholder is hidden as soon as the guide
                                            // reports it is loading.
                                            epgView.setOnLoadingListener(this::hidePlaceholderLoading);
                                            epgView.setOnLoadedListener(() -> {
                                                logKpi(activeItem);
                                                // The listener removes itself so the trace is
                                                // stopped only on the first loaded event.
                                                epgView.setOnLoadedListener(null);
                                            });
                                        }, throwable -> Log.e(TAG, "Failed to hide loading placeholder", throwable)));
                                // Returns so the KPI is not logged before the guide has loaded.
                                return;
                            }

                            // Pages with other modules log as soon as every module has reported
                            // data.
                            logKpi(activeItem);
                        }
                    }));
        }
    }

    /**
     * Logs the time it took to load the menu item page.
     */
    private void logKpi(MenuItemConfig menuItemConfig) {
        // Stops the fully-loaded trace named after the id of the page resolved for this item.
        Components.get(KpiMeasurements.class).stop(contentConfig.getPageConfig(menuItemConfig).getId() + "_to_fully_loaded");
    }

    /**
     * Build the main menu if it wasn't built yet and select its current item when none is given.
     */
    private void buildMenu() {
        // The main menu belongs to the activity and is built only once, with item 0 as the start
        // position; later fragments reuse it.
        mainMenu = navigator.getActivity().getMainMenu();
        if (mainMenu.hasItems()) {
            Log.d(TAG, "Main menu was already built.");
        } else {
            // build the main menu
            List<? extends MenuItemConfig> menuItems = contentConfig.getMainMenuItems();
            mainMenu.buildMenuItems(menuItems, 0);
            mainMenu.updateMenuView();
        }

        // With no menu item in the arguments, the page follows whatever the main menu has
        // selected.
        if (currentMenuItem == null) {
            currentMenuItem = mainMenu.getSelectedItem();
        }
    }

    /**
     * Refresh the menu items of the main menu.
     */
    protected void updateMenu() {
        mainMenu = navigator.getActivity().getMainMenu();
        mainMenu.refreshItems();
    }

    /**
     * Builds the submenu from startPosition and always displays that item's page, so startPosition
     * must be a valid index; the submenu is shown, faded in and made clickable only with more than
     * one item.
     */
    protected void buildSubmenu(List<? extends MenuItemConfig> subMenuItems, int startPosition) {
        subMenu.buildMenuItems(subMenuItems, startPosition);
        if (subMenuItems.size() > 1) {
            subMenu.setVisibility(View.VISIBLE);
            subMenu.setAlpha(0f);
            subMenu.animate()
                    .translationY(subMenu.getHeight())
                    .alpha(1f);
            subMenu.setMenuItemClickListener(this::setSelectedSubmenuItem);
        }
        displayPage(subMenuItems.get(startPosition));
    }

    /**
     * Ignores null and a tap on the already selected item; the index is stored before displayPage
     * so later lookups use the new item.
     */
    private void setSelectedSubmenuItem(MenuItemConfig item) {
        // check if the tapped item is not the already selected one
        if (item != null && !item.equals(subMenu.getSelectedItem())) {
            // find the index of the new item
            currentSubmenuItemIndex = subMenu.getIndexOfItem(item);
            displayPage(item);
            // update submenu ui
            subMenu.setSelectedItem(item);
        }
    }

    /**
     * Display the needed page for a selected menu item.
     *
     * @param menuItem The selected menu item to display the needed page for
     */
    private void displayPage(MenuItemConfig menuItem) {
        // A menu item without a page logs a warning and leaves the current page shown.
        PageConfig page = contentConfig.getPageConfig(menuItem);

        if (page == null) {
            Log.w(TAG, "Page for menu could not be found. " + menuItem.getMenuId());
            return;
        }

        displayPage(page);
    }

    /**
     * Display page & update action bar and toolbar.
     *
     * @param config The page which should be loaded.
     */
    protected void displayPage(PageConfig config) {
        // A page-view event is logged only for pages with a non-empty id.
        if (!TextUtils.isEmpty(config.getId())) {
            Log.pageView(config.getId());
        }

        // A page with subpages builds the submenu only while it is still empty, and building it
        // displays the starting subpage; other pages replace the modular view's content directly.
        if (config.getSubPages() != null && config.getSubPages().size() > 0) {
            if (subMenu.getAdapter() == null || subMenu.getAdapter().getItemCount() == 0) {
                buildSubmenu(config.getMenuItems(contentConfig), currentSubmenuItemIndex);
            }
        } else {
            getModularPageView().replacePage(config);
        }

        // The page's background is set in both cases.
        setPageBackground(config);
    }

    private void setPageBackground(PageConfig page) {
        // Picks the tablet or phone background image and applies it only when both the background
        // view and a URL exist.
        if (page.getLayoutConfig() != null) {
            String backgroundUrl;
            if (getContext() != null && DeviceUtils.isTablet(getContext())) {
                backgroundUrl = page.getLayoutConfig().getBackgroundImageTablet();
            } else {
                backgroundUrl = page.getLayoutConfig().getBackgroundImagePhone();
            }

            if (backgroundView != null && backgroundUrl != null) {
                Boolean isAdvancedPage = page.getLayoutConfig().isAdvanced();
                backgroundView.addBackgroundImage(backgroundUrl);
                backgroundView.addBackgroundGradient(isAdvancedPage);
                // An advanced page gets one top-offset decoration, checked first so repeated calls
                // do not stack offsets.
                if (isAdvancedPage && !hasTopOffsetDecoration()) {
                    // The decoration is added once; the previous background scroll listener is
                    // replaced on every call.
                    modularPageView.addItemDecoration(new TopOffsetDecoration(backgroundView.getContext(), R.dimen.advanced_page_offset));
                }
                // Removing the old listener keeps only one background listener active across page
                // changes.
                if (backgroundScrollListener != null) {
                    modularPageView.removeOnScrollListener(backgroundScrollListener);
                }
                backgroundScrollListener = new  RecyclerView.OnScrollListener(){
                    // Stays true once the first item has been seen, so the background remains
                    // visible after it scrolls out of view.
                    boolean firstViewReached = false;

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Scroll the background image only if the first view is inside the viewport
                        if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0) {
                            firstViewReached = true;
                            int x = recyclerView.computeHorizontalScrollOffset();
                            int y = recyclerView.computeVerticalScrollOffset();
                            backgroundView.scrollTo(x, y);
                        } else {
                            // adjust background y to the dy
                            backgroundView.scrollBy(dx, dy);
                        }
                        backgroundView.setVisibility(firstViewReached ? View.VISIBLE : View.GONE);
                    }
                };
                modularPageView.addOnScrollListener(backgroundScrollListener);
            }
        }
    }

    private boolean hasTopOffsetDecoration() {
        // Scans the decorations linearly and returns false when the list has none.
        for (int i = 0; i < modularPageView.getItemDecorationCount(); i++) {
            if (modularPageView.getItemDecorationAt(i) instanceof TopOffsetDecoration) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear disposes all subscriptions held so far.
        disposables.clear();
    }

    private void listenToScroll() {
        getModularPageView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                updateToolbar(ModularNavigationFragment.this.getModularPageView());
            }
        });
    }

    private void updateToolbar(ModularPageView modularPageView) {
        // An offset at or below the toolbar threshold counts as scrolled to top, for example an
        // offset of 0.
        boolean currentScrolledToTop = modularPageView.computeVerticalScrollOffset() <= ViewUtils.TOOLBAR_SCROLL_THRESHOLD;
        // The activity is called only on a change, not on every scroll event.
        if (currentScrolledToTop != isScrolledToTop) {
            isScrolledToTop = currentScrolledToTop;

            Components.get(Navigator.class).getActivity().updateScrolledToTop(isScrolledToTop);
        }
    }

    @Override
    public boolean getMenuState() {
        return true;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }
}
