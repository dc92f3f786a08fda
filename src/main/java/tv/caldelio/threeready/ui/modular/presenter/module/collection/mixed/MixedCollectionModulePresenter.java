/*
 * Intermediate base for mixed collection presenters: it forwards construction to
 * CollectionModulePresenter and restricts the holder type to its own abstract ViewHolder, which
 * concrete presenters such as the mixed A1 and now-and-next ones extend to bind their layout
 * views.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.mixed;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.CollectionModulePresenter;

/**
 * Implementation of Module Presenter class to show a list of collection items.
 */
public abstract class MixedCollectionModulePresenter<THolder extends MixedCollectionModulePresenter.ViewHolder> extends CollectionModulePresenter<THolder> {
    public MixedCollectionModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    public abstract static class ViewHolder extends CollectionModulePresenter.ViewHolder {
        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
