/*
 * Placeholder for character cards, sized by the character placeholder dimensions. It replaces the
 * generic cover step with a character drawable, tinted with the loading color from the
 * LayoutConfig looked up through Components and loaded into the cover with Glide.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;

/**
 * Character placeholder card presenter
 */
public class CharacterPlaceholderCardPresenter extends PlaceholderCardPresenter {

    public CharacterPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.character_placeholder_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.character_placeholder_card_height);
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        // FIT_XY stretches the drawable to fill the cover on both axes and ignores its aspect
        // ratio.
        holder.getCoverView().setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable placeholder = context.getResources().getDrawable(R.drawable.placeholder_character);
        placeholder.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
        // clearOnDetach makes Glide clear this request once the cover view is detached from its
        // window.
        Glide.with(context)
                .load(placeholder)
                .into(holder.getCoverView())
                .clearOnDetach();
    }
}
