/*
 * Presents a collection module that mixes broadcasts, recordings, on-demand items, on-demand
 * series and TV series. The constructor builds one class-keyed selector, and
 * getCardPresenterSelector returns it whatever the module. For Broadcast, Recording and VodItem
 * the selector nests a second selector holding two card presenters, while the other classes map to
 * a single presenter. onCreateViewHolder inflates the mixed A1 collection layout, and the nested
 * holder wires the title, grid and tinted title placeholder into the fields it inherits.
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
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.BroadcastA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.TvMovieA1LandscapeCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.MixedPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.ProgramSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.VodSeriesA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodA1LandscapeCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodEpisodeA1LandscapeCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.AlignmentPresenterSelector;

/**
 * Implementation of CollectionPresenter class to show a list of collection items.
 */
public class MixedA1CollectionModulePresenter extends MixedCollectionModulePresenter<MixedA1CollectionModulePresenter.ViewHolder> {

    public MixedA1CollectionModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Broadcast and Recording get separate instances of the same two card presenter classes,
        // and for these and VodItem the nested AlignmentPresenterSelector picks one of its two
        // presenters per item; Placeholder items get the mixed placeholder card.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenterSelector(Broadcast.class, new AlignmentPresenterSelector(new BroadcastA1CardPresenter<>(context), new TvMovieA1LandscapeCardPresenter(context)))
                .addClassPresenterSelector(Recording.class, new AlignmentPresenterSelector(new BroadcastA1CardPresenter<>(context), new TvMovieA1LandscapeCardPresenter(context)))
                .addClassPresenterSelector(VodItem.class, new AlignmentPresenterSelector(new VodEpisodeA1LandscapeCardPresenter<>(context), new VodA1LandscapeCardPresenter<>(context)))
                .addClassPresenter(VodSeries.class, new VodSeriesA1CardPresenter(context))
                .addClassPresenter(TvSeries.class, new ProgramSeriesA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new MixedPlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        // The module config is ignored; every module sees the selector built in the constructor.
        return presenterSelector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // With attachToRoot false the layout root comes back unattached to the parent.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mixed_a1_collection, parent, false);

        return new ViewHolder(view);
    }

    protected static class ViewHolder extends MixedCollectionModulePresenter.ViewHolder {

        protected ViewHolder(@NonNull View view) {
            super(view);

            // These ids come from the mixed A1 layout inflated above, so a layout change must keep
            // them.
            titleView = view.findViewById(R.id.mixed_a1_collection_title);
            recyclerView = view.findViewById(R.id.mixed_a1_collection_grid);

            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            // Reads the drawable through the holder's inherited view field rather than the
            // constructor argument.
            Drawable drawable = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            // Tinted with LayoutConfig's loading placeholder colour, looked up each time a holder
            // is created.
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);

        }
    }
}
