/*
 * Parcelable menu action that reports which MenuItemActionType it performs.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface MenuItemAction extends Parcelable {
    MenuItemActionType getType();
}
