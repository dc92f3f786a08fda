/*
 * Placeholder for series and episode cards. It is sized by the series episode dimensions and shows
 * the series placeholder drawable tinted in the loading color.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;

/**
 * Placeholder presenter for series and episode cards.
 */
public class MixedPlaceholderCardPresenter extends PlaceholderCardPresenter {

    private int index;

    public MixedPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.series_episode_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.series_episode_card_height);
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        // A drawable is fetched on each cover update. It is then tinted with the loading
        // placeholder color from the LayoutConfig obtained through Components.
        Drawable placeholder = context.getResources().getDrawable(R.drawable.placeholder_series);
        placeholder.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
        // clearOnDetach has Glide clear the request once the cover view is detached from its
        // window.
        Glide.with(context)
                .load(placeholder)
                .into(holder.getCoverView())
                .clearOnDetach();
    }
}
