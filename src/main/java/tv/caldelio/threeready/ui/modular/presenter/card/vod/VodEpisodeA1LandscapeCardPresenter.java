package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.view.View;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * Presenter for VOD Episode A1 ( used in episode module type like the watch history )
 */
public class VodEpisodeA1LandscapeCardPresenter<THolder extends VodLandscapeCardPresenter.ViewHolder>
        extends VodLandscapeCardPresenter<THolder> {

    public VodEpisodeA1LandscapeCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder holder, VodItem item) {
        // The parent onClicked is skipped on purpose, so the click is logged here directly.
        logCardClick(moduleConfig, item);
        // Items without a series ID open as movies; all others open the series page at this
        // episode.
        if (item.getSeriesId() == null) {
            navigator.showVodMovieDetailPage(item);
        } else {
            navigator.showVodSeriesDetailPageForEpisode(item);
        }
    }

    @Override
    protected void onCoverLoadSuccess(THolder holder) {
        super.onCoverLoadSuccess(holder);
        // Hide cover overlay view for episode a1 card presenter.
        holder.getCoverOverlayView().setVisibility(View.GONE);
    }

    @Override
    protected void updateTitle(THolder holder, VodItem item) {
        // The title is built from the item's own title plus its season and episode, joined by a
        // space.
        holder.getTitleView().setText(item.getTitleWithSeasonEpisode(translator, item.getTitle(), " "));
    }

    /**
     * The series ID is included, so the same VOD ID under a different series gives a different
     * stable ID.
     */
    @Override
    public long getStableId(VodItem item) {
        // Use VOD ID as stable ID and also the user related states
        // to be able to change the content markers when it's changing.
        return Objects.hash(
                item.getId(),
                item.getSeriesId(),
                item.isSubscribed(),
                item.isRented());
    }
}
