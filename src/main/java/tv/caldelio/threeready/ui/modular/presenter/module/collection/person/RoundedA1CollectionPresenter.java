/*
 * Presents a collection module as a list whose item cards come from one class-keyed selector built
 * at construction, inflating its own layout for each holder. The constructor registers a card
 * presenter only for Placeholder items, and getCardPresenterSelector hands out that same selector
 * whatever module config it is given. The nested holder finds the title, grid and title
 * placeholder views in the inflated layout.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.person;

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
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.CharacterPlaceholderCardPresenter;

/**
 * Presenter for character collection.
 *
 */
public class RoundedA1CollectionPresenter extends RoundedCollectionPresenter<RoundedA1CollectionPresenter.ViewHolder> {


    public RoundedA1CollectionPresenter(Context context, DataSourceLoader userInteractor) {
        super(context, userInteractor);
        // Built once per presenter instance, so every module this presenter renders shares these
        // card presenters.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(Placeholder.class, new CharacterPlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    @NonNull
    @Override
    public RoundedA1CollectionPresenter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the view is not
        // added to it here.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.character_a1_collection, parent, false);
        return new RoundedA1CollectionPresenter.ViewHolder(view);
    }

    public static class ViewHolder extends RoundedCollectionPresenter.ViewHolder {
        public ViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.person_a1_collection_title);
            recyclerView = v.findViewById(R.id.person_a1_collection_grid);
            titlePlaceholder = v.findViewById(R.id.title_placeholder);
            // The title placeholder image is tinted with the loading placeholder colour read from
            // the LayoutConfig component each time a holder is built.
            Drawable drawable = v.getResources().getDrawable(R.drawable.placeholder_title);
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);
        }
    }
}
