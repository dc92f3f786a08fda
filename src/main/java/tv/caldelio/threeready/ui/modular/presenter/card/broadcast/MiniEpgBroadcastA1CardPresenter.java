/*
 * Turns the now/next card into a mini-EPG tile. A click opens the live player for the channel
 * instead of running the inherited click handling, and content markers are shown with the mini-EPG
 * filter.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;

import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.ui.modular.presenter.card.nownext.NowNextA1CardPresenter;

public class MiniEpgBroadcastA1CardPresenter extends NowNextA1CardPresenter {

    public MiniEpgBroadcastA1CardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, ViewHolder holder, NowNext nowNext) {
        // The base click handler is not called, so this logging is the only shared behaviour kept.
        logCardClick(moduleConfig, nowNext);

        // When both now and notAvailable are null, the click is logged but no navigation happens.
        if (nowNext.getNow() != null) {
            navigator.showLivePlayer(nowNext.getNow().getChannelId(), true);
        } else if (nowNext.getNotAvailable() != null) {
            navigator.showLivePlayer(nowNext.getNotAvailable().getId(), true);
        }
    }

    @Override
    protected void updateContentMarkers(ViewHolder holder, NowNext item) {
        // Guarded because the holder may not contain a marker view.
        if (holder.getContentMarkerView() != null) {
            holder.getContentMarkerView().showMarkers(item, ContentMarkers.TypeFilter.MiniEpg);
        }
    }
}
