/*
 * Sets up modules whose items scroll sideways. When a module holder is created, its inner
 * RecyclerView gets a layout manager and an item decoration from two overridable factory methods,
 * the view pool passed in, and a snap helper. Subclasses change the row count or spacing by
 * overriding those factories. The first page request uses the module's configured range, or else
 * zero through the API default page size.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe;

import android.content.Context;
import android.util.Range;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.decorator.HorizontalOffsetDecoration;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;

/**
 * Abstract class that used to present the Modules with horizontal scroll.
 *
 */
public abstract class StripeModulePresenter<THolder extends StripeModulePresenter.ViewHolder> extends ModulePresenter<THolder> {

    public StripeModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    @Override
    public void onViewHolderCreated(THolder viewHolder, RecyclerView.RecycledViewPool recycledViewPool) {
        super.onViewHolderCreated(viewHolder, recycledViewPool);

        // Adjust the recycler view layout manager, view pool, item decorations and snapping.
        viewHolder.getRecyclerView().setLayoutManager(getRecyclerViewLayoutManager());
        // Sharing the pool passed in lets card views be reused across every stripe holder given
        // the same pool.
        viewHolder.getRecyclerView().setRecycledViewPool(recycledViewPool);
        viewHolder.getRecyclerView().addItemDecoration(getRecyclerViewItemDecoration());
        // Default helper: it does not snap once the last item is fully visible, and it reports no
        // snap events because it has no listener.
        new HorizontalSnapHelper().attachToRecyclerView(viewHolder.getRecyclerView());
    }

    protected RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        return new HorizontalOffsetDecoration(context, R.dimen.stripe_item_spacing);
    }

    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig moduleConfig) {
        Range<Integer> pageRange;
        if (moduleConfig.getDataSource() == null || moduleConfig.getDataSource().getRequestRange() == null) {
            // Example: with no data source or no request range and a default page size of 20, the
            // request covers 0 to 20.
            pageRange = Range.create(0, apiConfig.getDefaultModulePageSize());
        } else {
            pageRange = moduleConfig.getDataSource().getRequestRange();
        }
        return pageRange;
    }

    public abstract static class ViewHolder extends ModulePresenter.ViewHolder {
        protected ViewHolder(View v) {
            super(v);
        }
    }
}
