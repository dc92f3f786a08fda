package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Objects;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.SettingsMenuItemConfig;

/**
 * Provide application content configuration.
 */
public interface ContentConfig extends Component, Parcelable {

    /**
     * @return The list of pages.
     */
    List<? extends PageConfig> getPageConfigs();

    /**
     * @return The page config belonging to the menu item.
     */
    default PageConfig getPageConfig(MenuItemConfig itemConfig){
        // Linear scan that returns the first page whose id matches the menu id. Duplicate ids
        // resolve to the earliest page.
        for (PageConfig pageConfig : getPageConfigs()) {
            // Objects.equals lets a null menu id match a page with a null id, instead of throwing.
            if (Objects.equals(itemConfig.getMenuId(), pageConfig.getId())) {
                return pageConfig;
            }
        }
        // No page matches the menu item. Callers must handle null.
        return null;
    }

    /**
     * @return The page config belonging to the pages by id.
     */
    default PageConfig getPageById(String pageId) {
        // A null or empty id never matches, so it returns null before scanning.
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }

        for (PageConfig pageConfig : getPageConfigs()) {
            if (pageId.equals(pageConfig.getId())) {
                return pageConfig;
            }
        }
        return null;
    }

    /**
     * @return The list of main menu.
     */
    List<? extends MenuItemConfig> getMainMenuItems();

    /**
     * Gets the menu item by its given position in the global list of menu items.
     *
     * @param position The position to look up
     * @return The menu item at the given position.
     */
    default MenuItemConfig getMenuItemAtIndex(int position) {
        // Out of range positions, including negatives, yield null rather than an
        // IndexOutOfBoundsException.
        if (position >= 0 && position < getMainMenuItems().size()) {
            return getMainMenuItems().get(position);
        }
        return null;
    }

    /**
     * Gets the menu item by its given id in the global list of menu items.
     *
     * @param menuId The id to look up
     * @return The menu item belonging to the given menu id.
     */
    default MenuItemConfig getMenuItem(String menuId) {
        // A null or empty id returns null. The first matching item wins when ids repeat.
        if (TextUtils.isEmpty(menuId)) {
            return null;
        }
        for (MenuItemConfig itemConfig : getMainMenuItems()) {
            if (menuId.equals(itemConfig.getMenuId())) {
                return itemConfig;
            }
        }
        return null;
    }

    /**
     * Gets the module of the given page which displays the collection with the given id.
     *
     * @param pageId The id of the page to look in
     * @param collectionId The collection id to look up
     * @return The module config belonging to the given collection id.
     */
    default ModuleConfig getCollectionById(String pageId, String collectionId) {
        // An empty collection id cannot match any module, so the page lookup is skipped.
        if (TextUtils.isEmpty(collectionId)) {
            return null;
        }

        // An empty or unknown page id also ends in null through getPageById.
        PageConfig page = getPageById(pageId);
        if (page == null || page.getModules() == null) {
            return null;
        }

        for (ModuleConfig moduleConfig : page.getModules()) {
            // Modules without a collection are skipped. The first module with a matching
            // collection id is returned.
            if (moduleConfig.getCollection() != null
                    && collectionId.equals(moduleConfig.getCollection().getId())) {
                return moduleConfig;
            }
        }

        return null;
    }

    /**
     * @return The list of settings menu.
     */
    List<? extends SettingsMenuItemConfig> getSettingsMenuItems();
}
