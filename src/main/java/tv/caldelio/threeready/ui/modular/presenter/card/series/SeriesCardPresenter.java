/*
 * Common layer for every series card. It fixes the item type to Series, supplies the landscape
 * fallback cover and derives a stable list id from the series' two identifiers. Subclasses provide
 * the concrete holder, which must expose a progress indicator in addition to what
 * ContentCardPresenter.ViewHolder requires.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.series;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.Series;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

/**
 * Presenter class for a card displaying a series.
 */
public abstract class SeriesCardPresenter<THolder extends SeriesCardPresenter.ViewHolder> extends ContentCardPresenter<THolder, Series> {
    protected SeriesCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ModuleConfig config, THolder viewHolder, Series series) {
        super.onBindHolder(config, viewHolder, series);
    }

    @Override
    public void onViewHolderCreated(THolder viewHolder, RecyclerView.RecycledViewPool recycledViewPool) {
        super.onViewHolderCreated(viewHolder, recycledViewPool);
    }

    @Override
    protected int getFallbackCover() {
        return R.drawable.landscape_fallback;
    }

    /**
     * Objects.hash(a, b) computes 31 * (31 + hash(a)) + hash(b), so items that share getId but
     * differ in getSeriesId get different ids. The int result is widened to long.
     */
    @Override
    public long getStableId(Series item) {
        return Objects.hash(item.getId(), item.getSeriesId());
    }

    public abstract class ViewHolder extends ContentCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        public abstract ProgressIndicatorView getProgressIndicatorView();
    }
}
