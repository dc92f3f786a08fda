/*
 * Parcelable styling for a whole module: background, title, text and placeholder colors, and the
 * style shared by its items.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface ModuleStyle extends Parcelable {
    boolean hasBackgroundImage();

    String getBackgroundImage();

    int getBackgroundColor();

    boolean hasTitleColor();

    int getTitleColor();

    boolean hasTextColor();

    int getTextColor();

    int getPlaceholderColor();

    /**
     * Configurations for modules items.
     */
    ModuleItemStyle getItemsStyle();
}
