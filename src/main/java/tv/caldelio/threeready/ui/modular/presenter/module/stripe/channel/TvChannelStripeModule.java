/*
 * Common abstract base for channel stripes: it adds no behaviour beyond StripeModulePresenter and
 * only narrows the holder type to its own nested ViewHolder, so channel stripe presenters share
 * one holder base.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.channel;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

public abstract class TvChannelStripeModule<THolder extends TvChannelStripeModule.ViewHolder> extends StripeModulePresenter<THolder> {
    public TvChannelStripeModule(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    protected static abstract class ViewHolder extends StripeModulePresenter.ViewHolder {
        protected ViewHolder(View v) {
            super(v);
        }
    }

}
