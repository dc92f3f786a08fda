/*
 * Abstract base for rounded stripe presenters. It adds no behaviour to StripeModulePresenter and
 * only narrows the holder type, so subclasses such as RoundedA1StripePresenter must use a
 * RoundedStripePresenter.ViewHolder.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.person;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

public abstract class RoundedStripePresenter<THolder extends RoundedStripePresenter.ViewHolder>
        extends StripeModulePresenter<THolder> {

    public RoundedStripePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected abstract static class ViewHolder extends StripeModulePresenter.ViewHolder {
        protected ViewHolder(View view) {
            super(view);
        }
    }
}
