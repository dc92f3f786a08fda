/*
 * Presents a collection module of TV channel cards. The constructor builds one class-to-presenter
 * selector that sends TvChannel items to the A1 channel card and Placeholder items to the channel
 * placeholder card, and getCardPresenterSelector returns that selector for every module.
 * onCreateViewHolder inflates the channel A1 collection layout and wraps it in the nested holder.
 * The holder fills the inherited title, grid and title placeholder fields and tints the
 * placeholder image with the loading colour from LayoutConfig.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection.channel;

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
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.channel.TvChannelA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.ChannelPlaceholderCardPresenter;

/**
 * Implementation of CollectionPresenter class to show a list of tv channel items.
 */
public class TvChannelA1CollectionPresenter extends TvChannelCollectionPresenter<TvChannelA1CollectionPresenter.ViewHolder> {

    public TvChannelA1CollectionPresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Built once, so every module bound by this presenter shares these two card presenter
        // instances.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(TvChannel.class, new TvChannelA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new ChannelPlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        // The config argument is not read; the selector fixed in the constructor is returned.
        return presenterSelector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot returns the inflated layout root without adding it to the
        // parent.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.channel_a1_collection, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends TvChannelCollectionPresenter.ViewHolder {

        public ViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.channel_a1_collection_title);
            recyclerView = view.findViewById(R.id.channel_a1_collection_grid);

            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            Drawable drawable = view.getResources().getDrawable(R.drawable.placeholder_title);
            // The colour is fetched from the LayoutConfig component each time a holder is built.
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);

        }
    }
}
