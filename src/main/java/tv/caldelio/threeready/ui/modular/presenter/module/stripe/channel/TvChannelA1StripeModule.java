/*
 * Presents a channel stripe: one horizontal row of channel cards with stripe spacing, using the
 * linear layout manager and decoration inherited from StripeModulePresenter. A selector built in
 * the constructor maps TvChannel items to the A1 channel card presenter and Placeholder items to
 * the channel placeholder card presenter, and getCardPresenterSelector returns it for any module
 * config. Each holder inflates the channel stripe layout and binds the title, grid and title
 * placeholder views.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.channel.TvChannelA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.ChannelPlaceholderCardPresenter;

/**
 * Stripes with a item spacing between the items.
 *
 */
public class TvChannelA1StripeModule extends TvChannelStripeModule {

    private final PresenterSelector presenterSelector;

    public TvChannelA1StripeModule(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Keys are item classes, so loaded channels and loading placeholders in the same row each
        // get their own card presenter.
        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(TvChannel.class, new TvChannelA1CardPresenter(context));
        classPresenterSelector.addClassPresenter(Placeholder.class, new ChannelPlaceholderCardPresenter(context));

        presenterSelector = classPresenterSelector;
    }

    @NonNull
    @Override
    public Presenter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        // Not attached to the parent, which only provides layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_a1_stripe, viewGroup, false);
        return new TvChannelA1StripeModule.ViewHolder(view);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    public static class ViewHolder extends TvChannelStripeModule.ViewHolder {

        protected ViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.channel_a1_stripe_title);
            recyclerView = v.findViewById(R.id.channel_a1_stripe_grid);
            titlePlaceholder = v.findViewById(R.id.title_placeholder);
            // Tinted with the LayoutConfig loading placeholder colour, read when the holder is
            // built.
            Drawable drawable = v.getResources().getDrawable(R.drawable.placeholder_title);
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);
        }
    }
}
