/*
 * Binds a module, made of a title and a horizontal list of cards, to a holder, and drives the
 * loading of the module's data through a DataSourceLoader. requestFirstPage and reloadFirstPage
 * fill the module's adapter with placeholder cards and flag the module as loading.
 * onDataSourceLoaded clears that flag and writes the loaded items into the adapter. If the module
 * is currently bound, it also refreshes the title and the title link. The modules map is filled on
 * bind and emptied on unbind, so results that arrive later reach the view that shows that module.
 */
package tv.caldelio.threeready.ui.modular.presenter.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleItemActionType;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ModularItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.helper.ModuleItemClickManager;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.PlaceholderCardPresenter;

/**
 * Base presenter for modules showing a title and a list of cards.
 */
public abstract class ModulePresenter<THolder extends ModulePresenter.ViewHolder>
        extends BasePresenter<THolder, ModuleConfig> {

    /**
     * Collaborators are resolved from the component registry when each presenter instance is
     * built.
     */
    protected final Translator translator = Components.get(Translator.class);
    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    protected final ApiConfig apiConfig = Components.get(ApiConfig.class);
    protected final Navigator navigator = Components.get(Navigator.class);

    protected final DataSourceLoader dataSourceLoader;
    /**
     * Maps each bound module to its holder; as a HashMap it uses ModuleConfig's equals and
     * hashCode. onDataSourceLoaded reads it to find the view to refresh.
     */
    protected Map<ModuleConfig, THolder> modules = new HashMap<>();

    private final ContentConfig contentConfig = Components.get(ContentConfig.class);

    public ModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context);
        this.dataSourceLoader = dataSourceLoader;
    }

    /**
     * Subclasses decide which card presenters render the items of a given module.
     */
    protected abstract PresenterSelector getCardPresenterSelector(ModuleConfig config);

    @Override
    public void onViewHolderCreated(THolder holder, RecyclerView.RecycledViewPool viewPool) {
        super.onViewHolderCreated(holder, viewPool);

        if (holder.getTitleView() != null) {
            holder.getTitleView().setTextColor(layoutConfig.getFontColor());
        }

        if (holder.getRecyclerView() != null) {
            // Sharing the outer pool with the inner card list lets card views be reused across
            // module rows.
            holder.getRecyclerView().setRecycledViewPool(viewPool);
        }
    }

    @Override
    public void onBindHolder(THolder holder, ModuleConfig module) {
        // The holder is registered before the title and adapter are updated, so data callbacks for
        // this module can find it from now on.
        modules.put(module, holder);
        updateTitle(holder, module);
        updateAdapter(holder, module);
    }

    /**
     * Nothing changes when the module has no items or is Editorial. Otherwise the title gets a
     * right arrow and a click action. With a view-all link item, the action opens a sub page, and
     * only when the total exceeds the collection maximum. Without one, the action runs the first
     * item's action unconditionally.
     */
    private void showCollectionIcon(THolder holder, ModuleConfig module, int totalItemsCount) {
        if (module.getItems() == null || module.getItems().isEmpty()) {
            return;
        }

        PageConfig page = null;
        for (ModuleItem item : module.getItems()) {
            // Only the first VIEW_ALL_LINK item counts; its nested module builds the page that the
            // title link opens.
            if (item.getModuleAction().getActionType() == ModuleItemActionType.VIEW_ALL_LINK) {
                page = item.getModuleAction().getModule().buildPage();
                break;
            }
        }

        if (module.getDataType() == ModuleDataType.Editorial) {
            return;
        }

        if (page != null) {
            MiscellaneousSettings miscellaneousSettings = Components.get(MiscellaneousSettings.class);
            int listSize = miscellaneousSettings.getCollectionMaxItems();
            // The comparison is strict: with a maximum of 20, a total of 35 gets the arrow and
            // link, but a total of exactly 20 gets neither.
            if (totalItemsCount > listSize) {
                makeNavigationArrowVisible(holder);
                // The lambda needs an effectively final copy, because page is reassigned inside
                // the loop.
                PageConfig finalPage = page;
                holder.getTitleView().setOnClickListener(v -> {
                    navigator.showSubPageFragment(finalPage, module.getTitle(), totalItemsCount);
                    Event event = new Event<>(ApplicationEvent.ButtonClick);
                    event.addDetail(ApplicationDetail.TrackId, "button_title_link");
                    event.addDetail(ApplicationDetail.Stripe, module.getTitle());
                    event.addDetail(ApplicationDetail.StripeId, module.getId());
                    Log.event(event);
                });
            }
        } else {
            // The item list was checked to be non-empty above, so get(0) here has an element to
            // act on.
            makeNavigationArrowVisible(holder);
            holder.getTitleView().setOnClickListener(v -> {
                ModuleItemClickManager.onModuleItemClick(module.getItems().get(0), navigator, contentConfig);
                Event event = new Event<>(ApplicationEvent.ButtonClick);
                event.addDetail(ApplicationDetail.TrackId, "button_title_link");
                event.addDetail(ApplicationDetail.Stripe, module.getTitle());
                event.addDetail(ApplicationDetail.StripeId, module.getId());
                Log.event(event);
            });

        }
    }

    private void makeNavigationArrowVisible(THolder holder) {
        // A throwaway ImageView hosts the vector so its "icon" path can be recolored. The
        // resulting drawable is placed at the right end of the title.
        ImageView icoArrow = new ImageView(context);
        ViewUtils.changeDrawableFillColor(
                new VectorChildFinder(context, R.drawable.ico_arrow_right_module_presenter, icoArrow).findPathByName("icon"),
                layoutConfig.getIconColor());
        holder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, icoArrow.getDrawable(), null);
    }


    private void updateTitle(THolder holder, ModuleConfig module) {
        if (holder.getTitleView() == null) {
            return;
        }

        // The module title is used as a translation key, and an empty translation hides the title
        // view completely.
        String title = translator.get(module.getTitle());

        if (TextUtils.isEmpty(title)) {
            holder.getTitleView().setVisibility(View.GONE);
        } else {
            holder.getTitleView().setText(title);
            // While loading, INVISIBLE keeps the title's space so the layout does not jump. The
            // placeholder animation receives module::isLoading so it can check whether loading is
            // still under way.
            if (module.isLoading()) {
                holder.getTitleView().setVisibility(View.INVISIBLE);
                holder.getTitlePlaceholder().setVisibility(View.VISIBLE);
                PlaceholderCardPresenter.startAnimation(context, holder.getTitlePlaceholder(), module::isLoading);
            } else {
                holder.getTitleView().setVisibility(View.VISIBLE);
                // The shimmer is stopped before the placeholder is hidden, once the real title is
                // shown.
                holder.getTitlePlaceholder().clearAnimation();
                holder.getTitlePlaceholder().setVisibility(View.GONE);
            }
        }
    }

    protected void updateAdapter(THolder holder, ModuleConfig module) {
        PresenterSelector presenterSelector = getCardPresenterSelector(module);
        // The loader's adapter is cast to ArrayObjectAdapter because its total item count drives
        // whether the title link appears.
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) dataSourceLoader.getAdapter(module);

        showCollectionIcon(holder, module, adapter.getTotalItemsCount());
        // A new bridge adapter is created on every bind, wrapping the module's shared data adapter
        // with this module's card presenters.
        holder.getRecyclerView().setAdapter(new ModularItemBridgeAdapter(module, adapter, presenterSelector));
    }

    @Override
    public void onUnbindHolder(THolder holder) {
        super.onUnbindHolder(holder);

        if (holder.getRecyclerView() != null) {
            holder.getRecyclerView().setAdapter(null);
        }
        if (holder.getTitleView() != null) {
            // The arrow and click listener are removed so a recycled holder does not keep the
            // previous module's title link.
            holder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.getTitleView().setOnClickListener(null);
        }
        if (modules.containsValue(holder)) {
            // Removing through the values view drops the map entry pointing at this holder, so
            // later results for that module no longer touch a view that may now show another
            // module.
            modules.values().remove(holder);
        }
    }

    /**
     * One range serves both the first request and a reload.
     */
    protected abstract Range<Integer> firstPageRequestRange(ModuleConfig module);

    private ArrayObjectAdapter createAdapter() {
        return new ArrayObjectAdapter();
    }

    protected void addPlaceholders(ModuleConfig moduleConfig, ArrayObjectAdapter adapter) {
        List items = new ArrayList<>();
        // One placeholder is added per default page item, so a page size of 10 shows 10
        // placeholder cards until data arrives.
        int pageSize = apiConfig.getDefaultModulePageSize();
        for (int i = 0; i < pageSize; i++) {
            items.add(new Placeholder());
        }

        adapter.setItems(items);
    }

    public void requestFirstPage(ModuleConfig moduleConfig) {
        // A fresh adapter is handed to the loader with the first-page range. It is then filled
        // with placeholders, and the module is flagged as loading so its title shows the
        // placeholder animation.
        ArrayObjectAdapter adapter = createAdapter();
        dataSourceLoader.loadModuleDataSource(moduleConfig, firstPageRequestRange(moduleConfig), adapter);
        addPlaceholders(moduleConfig, adapter);
        moduleConfig.setLoading(true);
    }

    public void reloadFirstPage(ModuleConfig moduleConfig) {
        // The loader's existing holder for this module is removed first, and the adapter returned
        // afterwards is reused for the new request.
        dataSourceLoader.removeModuleDataSourceHolder(moduleConfig);
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) dataSourceLoader.getAdapter(moduleConfig);
        dataSourceLoader.loadModuleDataSource(moduleConfig, firstPageRequestRange(moduleConfig), adapter);
        addPlaceholders(moduleConfig, adapter);
        moduleConfig.setLoading(true);
    }

    public void onDataSourceLoaded(ModuleDataSource dataSource, ArrayObjectAdapter adapter, ModuleConfig module) {
        // The flag is cleared first, so the updateTitle call below shows the real title instead of
        // the placeholder.
        module.setLoading(false);

        if (dataSource.getItems() == null || dataSource.getItems().isEmpty()) {
            // An empty or missing result only clears the adapter, and the bound holder's title and
            // link are not refreshed in this branch.
            adapter.clear();
        } else {
            adapter.setTotalItemsCount(dataSource.getTotalItemsCount());

            Range<Integer> range = dataSource.getRequestRange();
            if (range != null) {
                // With a range, items are written from its lower bound. For example, a range of 20
                // to 39 puts 20 loaded items at positions 20 through 39, while without a range the
                // whole list is replaced.
                adapter.replaceAll(range.getLower(), dataSource.getItems());
            } else {
                adapter.setItems(dataSource.getItems());
            }

            // The holder is null when the module is not bound right now; the adapter still keeps
            // the data for a later bind.
            THolder holder = modules.get(module);
            if (holder != null) {
                updateTitle(holder, module);
                showCollectionIcon(holder, module, adapter.getTotalItemsCount());
            }
        }
    }

    @Override
    public long getStableId(ModuleConfig module) {
        // Only the module id feeds the stable id, so two configs with the same id get the same
        // stable id.
        return Objects.hash(module.getId());
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // By default the module does not consume touch events; subclasses can override this.
        return false;
    }

    /**
     * Generic UI elements for any kind of module.
     */
    public static abstract class ViewHolder extends Presenter.ViewHolder {
        /**
         * Subclasses assign these views, and the presenter null-checks the title and list views in
         * several places because a layout may leave them out.
         */
        protected TextView titleView;
        protected RecyclerView recyclerView;
        protected ImageView titlePlaceholder;

        public ViewHolder(View view) {
            super(view);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public ImageView getTitlePlaceholder() {
            return titlePlaceholder;
        }
    }

}
