/*
 * Builds the stripe module view for portrait movie-type cards. VodMovie items get VOD cards,
 * TvMovie and Recording items both get broadcast cards, and Placeholder items get movie
 * placeholder cards. All of these are kept in one selector that is returned for every module
 * config. onCreateViewHolder inflates the vod_a2_stripe layout, and the inner ViewHolder fills the
 * inherited title, grid and title-placeholder fields. It then tints the placeholder image with the
 * configured loading color.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.TvMovie;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.BroadcastA2PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.MovieA2PlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodA2PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

/**
 * Presenter for a stripe which holds VOD movies, TV movies and recordings.
 */
public class VodA2StripeModulePresenter extends StripeModulePresenter<VodA2StripeModulePresenter.ViewHolder> {

    /**
     * Created once per presenter and reused for every module it renders, so each item class keeps
     * a single card presenter instance.
     */
    private final PresenterSelector presenterSelector;

    public VodA2StripeModulePresenter(Context context, DataSourceLoader dataLoader) {
        super(context, dataLoader);

        // TvMovie and Recording share the same card presenter class but each gets its own
        // instance, so both render as broadcast portrait cards.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(VodMovie.class, new VodA2PortraitCardPresenter(context))
                .addClassPresenter(TvMovie.class, new BroadcastA2PortraitCardPresenter(context))
                .addClassPresenter(Recording.class, new BroadcastA2PortraitCardPresenter(context))
                .addClassPresenter(Placeholder.class, new MovieA2PlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleData) {
        // Ignores the module config, so every stripe of this type maps item classes to cards in
        // the same way.
        return presenterSelector;
    }

    @Override
    public VodA2StripeModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching to the parent, because the RecyclerView adds the returned
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.vod_a2_stripe, parent, false);

        return new VodA2StripeModulePresenter.ViewHolder(view);
    }

    public class ViewHolder extends StripeModulePresenter.ViewHolder {

        protected ViewHolder(View view) {
            super(view);

            // The ids come from vod_a2_stripe. If an id is missing, the inherited field is left
            // null.
            titleView = view.findViewById(R.id.vod_a2_stripe_title);
            recyclerView = view.findViewById(R.id.vod_a2_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);

            // The placeholder drawable is tinted with LayoutConfig's loading color before it is
            // set on the title placeholder image.
            Drawable bgDrawable = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            bgDrawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(bgDrawable);
        }
    }
}
