/*
 * Builds the stripe module view for TV and VOD series. The constructor registers a card presenter
 * for each item class (VodSeries, TvSeries, Placeholder) in one selector, and
 * getCardPresenterSelector returns that selector for every module. onCreateViewHolder inflates the
 * series stripe layout and wraps it in the inner ViewHolder. The ViewHolder fills the inherited
 * title, grid and title-placeholder fields and tints the placeholder image with the configured
 * loading color.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.series;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.PlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.ProgramSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.VodSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

/**
 * Presenter for a stripe which holds TV/VOD series.
 */
public class SeriesStripePresenter extends StripeModulePresenter<SeriesStripePresenter.ViewHolder> {

    /**
     * Built once in the constructor and shared by every stripe this presenter creates, so card
     * presenters are not rebuilt for each module.
     */
    private final PresenterSelector presenterSelector;

    public SeriesStripePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(VodSeries.class, new VodSeriesA1CardPresenter(context))
                .addClassPresenter(TvSeries.class, new ProgramSeriesA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new PlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleData) {
        // The moduleData argument is ignored, so every series stripe uses the same class-to-card
        // mapping.
        return presenterSelector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params are applied but the RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.series_a1_stripe, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends StripeModulePresenter.ViewHolder {

        protected ViewHolder(View view) {
            super(view);

            // Assigns the fields inherited from the base ViewHolder. The ids must exist in
            // series_a1_stripe, or findViewById returns null and later use of these fields fails.
            titleView = view.findViewById(R.id.series_a1_stripe_title);
            recyclerView = view.findViewById(R.id.series_a1_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);

            // Tints the title placeholder drawable with the LayoutConfig loading color, so the
            // title area shows a colored shape while content loads.
            Drawable bgDrawable = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            bgDrawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(bgDrawable);
        }
    }
}
