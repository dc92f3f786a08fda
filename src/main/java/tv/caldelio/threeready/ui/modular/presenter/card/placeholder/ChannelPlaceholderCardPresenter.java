/*
 * Sizes placeholder cards to the channel card dimensions and takes its cover, binding and blink
 * animation from PlaceholderCardPresenter.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;

import tv.caldelio.threeready.ui.R;

public class ChannelPlaceholderCardPresenter extends PlaceholderCardPresenter {

    public ChannelPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // getDimension gives pixels as a float, and onCreateViewHolder truncates it to an int, so
        // 120.6 becomes 120.
        return context.getResources().getDimension(R.dimen.channel_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.channel_a1_card_height);
    }
}
