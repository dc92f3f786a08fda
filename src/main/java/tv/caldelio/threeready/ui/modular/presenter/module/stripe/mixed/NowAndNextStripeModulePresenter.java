/*
 * Draws a stripe module whose entries are NowNext items or Placeholder items, and gives each entry
 * the card presenter that matches its class. The constructor builds the class-to-presenter map
 * once. onCreateViewHolder inflates the mixed_a1_stripe layout, and the nested ViewHolder finds
 * the title, grid and title placeholder views in it. StripeModulePresenter then takes the card
 * selector from getCardPresenterSelector, which ignores the module config and returns the same
 * selector every time.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.nownext.NowNextA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.NowAndNextPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

/**
 * Stripe module implementation which displays mixed stripe containing the
 * current broadcast of programs.
 */
public class NowAndNextStripeModulePresenter extends StripeModulePresenter<NowAndNextStripeModulePresenter.ViewHolder> {

    /**
     * Built once in the constructor and returned for every module, so all stripes drawn by this
     * presenter share these two card presenter instances.
     */
    private final PresenterSelector presenterSelector;

    public NowAndNextStripeModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // The card presenter is chosen by the item's class: NowNext items get the A1 now-next
        // card, and Placeholder items get the now-and-next placeholder card.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(NowNext.class, new NowNextA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new NowAndNextPlaceholderCardPresenter(context));
    }

    @Override
    public NowAndNextStripeModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot uses the parent only for layout params. The RecyclerView
        // attaches the returned view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mixed_a1_stripe, parent, false);

        return new NowAndNextStripeModulePresenter.ViewHolder(view);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    /**
     * The three ids looked up here must exist in mixed_a1_stripe, because the fields are set
     * straight from findViewById.
     */
    protected static class ViewHolder extends StripeModulePresenter.ViewHolder {
        protected ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.mixed_a1_stripe_title);
            recyclerView = view.findViewById(R.id.mixed_a1_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            Drawable drawable = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            // The tint comes from the LayoutConfig resolved through Components when the holder is
            // built, so holders created after a config change pick up the new loading color.
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);
        }
    }
}
