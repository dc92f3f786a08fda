/*
 * Sizes placeholder cards to the editorial card dimensions and takes its cover, binding and blink
 * animation from PlaceholderCardPresenter.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;

import tv.caldelio.threeready.ui.R;

public class EditorialPlaceholderCardPresenter extends PlaceholderCardPresenter {

    public EditorialPlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // The float pixel size is cast to an int in onCreateViewHolder, so any fraction is
        // dropped, for example 240.5 becomes 240.
        return context.getResources().getDimension(R.dimen.editorial_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.editorial_a1_card_height);
    }
}
