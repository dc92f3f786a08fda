package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

/**
 * Base menu entry shown with a title and an icon.
 */
public interface MenuItemConfig extends Parcelable {
    String getMenuTitle();
    String getMenuIcon();

    /**
     * Id of this menu item.
     */
    String getMenuId();
}
