/*
 * Base for series cards in the VOD area: a click is logged with logCardClick and then opens the
 * VOD series detail page for the series' id.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.series;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.Series;

/**
 * Base presenter for a card containing a series.
 */
public abstract class VodSeriesCardPresenter<THolder extends VodSeriesCardPresenter.ViewHolder> extends SeriesCardPresenter<THolder> {

    protected VodSeriesCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onClicked(ModuleConfig config, THolder viewHolder, Series item) {
        // super.onClicked is not called here; the click is recorded directly through logCardClick
        // before navigating.
        logCardClick(config, item);
        navigator.showVodSeriesDetailPage(item.getId());
    }

    public abstract class ViewHolder extends SeriesCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
