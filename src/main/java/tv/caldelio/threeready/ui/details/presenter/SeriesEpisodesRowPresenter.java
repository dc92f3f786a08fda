/*
 * Shared base for the series episode row presenters. It holds the requested season number and
 * episode id, builds the card presenters for the episode strip, and handles episode clicks and
 * scrolling. Subclasses inflate the row, fill a season selector, load a season's episodes into the
 * list returned by getEpisodeListView, and then call scrollToEpisode. A click on an episode card
 * first updates the series detail presenter and then notifies the optional click listener.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.model.SeasonEpisodeRow;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.decorator.VerticalOffsetDecoration;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.TvSeasonEpisodeA1WideCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.vod.VodSeasonEpisodeA1WideCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.HorizontalSnapHelper;

/**
 * Base presenter used to show the episode strip of a series.
 */

public abstract class SeriesEpisodesRowPresenter<THolder extends SeriesEpisodesRowPresenter.ViewHolder> extends BasePresenter<THolder, SeasonEpisodeRow> {
    protected LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    protected Translator translator = Components.get(Translator.class);
    protected OnItemClickListener onItemClickListener;
    protected BaseSeriesDetailPresenter seriesPresenter;
    /**
     * Season requested when the presenter was built; subclasses use it to choose the season
     * selected at first.
     */
    protected int seasonNumber;
    /**
     * Episode to scroll to on the first season load; scrollToEpisode clears it after one use.
     */
    protected String episodeId;
    protected PresenterSelector episodePresenterSelector;


    /**
     * Cards are chosen by item class: Broadcast items get the TV card and VodItem items the VOD
     * card, each wired to the matching click handler below.
     */
    public SeriesEpisodesRowPresenter(Context context, BaseSeriesDetailPresenter seriesDetailPresenter, int currentSeason, String currentEpisode) {
        super(context);
        seriesPresenter = seriesDetailPresenter;
        seasonNumber = currentSeason;
        episodeId = currentEpisode;
        // Bind the presenter for the season episodes.
        episodePresenterSelector = new ClassPresenterSelector()
                .addClassPresenter(Broadcast.class, new TvSeasonEpisodeA1WideCardPresenter<>(context, this::onTvEpisodeClick))
                .addClassPresenter(VodItem.class, new VodSeasonEpisodeA1WideCardPresenter<>(context, this::onVodEpisodeClick));
    }


    /**
     * Walks the items of the list's ItemBridgeAdapter and returns the index of the first
     * ContentItem whose id equals episodeId. If none matches it returns 0, not -1, so the caller
     * falls back to the first episode. Example: ids A, B, C and episodeId C give 2. The list
     * adapter must be an ItemBridgeAdapter holding ContentItem objects, or the casts throw.
     */
    protected int getEpisodePosition(THolder holder, String episodeId) {
        int index = -1;
        for (Object episode : ((ItemBridgeAdapter) holder.getEpisodeListView().getAdapter()).getAdapter().getItems()) {
            index++;
            if (episode != null && ((ContentItem) episode).getId() != null && ((ContentItem) episode).getId().equals(episodeId))
                return index;
        }
        return 0;

    }

    protected void scrollToEpisode(THolder holder) {
        int position = 0;
        // A null id means no episode was requested, or the request was already used, so the strip
        // goes to position 0.
        if (episodeId != null) {
            position = getEpisodePosition(holder, episodeId);
        }
        holder.getEpisodeListView().scrollToPosition(position);
        // Clearing it here makes the requested episode apply only to the first load; later season
        // switches start at the first card.
        episodeId = null;
    }

    @Override
    public void onViewHolderCreated(THolder holder) {
        super.onViewHolderCreated(holder);


        // Runs once per holder, so rebinding does not add the spacing decoration and snap helper
        // again.
        holder.getEpisodeListView()
                .addItemDecoration(new VerticalOffsetDecoration(context, R.dimen.stripe_item_spacing));


        HorizontalSnapHelper horizontalSpaceItemDecoration = new HorizontalSnapHelper();
        horizontalSpaceItemDecoration.attachToRecyclerView(holder.getEpisodeListView());

    }

    /**
     * Stored raw so that one listener can receive both Broadcast and VodItem episodes.
     */
    public <TItem> void setOnItemClickListener(BasePresenter.OnItemClickListener<TItem> listener) {
        onItemClickListener = listener;
    }

    /**
     * Selecting a VOD episode will update the current content
     *
     * @param itemView the episode card view
     * @param vod the selected episode
     */
    public void onVodEpisodeClick(View itemView, VodItem vod) {
        ((VodSeriesDetailPresenter) seriesPresenter).updateEpisode(null, vod);

        // VOD clicks require the series presenter to be a VodSeriesDetailPresenter, or the cast
        // throws; the listener is called only after the episode has been updated.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(itemView, vod);
        }
    }
    /**
     * Selecting a TV broadcast episode will update the current content
     *
     * @param itemView the episode card view
     * @param broadcast the selected episode
     */
    private void onTvEpisodeClick(View itemView, Broadcast broadcast) {
        ((ProgramEpisodeDetailPresenter) seriesPresenter).updateEpisode(null, broadcast);

        // TV clicks require the series presenter to be a ProgramEpisodeDetailPresenter, or the
        // cast throws; the listener runs after the update.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(itemView, broadcast);
        }
    }

    @Override
    public long getStableId(SeasonEpisodeRow item) {
        // Rows with equal ids share a stable id; Objects.hash gives 31 plus the id's hash.
        return Objects.hash(item.getId());
    }


    /**
     * Asks the row to switch to the given season number; each subclass maps the number to its own
     * selector label.
     */
    public abstract void onSeasonSelect(int seasonNumber);

    /**
     * A base ViewHolder containing the RecyclerView with the episodes.
     */
    public abstract class ViewHolder extends Presenter.ViewHolder{

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * @return The view displaying all the episodes.
         */
        public abstract RecyclerView getEpisodeListView();
    }
}
