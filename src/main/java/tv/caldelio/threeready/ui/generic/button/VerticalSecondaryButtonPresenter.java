/*
 * Gives SecondaryButtonPresenter the vertical_default_button layout, the same layout
 * VerticalDefaultButtonPresenter inflates.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.content.Context;

import tv.caldelio.threeready.ui.R;

/**
 * Presenter for the vertical text buttons.
 *
 */
public class VerticalSecondaryButtonPresenter extends SecondaryButtonPresenter {

    public VerticalSecondaryButtonPresenter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.vertical_default_button;
    }
}
