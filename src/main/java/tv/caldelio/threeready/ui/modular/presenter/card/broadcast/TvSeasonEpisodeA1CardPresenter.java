/*
 * Specializes the A1 broadcast card for episode lists. A click is logged and handed to a
 * caller-supplied listener instead of opening a detail page. The title always carries season and
 * episode numbering, and the stable id also depends on series and episode, so entries that share
 * broadcast and program ids can still differ.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;

public class TvSeasonEpisodeA1CardPresenter<THolder extends BroadcastA1CardPresenter.ViewHolder>
        extends BroadcastA1CardPresenter<THolder> {

    /**
     * Required for clicks: onClicked calls it without a null check.
     */
    private final BasePresenter.OnItemClickListener<Broadcast> onItemClickListener;

    public TvSeasonEpisodeA1CardPresenter(Context context,
                                          BasePresenter.OnItemClickListener<Broadcast> onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder holder, Broadcast broadcast) {
        // The inherited navigation is skipped; the listener alone decides what a click does.
        logCardClick(moduleConfig, broadcast);
        onItemClickListener.onItemClick(holder.view, broadcast);
    }

    @Override
    protected void updateTitle(THolder holder, Broadcast broadcast) {
        // Uses the broadcast title even for series episodes and never falls back to the series
        // title, unlike the shared updateTitle.
        holder.getTitleView().setText(broadcast.getTitleWithSeasonEpisode(
                translator, broadcast.getTitle(), " "));
    }

    @Override
    public long getStableId(Broadcast broadcast) {
        // Adding the series id and episode number lets two entries with the same id and program id
        // but a different episode get different ids, hash collisions aside.
        return Objects.hash(broadcast.getId(), broadcast.getProgramId(), broadcast.getSeriesId(), broadcast.getEpisodeNumber());
    }
}
