package tv.caldelio.threeready.ui.modular.presenter.card.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.tv.model.TvMovie;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;

/**
 * A presenter class for content items, showing its title, cover image
 * and some basic information.
 */
public abstract class ContentCardPresenter<THolder extends ContentCardPresenter.ViewHolder, TContentItem extends BaseContentItem>
        extends BaseModularCardPresenter<THolder, TContentItem> {

    public ContentCardPresenter(Context context) {
        super(context);
    }

    /**
     * Holders whose layout has no title view may return null here, which is why the call is
     * guarded.
     */
    @Override
    public void onViewHolderCreated(THolder viewHolder, RecyclerView.RecycledViewPool poolView) {
        super.onViewHolderCreated(viewHolder, poolView);

        if (viewHolder.getTitleView() != null) {
            viewHolder.getTitleView()
                    .setTextColor(layoutConfig.getFontColor());
        }
    }

    /**
     * These steps run in a fixed order: title, cover, description, metadata, then markers.
     * Subclasses override single steps rather than the whole bind.
     */
    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder viewHolder, TContentItem contentItem) {
        super.onBindHolder(moduleConfig, viewHolder, contentItem);

        updateTitle(viewHolder, contentItem);
        updateCover(viewHolder, contentItem);
        updateDescription(viewHolder, contentItem);
        updateMetadata(viewHolder, contentItem);
        updateContentMarkers(viewHolder, contentItem);
    }

    /**
     * Update the title of the item.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param contentItem ContentItem to display.
     */
    protected void updateTitle(THolder viewHolder, TContentItem contentItem) {
        // Unlike the guarded calls elsewhere, this assumes the holder has a title view; a holder
        // that returns null must override this method.
        viewHolder.getTitleView().setText(contentItem.getTitle());
    }

    /**
     * Update the metadata line of an item.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param contentItem ContentItem to display.
     */
    protected void updateMetadata(THolder viewHolder, TContentItem contentItem) {
        // Override if needed.
    }

    /**
     * Update the cover image of an item.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param contentItem ContentItem to display.
     */
    protected void updateCover(THolder viewHolder, TContentItem contentItem) {
        // Movies (TvMovie or VodMovie) get a portrait placeholder while loading; every other item
        // gets a landscape one.
        Glide.with(context)
                .load(contentItem)
                .placeholder(contentItem instanceof TvMovie || contentItem instanceof VodMovie ?
                        R.drawable.portrait_movie_fallback : R.drawable.landscape_movie_fallback)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        onCoverLoadFailed(viewHolder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        onCoverLoadSuccess(viewHolder);
                        return false;
                    }
                })
                .error(getFallbackCover())
                .into(viewHolder.getCoverView())
                .clearOnDetach();
    }

    /**
     * Listener which is called only if the cover is loaded successfully.
     * Can be extended in sub classes to change image or change visibility of other UI elements.
     *
     * @param viewHolder Holder which belongs to the content item.
     */
    protected void onCoverLoadSuccess(THolder viewHolder) {
    }

    /**
     * Listener which is called only if the cover loading finished with error.
     * Can be extended in sub classes to change image or change visibility of other UI elements.
     *
     * @param viewHolder Holder which belongs to the content item.
     */
    protected void onCoverLoadFailed(THolder viewHolder) {
    }

    /**
     * Update the description text of a content item.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param contentItem ContentItem to display.
     */
    protected void updateDescription(THolder viewHolder, TContentItem contentItem) {
        // Optionally override to update description content.
    }

    /**
     * Update the content markers of a content item.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param contentItem ContentItem to display.
     */
    protected void updateContentMarkers(THolder viewHolder, TContentItem contentItem) {
        // Some layouts have no marker view, so the markers are only shown when it is present; only
        // stripe markers are shown on cards.
        if (viewHolder.getContentMarkerView() != null) {
            viewHolder.getContentMarkerView().showMarkers(contentItem, ContentMarkers.TypeFilter.Stripe);
        }
    }

    /**
     * Clearing on unbind cancels a pending cover load so it cannot overwrite a recycled holder.
     */
    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder viewHolder) {
        super.onUnbindHolder(moduleConfig, viewHolder);

        // Stop loading image.
        Glide.with(context)
                .clear(viewHolder.getCoverView());
    }

    /**
     * The id hashes only the content id, so stable ids stay fixed even if other fields of the
     * content item change.
     */
    @Override
    public long getStableId(TContentItem contentItem) {
        return Objects.hash(contentItem.getId());
    }

    /**
     * @return Fallback drawable to display if cover image load fails.
     */
    @DrawableRes
    protected abstract int getFallbackCover();

    /**
     * Custom view holder interface for the content items.
     */
    public abstract static class ViewHolder extends BaseModularCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * @return ImageView which holds the cover of the given content item.
         */
        public abstract ImageView getCoverView();

        /**
         * @return TextView which holds the title of the given content item.
         */
        public abstract TextView getTitleView();

        /**
         * @return Text view which holds the content markers for content item.
         */
        public abstract ContentMarkersView getContentMarkerView();
    }
}
