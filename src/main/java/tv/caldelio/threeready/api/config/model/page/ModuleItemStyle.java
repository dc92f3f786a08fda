/*
 * Parcelable styling for module items: size, title color and font size, background image, gradient
 * and icon, with has* checks paired to several of these getters.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface ModuleItemStyle extends Parcelable {
    float getWidth();

    float getHeight();

    boolean hasTitleColor();

    int getTitleColor();

    boolean hasFontSize();

    float getTitleFontSize();

    boolean hasBackgroundImage();

    String getBackgroundImage();

    GradientStyle getGradientStyle();

    String getIcon();
}
