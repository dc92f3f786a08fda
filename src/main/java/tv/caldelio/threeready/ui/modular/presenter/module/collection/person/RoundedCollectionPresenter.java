/*
 * Abstract collection presenter that adds no behaviour of its own: it passes its context and data
 * source loader to CollectionModulePresenter and narrows the holder type, so rounded collection
 * subclasses must use a holder derived from its nested ViewHolder.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.person;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.CollectionModulePresenter;

/**
 * Abstract presenter for person collection.
 *
 */
public abstract class RoundedCollectionPresenter <THolder extends RoundedCollectionPresenter.ViewHolder> extends CollectionModulePresenter<THolder> {

    protected RoundedCollectionPresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected static abstract class ViewHolder extends CollectionModulePresenter.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
}
