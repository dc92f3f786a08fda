/*
 * Presents season episode cards with the episode landscape behaviour, but after logging a click it
 * hands the click to a caller-supplied listener instead of navigating. The title is built from the
 * item title or the series title, and the stable ID comes from identifiers alone.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;

/**
 * Presenter class for VOD Season Episodes.
 */
public class VodSeasonEpisodeA1CardPresenter<THolder extends VodLandscapeCardPresenter.ViewHolder>
        extends VodEpisodeA1LandscapeCardPresenter<THolder> {

    private final BasePresenter.OnItemClickListener<VodItem> onItemClickListener;

    public VodSeasonEpisodeA1CardPresenter(Context context, BasePresenter.OnItemClickListener<VodItem> onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder holder, VodItem item) {
        // The parent navigation is replaced, not extended; the listener is called without a null
        // check.
        logCardClick(moduleConfig, item);
        onItemClickListener.onItemClick(holder.view, item);
    }

    @Override
    protected void updateTitle(THolder holder, VodItem item) {
        // A blank episode title falls back to the series title; for example, an item whose title
        // is only whitespace passes its series name to getTitleWithSeasonEpisode.
        String seriesTitle = StringUtils.isBlank(item.getTitle()) ? item.getSeriesTitle() : item.getTitle();
        holder.getTitleView().setText(item.getTitleWithSeasonEpisode(translator, seriesTitle, " "));
    }

    /**
     * Subscription and rental state are left out, so changing them does not change this ID.
     */
    @Override
    public long getStableId(VodItem item) {
        // Stable ID built from the VOD, series and season IDs.
        return Objects.hash(
                item.getId(),
                item.getSeriesId(),
                item.getSeasonId(),
                item.getSeasonId(),
                item.getSeriesId());
    }
}
