/*
 * Placeholder for now-and-next cards. It is sized by the now/next card dimensions and swaps the
 * generic cover for the now-and-next placeholder drawable, tinted with the loading color.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;

public class NowAndNextPlaceholderCardPresenter extends PlaceholderCardPresenter {

    public NowAndNextPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.now_next_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.now_next_a1_card_height);
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        Drawable placeholder = context.getResources().getDrawable(R.drawable.placeholder_now_and_next);
        // The tint color comes from the LayoutConfig looked up through Components at each cover
        // update, not from a value kept in this presenter.
        placeholder.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
        // Glide shows the tinted drawable in the cover, and clearOnDetach clears it when the view
        // leaves its window.
        Glide.with(context)
                .load(placeholder)
                .into(holder.getCoverView())
                .clearOnDetach();
    }
}
