/*
 * Presents a portrait movie collection of on-demand movies, TV movies and recordings, and adds a
 * sorting control for modules whose data source uses the Category method. The constructor builds
 * the card selector and the label-to-sort-value map. onBindHolder sets the control up once per
 * holder, as a button list on tablets and a drop-down selector elsewhere. Picking an option adds a
 * SortingParam to the data source, clears the grid, unsubscribes the loader, rebinds the holder
 * and reloads the first page. selectedPosition is presenter-wide, shared by every holder bound.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.movie;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;
import tv.caldelio.threeready.api.config.model.page.params.SortingParam;
import tv.caldelio.threeready.api.generic.helper.CollectionSortOption;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.TvMovie;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.epg.view.SelectorView;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ContentSortingButtonPresenter;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.generic.view.BottomDropDownMenu;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.BroadcastA1PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.MovieA1PlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodA1PortraitCardPresenter;

/**
 * Implementation of Module Presenter class to show a list of movie items.
 */
public class PortraitA1CollectionModulePresenter extends PortraitCollectionPresenter<PortraitA1CollectionModulePresenter.ViewHolder> {
    /**
     * Maps each translated sorting label, as shown to the user, to its sort option value;
     * LinkedHashMap keeps insertion order, so options read recent, year, alphabetical. Identical
     * translations would collapse into one entry holding the later value.
     */
    private final Map<String, String> filterMap = new LinkedHashMap<>(3);
    /**
     * -1 until the sorting control is first set up; after that, on tablet, it is the highlighted
     * option.
     */
    private int selectedPosition = -1;

    public PortraitA1CollectionModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(VodMovie.class, new VodA1PortraitCardPresenter(context))
                .addClassPresenter(TvMovie.class, new BroadcastA1PortraitCardPresenter(context))
                .addClassPresenter(Recording.class, new BroadcastA1PortraitCardPresenter(context))
                .addClassPresenter(Placeholder.class, new MovieA1PlaceholderCardPresenter(context));

        // The translated text becomes both the map key and the label offered in the sorting
        // control.
        filterMap.put(translator.get("COLLECTION_SORTING_RECENT"), CollectionSortOption.COLLECTION_SORTING_RECENT.getValue());
        filterMap.put(translator.get("COLLECTION_SORTING_YEAR"), CollectionSortOption.COLLECTION_SORTING_YEAR.getValue());
        filterMap.put(translator.get("COLLECTION_SORTING_ALPHABETICAL"), CollectionSortOption.COLLECTION_SORTING_ALPHABETICAL.getValue());
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        return presenterSelector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The mixed A1 layout must also hold the view with id mixed_a1_content_filter, which
        // onBindHolder looks up.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mixed_a1_collection, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends PortraitCollectionPresenter.ViewHolder {

        public ViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.mixed_a1_collection_title);
            recyclerView = view.findViewById(R.id.mixed_a1_collection_grid);

            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.placeholder_title, null);
            // ResourcesCompat.getDrawable may return null, in which case the placeholder keeps
            // whatever image the layout set.
            if(drawable != null) {
                drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
                titlePlaceholder.setImageDrawable(drawable);
            }

        }
    }

    @Override
    public void onBindHolder(PortraitA1CollectionModulePresenter.ViewHolder holder, ModuleConfig module) {
        super.onBindHolder(holder, module);

        //Do this only once
        if (holder.view.getTag(R.id.mixed_a1_content_filter) != null) {
            return;
        }

        //sorting options are only shown for category data sources
        if(module != null && module.getDataSource() != null && ModuleDataSourceMethod.Category.equals(module.getDataSource().getMethod())) {
            // Resets the shared selection to the first key, the recent option, which the tablet
            // adapter below highlights and the phone selector also preselects.
            selectedPosition = 0;
            holder.view.setTag(R.id.mixed_a1_content_filter, Boolean.TRUE);
            ArrayList<String> keys = new ArrayList<>(filterMap.keySet());
            // The same id resolves to a RecyclerView on tablets and to a SelectorView otherwise,
            // so each device's layout must supply the matching view type or the assignment's cast
            // fails.
            if (DeviceUtils.isTablet(context)) {
                RecyclerView filterRecyclerView = holder.view.findViewById(R.id.mixed_a1_content_filter);
                filterRecyclerView.setVisibility(View.VISIBLE);
                filterRecyclerView.setAdapter(getItemBridgeAdapter(holder, keys, filterRecyclerView, module));
            } else {
                SelectorView filterView = holder.view.findViewById(R.id.mixed_a1_content_filter);
                filterView.setTrackId("dropdown_sorting_selector");
                filterView.setVisibility(View.VISIBLE);
                int[] pressed = new int[]{android.R.attr.state_pressed};
                int[] empty = new int[]{};
                // StateListDrawable uses the first matching state set, so pressed must be added
                // before the empty set, which matches every state; pressed stacks white and black
                // rounded layers, default shows only the white one.
                StateListDrawable drawable = new StateListDrawable();
                final float radius = context.getResources().getDimension(R.dimen.rounded_button_radius_elisa);
                drawable.addState(pressed, new LayerDrawable(new Drawable[]{ViewUtils.roundedCornerDrawable(context, 0, ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f),  radius),
                        ViewUtils.roundedCornerDrawable(context, ColorUtils.applyTransparencyToColor(layoutConfig.getBlackColor(), 0.3f), radius)}));
                drawable.addState(empty, ViewUtils.roundedCornerDrawable(context, 0, ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f), radius));

                filterView.setBackground(drawable);
                filterView.setTextColor(layoutConfig.getFontColor());
                // The ImageView exists only so VectorChildFinder can load the arrow vector into it
                // and recolour the path named icon; its drawable is then placed in the right-hand
                // compound slot.
                ImageView indicator = new ImageView(context);
                VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ico_arrow_down_small, indicator);
                ViewUtils.changeDrawableFillColor(vector.findPathByName("icon"), layoutConfig.getIconColor());

                Drawable drawableLeft = indicator.getDrawable();
                filterView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null);
                // Only the chosen label is used; position and payload are ignored.
                filterView.setOnItemSelected((DropDownAdapter.ItemSelectedListener<String>) (position, item, payload) -> addParamAndReloadPage(holder, item, module));

                BottomDropDownMenu<String> popup = new BottomDropDownMenu<>(context, translator.get("COLLECTION_SORTING_OPTIONS_TITLE"));
                filterView.setList(popup, keys);
                filterView.select(translator.get("COLLECTION_SORTING_RECENT"), false);
            }
        }
    }

    // Add the selected sorting to the data source and reload the content
    private void addParamAndReloadPage(ViewHolder holder, String item, ModuleConfig module) {
        // getSorting looks the label up on each call and falls back to the recent value for a
        // label not in the map; for example, the alphabetical label yields the alphabetical option
        // value.
        module.getDataSource().addParam(new SortingParam() {
            @Override
            public String getSorting() {
                String value = filterMap.get(item);
                return value != null ? value : CollectionSortOption.COLLECTION_SORTING_RECENT.getValue();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        });


        // Clearing the current grid adapter drops items loaded under the previous sort before the
        // reload; a missing adapter is skipped.
        ItemBridgeAdapter existingAdapter = (ItemBridgeAdapter) holder.getRecyclerView().getAdapter();
        if(existingAdapter != null) {
            existingAdapter.clear();
        }

        if (dataSourceLoader != null) {
            dataSourceLoader.unsubscribe();
        }

        // Re-binding returns early on the sorting setup because this holder already has it.
        onUnbindHolder(holder);
        onBindHolder(holder, module);
        // The first page is reloaded last, after the new SortingParam has been added and the
        // holder rebound.
        reloadFirstPage(module);
    }

    // Tablet
    private ItemBridgeAdapter getItemBridgeAdapter(ViewHolder holder, ArrayList<String> items, RecyclerView filterRecyclerView, ModuleConfig module) {
        // Adapter positions follow the key order, so indexOf on a label gives its button position.
        ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter(items);

        ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new ContentSortingButtonPresenter(context, (view, item) -> {
            addParamAndReloadPage(holder, item, module);
            selectedPosition = objectAdapter.indexOf(item);

            ItemBridgeAdapter innerAdapter = (ItemBridgeAdapter) filterRecyclerView.getAdapter();
            if (innerAdapter == null) {
                return;
            }

            // Example: the adapter highlights 0 (recent) and the year button is clicked, so
            // selectedPosition is 1; 0 differs from 1, so row 0 is deselected and rebound, row 1
            // is selected and the adapter records 1. Re-clicking the highlighted button changes
            // nothing here.
            int currentSelectedPosition = innerAdapter.getSelectedPosition();
            if (currentSelectedPosition != selectedPosition) {
                // findViewHolderForAdapterPosition returns null for a row not currently laid out,
                // so only a visible row is deselected directly; notifyItemChanged still refreshes
                // it.
                RecyclerView.ViewHolder deselectable = filterRecyclerView.findViewHolderForAdapterPosition(currentSelectedPosition);
                if (deselectable != null) {
                    deselectable.itemView.setSelected(false);
                }
                filterRecyclerView.getAdapter().notifyItemChanged(currentSelectedPosition);

                // With no clicked view passed in, the new row is looked up by position instead.
                if (view == null) {
                    RecyclerView.ViewHolder selectable = filterRecyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (selectable != null) {
                        selectable.itemView.setSelected(true);
                    }
                } else {
                    view.setSelected(true);
                }

                innerAdapter.setSelectedPosition(selectedPosition);
            }
        }));

        // selectedPosition is 0 here, set just before this adapter is built, so the first option
        // starts highlighted.
        itemBridgeAdapter.setSelectedPosition(selectedPosition);
        return itemBridgeAdapter;
    }
}
