package tv.caldelio.threeready.ui.modular.presenter.module.collection;

import android.content.Context;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.fragment.BaseSingleDetailFragment;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ModularItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.decorator.CollectionOffsetDecoration;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.view.MaxHeightRecyclerView;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.BaseCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;

/**
 * Presenter that can handle VerticalGrid modules in the Presentation model. It creates and setups
 * a RecyclerView according to the presentation spec in which will be set a {@link CollectionGridLayoutManager}.
 */
public abstract class CollectionModulePresenter<THolder extends CollectionModulePresenter.ViewHolder> extends ModulePresenter<THolder> {

    protected ClassPresenterSelector presenterSelector;

    private int columns;
    private int row;

    private @Nullable
    CollectionScrollListener scrollListener;

    protected @Nullable
    ModularPageView modularPageView;

    private ModularPageView.ScrollListener parentScrollListener;

    public CollectionModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    @Override
    public void onViewHolderCreated(ViewGroup parent, THolder holder, RecyclerView.RecycledViewPool recycledViewPool) {
        // This calls the two-argument super overload; the parent is only used for layout measuring
        // here.
        super.onViewHolderCreated(holder, recycledViewPool);

        // Setup layout manager.
        setupLayoutManager(parent, holder);
        holder.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Create and set the offset decorator.
        holder.getRecyclerView().addItemDecoration(new CollectionOffsetDecoration(context, R.dimen.collection_item_spacing));
        // On parent recyclerview layout listener for changes.
        holder.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(() -> setupLayoutManager(parent, holder));
    }

    private void setupLayoutManager(ViewGroup parent, THolder holder) {
        // Get card width.
        int maxWidth = getVisibleParentWidth(parent, holder);
        int cardWidth = (int) presenterSelector.getMaxCardWidth();
        // Calculate columns.
        int newColumns = Math.max(1,
                Math.round((maxWidth + context.getResources().getDimensionPixelOffset(R.dimen.collection_item_spacing))
                        / (float) (cardWidth + context.getResources().getDimensionPixelOffset(R.dimen.collection_item_spacing))));

        if (columns != newColumns) {
            // Save new column count.
            columns = newColumns;
            // Calculate rows.
            row = (int) Math.round(getVisibleParenHeight(parent, holder) / (float) getMaxHeight());
            // Create and set the grid layout manager.
            GridLayoutManager layoutManager = new CollectionGridLayoutManager(context,
                    columns, maxWidth, cardWidth, R.dimen.collection_item_spacing);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            holder.getRecyclerView().setLayoutManager(layoutManager);
            // Set the parent max height.
            if (holder.getRecyclerView() instanceof MaxHeightRecyclerView) {
                ((MaxHeightRecyclerView) holder.getRecyclerView()).setMaxHeight(parent.getHeight());
            } else {
                holder.getRecyclerView().getLayoutParams().height = parent.getHeight();
            }
        }
    }

    @Override
    public void onBindHolder(THolder holder, ModuleConfig module) {
        super.onBindHolder(holder, module);

        // Remove old scroll listener.
        if (scrollListener != null) {
            holder.getRecyclerView().removeOnScrollListener(scrollListener);
        }

        // Create the scroll listener to trigger lazy loads.
        Range<Integer> range = firstPageRequestRange(module);
        // The page size is taken from the first request range. For example, a range of 0..20 gives
        // 20 items per page.
        int itemsPerPage = range.getUpper() - range.getLower();
        scrollListener = new CollectionScrollListener(row, columns, itemsPerPage) {
            @Override
            public void onLoadMore(int pageIndex) {

                RecyclerView.Adapter adapter = holder.getRecyclerView().getAdapter();
                int total = 0;
                if (adapter instanceof ModularItemBridgeAdapter) {
                    total = ((ModularItemBridgeAdapter) adapter).getAdapter().getTotalItemsCount();
                }

                // Stops once the next page would start at or past the total count reported by the
                // bridge adapter. With no bridge adapter the total is 0, so nothing ever loads.
                if (itemsPerPage * pageIndex >= total) {
                    // There are not more pages to load.
                    return;
                }

                // Load next page.
                Range<Integer> loadMoreRange = new Range<>(itemsPerPage * pageIndex, itemsPerPage * (pageIndex + 1));
                dataSourceLoader.loadModuleDataSource(module, loadMoreRange, dataSourceLoader.getAdapter(module));
            }
        };

        // Add scroll listener.
        holder.getRecyclerView().addOnScrollListener(scrollListener);

        // Get modular page.
        BaseFragment fragment = Components.get(Navigator.class).getContentFragment();
        if (fragment instanceof ModularNavigationFragment) {
            modularPageView = ((ModularNavigationFragment) fragment).getModularPageView();
        } else if (fragment instanceof BaseSingleDetailFragment) {
            modularPageView = ((BaseSingleDetailFragment) fragment).getModularPageView();
        }

        // Synchronize the internel recyclerview scrolling with the page scroll.
        parentScrollListener = ((dy, state, recyclerView) -> {
            if (modularPageView == null) {
                // Modular page already unbound, don't scroll.
                return 0;
            }
            RecyclerView internalRecyclerView = holder.getRecyclerView();
            if (!internalRecyclerView.canScrollVertically(dy)) {
                return Integer.MAX_VALUE;
            }

            // The inner grid only takes the scroll while the page scroll position sits at or past
            // the top of the grid, in the direction of travel.
            boolean scrolleDownOverCollection = dy > 0
                    && modularPageView.getScrollY() >= holder.view.getY() + internalRecyclerView.getY();
            boolean scrolledUpOverCollection = dy < 0
                    && modularPageView.getScrollY() <= holder.view.getY() + internalRecyclerView.getY();
            if (scrolledUpOverCollection || scrolleDownOverCollection) {
                internalRecyclerView.scrollBy(0, dy);
                return dy;
            }

            return Integer.MAX_VALUE;
        });

        if (modularPageView != null) {
            modularPageView.addVerticalScrollListener(parentScrollListener);
        }
    }

    @Override
    public void onUnbindHolder(THolder holder) {
        super.onUnbindHolder(holder);

        // Remove scroll listener.
        holder.getRecyclerView().removeOnScrollListener(scrollListener);

        // Remove scrolling synchronizer from parent.
        if (modularPageView != null){
            modularPageView.removeVerticalScrollListener(parentScrollListener);
        }
        // This is cleared so that a parent scroll listener still running after unbind consumes
        // nothing.
        modularPageView = null;
    }

    /**
     * Get the visible width of the parent ViewGroup.
     */
    private int getVisibleParentWidth(ViewGroup parent, THolder holder) {
        return parent.getWidth()
                - holder.getRecyclerView().getPaddingStart()
                - holder.getRecyclerView().getPaddingEnd();
    }

    /**
     * Get the visible height of the parent ViewGroup.
     */
    private int getVisibleParenHeight(ViewGroup parent, THolder holder) {
        return parent.getHeight()
                - holder.getRecyclerView().getPaddingTop()
                - holder.getRecyclerView().getPaddingBottom();
    }

    @Override
    public void onDataSourceLoaded(ModuleDataSource dataSource, ArrayObjectAdapter adapter, ModuleConfig module) {
        super.onDataSourceLoaded(dataSource, adapter, module);

        // Only act when the loaded range is within the first page.
        Range<Integer> range = firstPageRequestRange(module);
        Range<Integer> dataSourceRequestRange = dataSource.getRequestRange();
        // Placeholders are added only once, and only for a response inside the first page range.
        if (range == null
                || dataSourceRequestRange == null
                || !range.contains(dataSourceRequestRange)
                || hasPlaceholders(adapter)) {
            return;
        }

        // Add placeholders.
        Placeholder placeholder = new Placeholder();
        // The list is padded with one shared Placeholder instance up to the total count, so the
        // grid can scroll to items not loaded yet.
        for (int i = adapter.getItems().size(); i < adapter.getTotalItemsCount(); i++) {
            adapter.add(placeholder);
        }
    }

    /**
     * Check if adapters contains a placeholder item.
     * @param adapter The adapter to check.
     * @return True if the placeholder is in the adapter.
     */
    private boolean hasPlaceholders(ArrayObjectAdapter adapter) {
        for (Object item: adapter.getItems()) {
            if (item instanceof Placeholder) {
                return true;
            }
        }
        return false;
    }

    /**
     * First request range for the module data source.
     */
    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig module) {
        // With no configured range, the first page falls back to the default module page size
        // starting at 0.
        if (module.getDataSource() == null || module.getDataSource().getRequestRange() == null) {
            // Load the default data set amount for the module.
            return Range.create(0, apiConfig.getDefaultModulePageSize());
        }
        return module.getDataSource().getRequestRange();
    }

    /**
     * Get the max height of the card presenters.
     */
    private int getMaxHeight() {
        float maxHeight = 0;
        for (Presenter presenter: presenterSelector.getPresenters()) {
            // This assumes every presenter in the selector is a BaseCardPresenter; any other type
            // fails the cast.
            maxHeight = Math.max(maxHeight, ((BaseCardPresenter) presenter).getCardHeight());
        }
        return (int) maxHeight;
    }

    /**
     * Extended ViewHolder class for this presenter to have access to the internal
     * RecyclerView for Grid.
     */
    public static abstract class ViewHolder extends ModulePresenter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }


    /**
     * The scroll listener basically triggers the onLoadMore event when enough items are visible
     * on the screen.
     */
    abstract static class CollectionScrollListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below the current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        private boolean firstLoad = true;

        private final int rows;
        private final int columns;
        private final int itemsPerPage;

        public CollectionScrollListener(int rows, int columns, int itemsPerPage) {
            this.rows = rows;
            this.columns = columns;
            this.itemsPerPage = itemsPerPage;

            // The threshold is at least 5 rows, or the row count if that is larger.
            visibleThreshold = Math.max(5, rows);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dx == 0 && dy == 0) {
                // Scroll stopped.
                return;
            }

            firstLoad = false;

            GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();

            int totalItemCount = layoutManager.getItemCount();

            // Limit the threshold to the number of available rows.
            if (visibleThreshold > totalItemCount / columns) {
                visibleThreshold = totalItemCount / columns;
            }

            // This actually reads the first visible item and then adds the threshold rows on top
            // to look ahead.
            int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Convert the item position to a row index.
            lastVisibleItem = lastVisibleItem / columns;

            lastVisibleItem += visibleThreshold;

            // For example, with 20 items per page and 4 columns, page 1 is requested once the
            // look-ahead row reaches 5, provided that row is within the loaded rows.
            if ((lastVisibleItem >= ((currentPage + 1) * itemsPerPage) / columns)
                    && lastVisibleItem <= totalItemCount / columns) {
                currentPage++;
                onLoadMore(currentPage);
            }
        }

        public abstract void onLoadMore(int page);
    }
}
