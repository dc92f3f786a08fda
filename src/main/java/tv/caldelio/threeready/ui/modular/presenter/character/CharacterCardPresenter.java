/*
 * Base for character cards. It loads the item's cover through Glide, cropped to a circle, and uses
 * the kids placeholder both while loading and on error. It cancels that load when the holder is
 * unbound. On click it runs the parent handling and then opens the series detail page. Subclasses
 * supply the holder and its cover view.
 */
package tv.caldelio.threeready.ui.modular.presenter.character;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

/**
 * Base presenter for character cards with a circular cover.
 */
public abstract class CharacterCardPresenter<THolder extends CharacterCardPresenter.ViewHolder, TItem extends VodSeries> extends ContentCardPresenter<THolder, TItem> {

    protected CharacterCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected void updateCover(THolder holder, TItem item) {
        // The item itself is the Glide model, and the circle crop transform makes the cover round.
        // clearOnDetach cancels the request if the cover view is detached from its window before
        // loading ends.
        Glide.with(context)
                .load(item)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(getFallbackCover())
                .error(getFallbackCover())
                .into(holder.getCoverView())
                .clearOnDetach();
    }

    @Override
    public void onUnbindHolder(THolder holder) {
        // Clearing the target cancels any pending load and releases the image, so a recycled cover
        // view does not flash the previous character.
        Glide.with(context)
                .clear(holder.getCoverView());
    }

    @Override
    public void onClicked(ModuleConfig playlist, THolder holder, TItem item) {
        super.onClicked(playlist, holder, item);
        // Navigation uses the item's id and runs after the parent click handling.
        navigator.showVodSeriesDetailPage(item.getId());
    }

    @Override
    protected int getFallbackCover() {
        return R.drawable.kids_placeholder;
    }

    @Override
    public long getStableId(VodSeries vodSeries) {
        // Objects.hash of the id and series id gives an int widened to long, so equal id pairs
        // always map to the same stable id.
        return Objects.hash(vodSeries.getId(), vodSeries.getSeriesId());
    }

    /**
     * Wrapper class for the UI references.
     */
    protected abstract static class ViewHolder extends ContentCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }

}
