/*
 * Base for series cards in the TV area: a click first runs the inherited click handling and then
 * opens the TV series detail page for the clicked series.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.series;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.Series;

/**
 * Base presenter for a card containing a series.
 */
public abstract class ProgramSeriesCardPresenter<THolder extends ProgramSeriesCardPresenter.ViewHolder> extends SeriesCardPresenter<THolder> {

    protected ProgramSeriesCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onClicked(ModuleConfig config, THolder viewHolder, Series item) {
        super.onClicked(config, viewHolder, item);

        // The detail page is keyed by getId, not by getSeriesId.
        navigator.showTvSeriesDetailPage(item.getId());
    }

    public abstract class ViewHolder extends SeriesCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
