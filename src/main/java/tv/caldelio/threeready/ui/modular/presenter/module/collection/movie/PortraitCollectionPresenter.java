/*
 * Intermediate base for portrait collection presenters: it forwards construction to
 * CollectionModulePresenter and restricts the holder type to its own abstract ViewHolder, which
 * the portrait A1 presenter extends to look up its layout views.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.movie;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.CollectionModulePresenter;

/**
 * Implementation of Module Presenter class to show a list of movie items.
 */
public abstract class PortraitCollectionPresenter<THolder extends PortraitCollectionPresenter.ViewHolder> extends CollectionModulePresenter<THolder> {

    public PortraitCollectionPresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected static abstract class ViewHolder extends CollectionModulePresenter.ViewHolder {

        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
