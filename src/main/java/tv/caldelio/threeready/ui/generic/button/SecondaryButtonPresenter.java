/*
 * Styles a secondary button when its view holder is created, overriding the parent presenter's
 * hook so the text and background each switch between a pressed look and a default look. Both
 * looks take colors from layoutConfig and the corner radius from getCornerRadius, with colors
 * faded through ColorUtils.applyTransparencyToColor using 0.3.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Presenter for secondary button.
 */
public class SecondaryButtonPresenter extends DefaultButtonPresenter {

    public SecondaryButtonPresenter(Context context) {
        super(context);
    }

    @Override
    public void onViewHolderCreated(ViewHolder vh) {
        // ColorStateList and StateListDrawable pick the first entry whose state set matches, and
        // the empty defaultState matches any state, so the pressed entry must be listed first.
        int[] pressedState = {android.R.attr.state_pressed};
        int[] defaultState = {};

        // Pressed text uses the font color faded with 0.3; every other state uses it unchanged.
        ColorStateList textColor = new ColorStateList(new int[][]{pressedState, defaultState},
                new int[]{ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.3f),
                        layoutConfig.getFontColor()});
        vh.button.setTextColor(textColor);

        StateListDrawable backgroundDrawable = new StateListDrawable();

        // Create background for pressed state.
        {
            float radius = context.getResources().getDimension(getCornerRadius());
            Drawable selected = ViewUtils.roundedCornerDrawable(context, Color.TRANSPARENT, ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f), radius);
            Drawable border = ViewUtils.roundedCornerDrawable(context, ColorUtils.applyTransparencyToColor(layoutConfig.getBlackColor(), 0.3f), radius);

            // LayerDrawable draws later layers on top, so border is painted over selected.
            Drawable drawable = new LayerDrawable(new Drawable[] {selected, border});
            backgroundDrawable.addState(pressedState, drawable);
        }

        // Create background for default state.
        {
            float radius = context.getResources().getDimension(getCornerRadius());
            Drawable drawable = ViewUtils.roundedCornerDrawable(context, Color.TRANSPARENT, ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f), radius);
            // Added after the pressed state so it only applies when the button is not pressed.
            backgroundDrawable.addState(defaultState, drawable);
        }

        vh.button.setBackground(backgroundDrawable);
    }
}
