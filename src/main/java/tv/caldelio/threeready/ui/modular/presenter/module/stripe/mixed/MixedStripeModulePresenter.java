/*
 * Common base for mixed stripe presenters; it adds no behaviour to StripeModulePresenter but ties
 * the generic holder type to its own ViewHolder, so the mixed A1 and mini EPG presenters share one
 * holder root.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

/**
 * Abstract presenter for all mixed stripe type.
 *
 */
public abstract class MixedStripeModulePresenter<THolder extends MixedStripeModulePresenter.ViewHolder> extends StripeModulePresenter<THolder> {

    public MixedStripeModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected abstract static class ViewHolder extends StripeModulePresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
