/*
 * Media route chooser dialog restyled as a bottom sheet. After the library builds its views, the
 * title view is hidden through reflection, and the window is given a width, bottom gravity,
 * dimming and a background color from the layout configuration.
 */
package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteChooserDialog;

import java.lang.reflect.Field;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/***
 * Custom media route chooser dialog
 */
public class ElisaMediaRouteChooserDialog extends MediaRouteChooserDialog {

    public ElisaMediaRouteChooserDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title view
        try {
            // The title view is a private field of the library dialog, so it is reached through
            // reflection. If that fails, the exception is swallowed and the title simply stays
            // visible.
            Field field = MediaRouteChooserDialog.class.getDeclaredField("mTitleView");
            field.setAccessible(true);
            ((TextView) field.get(this)).setVisibility(View.GONE);
        } catch (Exception e) {
            // nothing to handle
        }

        // set custom layout parameters
        Window window = getWindow();
        WindowManager.LayoutParams layoutParameters = window.getAttributes();
        // In landscape the dialog uses a fixed width from resources; in portrait it fills the
        // screen width.
        if (DeviceUtils.isLandscape(getContext())) {
            layoutParameters.width = getContext().getResources().getDimensionPixelSize(R.dimen.cast_dialog_landscape_width);
        } else {
            layoutParameters.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParameters.gravity = Gravity.BOTTOM;
        // A dim of 0.7 darkens the screen behind to 30% brightness, and it takes effect because
        // FLAG_DIM_BEHIND is added below.
        layoutParameters.dimAmount = 0.7f;
        window.setAttributes(layoutParameters);

        // set window layout
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window background takes the layout configuration's placeholder color.
        getWindow().setBackgroundDrawable(new ColorDrawable(Components.get(LayoutConfig.class).getPlaceholderColor()));
    }
}
