/*
 * Describes a parcelable page: id, title, type, layout, modules, menu items resolved against a
 * ContentConfig, and sub-page ids.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;

public interface PageConfig extends Parcelable {
    String getId();

    String getTitle();

    PageType getType();

    LayoutConfig getLayoutConfig();

    List<ModuleConfig> getModules();

    List<MenuItemConfig> getMenuItems(ContentConfig contentConfig);

    List<String> getSubPages();

    PageConfig build(ModuleConfig module);

    default MenuItemConfig getMenuItemAtIndex(ContentConfig contentConfig, int index) {
        List<MenuItemConfig> menuItems = getMenuItems(contentConfig);
        // Bounds-checks before get: with three menu items, indices 0 to 2 return an item, while
        // -1, 3 or a null list return null.
        if (index < 0 || menuItems == null || index >= menuItems.size()) {
            return null;
        }
        return menuItems.get(index);
    }
}
