/*
 * Presents a now-and-next collection module. NowNext items are drawn with the A1 now/next card and
 * Placeholder items with the now-and-next placeholder card, through one selector that the
 * constructor builds and that is returned for every module config. The view holder reuses the
 * mixed A1 collection layout and its view ids, filling the inherited title, grid and tinted title
 * placeholder fields.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.mixed;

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
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.nownext.NowNextA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.NowAndNextPlaceholderCardPresenter;

/**
 * Implementation of Module Presenter class to show the event items.
 */
public class NowAndNextCollectionModulePresenter extends MixedCollectionModulePresenter<NowAndNextCollectionModulePresenter.ViewHolder> {

    public NowAndNextCollectionModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Created once per presenter, so both card presenters are shared by all modules it binds.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(NowNext.class, new NowNextA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new NowAndNextPlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        // The config is not consulted; the constructor's selector is always returned.
        return presenterSelector;
    }

    @Override
    public NowAndNextCollectionModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Shares the mixed A1 collection layout rather than having one of its own, so the holder
        // below looks up the mixed A1 ids.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mixed_a1_collection, parent, false);

        return new NowAndNextCollectionModulePresenter.ViewHolder(view);
    }

    protected static class ViewHolder extends MixedCollectionModulePresenter.ViewHolder {

        protected ViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.mixed_a1_collection_title);
            recyclerView = view.findViewById(R.id.mixed_a1_collection_grid);

            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            // Goes through the inherited view field; the tint colour is read from LayoutConfig on
            // each holder creation.
            Drawable drawable = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);

        }
    }
}
