/*
 * Shows a module as a title, a progress bar and an optional suffix, filled from the module's
 * loaded data source and not from card items. Loaded data is cached per module config, and each
 * holder is recorded in the inherited modules map when bound. Whichever happens second, binding or
 * loading, applies the data through the abstract updateProgress and updateSuffix hooks. Subclasses
 * decide how a data source maps to the progress and suffix views.
 */
package tv.caldelio.threeready.ui.generic.presenter;

import android.content.Context;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.generic.view.ProgressBarView;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;

/**
 * Abstract module presenter.
 * Module with no card data
 *
 */

public abstract class ProgressBarModulePresenter extends ModulePresenter<ProgressBarModulePresenter.ViewHolder> {

    /**
     * Loaded data source of each module, applied when that module is bound.
     */
    private final Map<ModuleConfig, ModuleDataSource> dataByModule = new HashMap<>();

    public ProgressBarModulePresenter(Context context, DataSourceLoader loader) {
        super(context, loader);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.progressbar_module, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, RecyclerView.RecycledViewPool recyclerPool) {
        super.onViewHolderCreated(holder, recyclerPool);

        // The suffix view can be absent from the layout, so its colour is set only when it was
        // found.
        if(holder.suffix != null)
            holder.suffix.setTextColor(layoutConfig.getFontColor());
    }

    protected abstract void updateProgress(ViewHolder vh,ModuleDataSource data);

    protected abstract void updateSuffix(ViewHolder vh, ModuleDataSource config);

    /**
     * Returns null for the request range and the card presenter selector, because this module has
     * no card rows.
     */
    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig module) {
        return null;
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig module) {
        return null;
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, ModuleConfig module){
        // Recording the holder lets a data source that loads later update this view directly.
        modules.put(module, viewHolder);
        updateTitle(viewHolder, module);
        // No data has arrived yet for this module, so only the title is shown until
        // onDataSourceLoaded runs.
        ModuleDataSource moduleData = dataByModule.get(module);
        if(moduleData != null) {
            updateProgress(viewHolder, moduleData);
            updateSuffix(viewHolder, moduleData);
        }
    }

    private void updateTitle(ViewHolder vh, ModuleConfig module) {
        // The module title is used as a key for the translator, not shown as is.
        String title = translator.get(module.getTitle());
        vh.getTitleView().setText(title);
    }

    @Override
    public void onDataSourceLoaded(ModuleDataSource dataSource, ArrayObjectAdapter objectAdapter, ModuleConfig config) {
        // Caching before the holder lookup means a holder bound later still gets this data in
        // onBindHolder.
        dataByModule.put(config, dataSource);
        ViewHolder vh = modules.get(config);
        // There is no holder when the module has not been bound yet.
        if(vh != null) {
            updateProgress(vh, dataSource);
            updateSuffix(vh, dataSource);
        }
    }



    public static class ViewHolder extends ModulePresenter.ViewHolder {
        public FontTextView suffix;
        public ProgressBarView progressBarView;

        protected ViewHolder(View view) {
            super(view);
            // Fills the inherited title view; the suffix may be null if the layout has no view
            // with that id.
            titleView = view.findViewById(R.id.progressbar_title);
            progressBarView = view.findViewById(R.id.progressbar);
            suffix = view.findViewById(R.id.progressbar_suffix);
        }
    }
}
