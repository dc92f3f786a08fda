package tv.caldelio.threeready.api.generic.helper;

import android.graphics.Color;
import android.text.TextUtils;

import tv.caldelio.threeready.api.logger.Log;

public class ColorUtils {
    private static final String TAG = "tv.caldelio.threeready.api.generic.helper.ColorUtils";

    /**
     * @param colorStr - color in #RRGGBB format
     * @param defaultColor - default color if parsing of color string failed
     * @return parsed color
     */
    public static int parseColor(String colorStr, int defaultColor) {
        if (TextUtils.isEmpty(colorStr)) {
            return defaultColor;
        }

        try {
            return Color.parseColor(colorStr);
        } catch (Exception ex) {
            // Invalid strings are logged and the default color is returned.
            Log.e(TAG, "Can't parse color '" + colorStr + "'", ex);
        }

        return defaultColor;
    }

    public static int applyTransparencyToColor(int color, float transparency) {
        // Transparency is a fraction from 0 to 1, for example 0.5 gives alpha 127 because the cast
        // truncates.
        return Color.argb((int) (255 * transparency), Color.red(color), Color.green(color), Color.blue(color));
    }
}
