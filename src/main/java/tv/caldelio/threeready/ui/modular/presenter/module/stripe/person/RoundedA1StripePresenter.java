/*
 * Draws a rounded stripe whose entries are VodSeries items, shown as character A1 cards, or
 * Placeholder items, shown as character placeholder cards. The constructor builds one class-keyed
 * selector. onCreateViewHolder inflates character_a1_stripe, and the ViewHolder binds the title,
 * grid and title placeholder views from it by their person_a1 ids. getCardPresenterSelector
 * ignores the module config and returns that single selector for every module.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.person;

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
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.CharacterPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.character.CharacterA1CardPresenter;

public class RoundedA1StripePresenter extends RoundedStripePresenter<RoundedA1StripePresenter.ViewHolder> {
    /**
     * Shared by every module this presenter draws. It is created once, so the card presenters are
     * not rebuilt per stripe.
     */
    private final PresenterSelector presenterSelector;

    public RoundedA1StripePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // A VodSeries entry is drawn with the character card. Placeholder entries use the matching
        // character placeholder card while real items are absent.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(VodSeries.class, new CharacterA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new CharacterPlaceholderCardPresenter(context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds this view to the
        // parent.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.character_a1_stripe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    public static class ViewHolder extends RoundedStripePresenter.ViewHolder {
        protected ViewHolder(View view) {
            super(view);
            // The ids use the person_a1 prefix, while the layout file is character_a1_stripe. Both
            // names must match the layout resources as they stand.
            titleView = view.findViewById(R.id.person_a1_stripe_title);
            recyclerView = view.findViewById(R.id.person_a1_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            Drawable drawable = view.getResources().getDrawable(R.drawable.placeholder_title);
            // The title placeholder image is tinted with the loading placeholder color from the
            // LayoutConfig component in effect at holder creation.
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);
        }

    }
}
