/*
 * Gives DefaultButtonPresenter a vertical layout and corner radius through the getLayout and
 * getCornerRadius hooks it overrides.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.content.Context;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;

/**
 * Presenter for the vertical rounded buttons.
 *
 */
public class VerticalDefaultButtonPresenter extends DefaultButtonPresenter {

    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    public VerticalDefaultButtonPresenter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.vertical_default_button;
    }

    @Override
    protected int getCornerRadius() {
        // Returns a dimension resource id, not a pixel value; the parent presenter resolves it.
        return R.dimen.rounded_vertical_button_radius_elisa;
    }
}
