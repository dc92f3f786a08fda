/*
 * Placeholder for the detail page: a single card that fills the row width on phones and wraps its
 * content on tablets. Its cover is a vector drawable whose paths are recolored with the loading
 * placeholder color. That drawable is then loaded with Glide into a cover inset by the module side
 * padding and a top margin.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Presenter to display the detail page placeholder.
 */
public class DetailPlaceholderPresenter extends PlaceholderCardPresenter {

    public DetailPlaceholderPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // The layout constants survive the float round trip: MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) becomes -1f or -2f here and casts back to the same int in onCreateViewHolder.
        return (DeviceUtils.isTablet(context)) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public float getCardHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        holder.getCoverView().setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.module_padding_start),
                context.getResources().getDimensionPixelSize(R.dimen.placeholder_detail_top_margin),
                context.getResources().getDimensionPixelSize(R.dimen.module_padding_end),
                0);

        // Tint the vector paths with the loading placeholder color.
        ImageView imageView = new ImageView(context);
        // VectorChildFinder sets the vector on this throwaway ImageView, and its drawable is read
        // back below for Glide.
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.placeholder_detail, imageView);
        ViewUtils.changeDrawableFillColors(vector, "placeholder_", 0, 14, layoutConfig.getLoadingPlaceHolderColor());

        Glide.with(context)
                .load(imageView.getDrawable())
                .into(holder.getCoverView())
                .clearOnDetach();
    }
}
