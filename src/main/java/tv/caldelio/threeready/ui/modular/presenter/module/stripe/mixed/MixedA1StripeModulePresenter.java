/*
 * Presents a titled horizontal stripe of mixed content cards and picks a card presenter for each
 * item by its class. Broadcasts, recordings and VOD items go through an
 * AlignmentPresenterSelector, which returns the portrait card when the ContentItem reports
 * portrait, the landscape card otherwise, and an empty presenter for anything that is not a
 * ContentItem. Subscription options, VOD series, TV series and placeholders each have one fixed
 * card. The view holder binds the title, grid and title placeholder views from the mixed_a1_stripe
 * layout and tints the placeholder drawable with the configured loading colour.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.BroadcastA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.TvMovieA1PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.MixedPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.ProgramSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.VodSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.subscription.SubscriptionOptionCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodA1PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodEpisodeA1LandscapeCardPresenter;

/**
 * Presenter for mixed a1 type.
 *
 */
public class MixedA1StripeModulePresenter extends MixedStripeModulePresenter<MixedA1StripeModulePresenter.ViewHolder> {

    /**
     * Built once in the constructor and returned for every module config.
     */
    private final PresenterSelector presenterSelector;

    public MixedA1StripeModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Items are matched by class, so each type listed below needs its own entry to be given a
        // card.
        presenterSelector = new ClassPresenterSelector()
                // Broadcast
                .addClassPresenterSelector(Broadcast.class,
                        new AlignmentPresenterSelector(
                                new BroadcastA1CardPresenter<>(context),
                                new TvMovieA1PortraitCardPresenter(context)
                        )
                )
                // Recording
                .addClassPresenterSelector(Recording.class,
                        new AlignmentPresenterSelector(
                                new BroadcastA1CardPresenter<>(context),
                                new TvMovieA1PortraitCardPresenter(context)
                        )
                )

                // VOD
                .addClassPresenterSelector(VodItem.class,
                        new AlignmentPresenterSelector(
                                new VodEpisodeA1LandscapeCardPresenter<>(context),
                                new VodA1PortraitCardPresenter(context)
                        )
                )
                // Subscription option.
                .addClassPresenter(SubscriptionOption.class, new SubscriptionOptionCardPresenter(context))
                // Vod Series
                .addClassPresenter(VodSeries.class, new VodSeriesA1CardPresenter(context))
                // TV Series
                .addClassPresenter(TvSeries.class, new ProgramSeriesA1CardPresenter(context))
                // Placeholder
                .addClassPresenter(Placeholder.class, new MixedPlaceholderCardPresenter(context));
    }

    @Override
    public MixedA1StripeModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mixed_a1_stripe, parent, false);
        return new MixedA1StripeModulePresenter.ViewHolder(view);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig module) {
        // The module argument is ignored, so every mixed A1 stripe shares the same card mapping.
        return presenterSelector;
    }

    protected static class ViewHolder extends MixedStripeModulePresenter.ViewHolder {

        protected ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.mixed_a1_stripe_title);
            recyclerView = view.findViewById(R.id.mixed_a1_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            // The title placeholder image is loaded here rather than from the layout so that it
            // can be tinted with the colour from LayoutConfig.
            Drawable drawable = ResourcesCompat.getDrawable(this.view.getResources(),
                    R.drawable.placeholder_title, null);

            // If the drawable cannot be loaded, the placeholder view gets no image from this code.
            if (drawable != null) {
                drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
                titlePlaceholder.setImageDrawable(drawable);
            }
        }
    }
}
