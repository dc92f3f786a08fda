/*
 * Placeholder for the gallery module: a full-width card of fixed gallery height whose cover is a
 * recolored vector drawable. VectorChildFinder builds the drawable on a throwaway ImageView, and
 * its paths are filled with the loading placeholder color. Glide then loads that drawable into the
 * side-padded cover.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Placeholder presenter for the gallery module.
 */
public class GalleryPlaceholderCardPresenter extends PlaceholderCardPresenter {

    public GalleryPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // MATCH_PARENT is -1. As -1f it casts back to -1 in onCreateViewHolder, so the card spans
        // its parent.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.placeholder_gallery_height);
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        // Only the sides are inset, matching the module start and end padding. The top and bottom
        // stay 0.
        holder.getCoverView().setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.module_padding_start),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.module_padding_end),
                0);

        // Tint the vector paths with the loading placeholder color.
        ImageView imageView = new ImageView(context);
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.placeholder_gallery, imageView);
        ViewUtils.changeDrawableFillColors(vector, "path_", 0, 4, layoutConfig.getLoadingPlaceHolderColor());

        Glide.with(context)
                .load(imageView.getDrawable())
                .into(holder.getCoverView())
                .clearOnDetach();
    }
}
