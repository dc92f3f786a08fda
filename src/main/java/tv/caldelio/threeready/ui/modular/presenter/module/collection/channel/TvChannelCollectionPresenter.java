/*
 * Intermediate base for TV channel collection presenters: it forwards construction to
 * CollectionModulePresenter and restricts the holder type to its own abstract ViewHolder, which
 * the channel A1 presenter extends to look up its title, grid and placeholder views.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.channel;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.CollectionModulePresenter;

/**
 * Implementation of Module Presenter class to show a list of tv channel items.
 */
public abstract class TvChannelCollectionPresenter<THolder extends TvChannelCollectionPresenter.ViewHolder> extends CollectionModulePresenter<THolder> {
    protected TvChannelCollectionPresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected static abstract class ViewHolder extends CollectionModulePresenter.ViewHolder {

        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
