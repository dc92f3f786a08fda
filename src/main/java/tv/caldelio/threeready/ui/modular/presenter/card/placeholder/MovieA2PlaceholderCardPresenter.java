/*
 * Sizes placeholder cards to the portrait A2 movie card dimensions and takes its cover, binding
 * and blink animation from PlaceholderCardPresenter.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;

import tv.caldelio.threeready.ui.R;

public class MovieA2PlaceholderCardPresenter extends PlaceholderCardPresenter {

    public MovieA2PlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // The float pixel size is truncated to an int in onCreateViewHolder, so 210.4 becomes 210.
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_height);
    }
}
