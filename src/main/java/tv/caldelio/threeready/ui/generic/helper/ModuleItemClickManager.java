package tv.caldelio.threeready.ui.generic.helper;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleItemAction;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Performs actions for module item click events.
 */
public class ModuleItemClickManager {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.helper.ModuleItemClickManager";

    /**
     * Performs an action when a module item is clicked in the user interface.
     *
     * @param moduleItem ModuleItem which was clicked by the user.
     * @param navigator Navigator instance for screen switching.
     * @param config Currently loaded {@link ContentConfig} model.
     */
    public static void onModuleItemClick(ModuleItem moduleItem, Navigator navigator, ContentConfig config) {
        ModuleItemAction moduleItemAction = moduleItem.getModuleAction();

        // Items without an action are ignored.
        if(moduleItemAction == null) {
            return;
        }

        switch (moduleItemAction.getActionType()) {
            // The branch order carries no meaning; every type not listed, including the default
            // case placed here, is dropped.
            case SUBPAGE -> openSubMenuAction(moduleItemAction.getSubpageId(), moduleItemAction.getMenuTabId(), navigator, config);
            case MENU_TAB -> openMenuAction(moduleItemAction.getMenuTabId(), navigator, config);
            case COLLECTION -> openCollectionAction(moduleItem.getTitle(), moduleItem.getPageId(), moduleItemAction.getCollectionId(), navigator, config);
            case MODULE -> openModuleAction(moduleItem.getTitle(), moduleItemAction.getModule(), navigator);
            case PAGE, VIEW_ALL -> openPageAction(moduleItemAction.getPageId(), navigator, config);
            case APPLICATION -> openApplication(moduleItemAction.getPackageName());
            case DEEP_LINK -> openDeepLink(moduleItemAction.getDeepLink());
            case INTENT -> openIntent(moduleItemAction.getPackageName(), moduleItemAction.getAction(), moduleItemAction.getUri(), moduleItemAction.getExtras());
            default -> { /* Drop event. */ }
            case CATEGORY -> openCategory(moduleItemAction.getCategoryId());
        }
    }

    /**
     * Builds the intent for the module item. The intent is not started.
     */
    private static void openIntent(String packageName, String action, String uri, Map<String, String> extras) {
        // TODO add security, whitelisting pattern for packageNames
        Intent intent = new Intent(action, Uri.parse(uri));
        // Setting the package limits the intent to that application.
        intent.setPackage(packageName);

        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }
    }

    /**
     * Category actions are not handled yet.
     */
    private static void openCategory(String categoryId) {
        // TODO: after category is decided
    }

    /**
     * Deep link actions are not handled yet.
     */
    private static void openDeepLink(String deepLink) {

        // TODO add security, whitelisting pattern
    }

    /**
     * Application actions are not handled yet.
     */
    private static void openApplication(String packageName) {

        // TODO add security, whitelisting pattern for packageNames
    }

    /**
     * The pageId specified in the action must be used.
     */
    private static void openPageAction(String pageId, Navigator navigator, ContentConfig contentConfig) {
        PageConfig pageConfig = contentConfig.getPageById(pageId);

        if (pageConfig == null) {
            Log.e(TAG, "Page not found [" + pageId + "]");
            return;
        }

        navigator.showSubPageFragment(pageConfig);
    }


    /**
     * 1. The specific subpage, under the specific top level menu item of the menu must be opened.
     * 2. The submenu item matching the given menu id will be selected.
     */
    private static void openSubMenuAction(String subMenuId, String menuTabId, Navigator navigator, ContentConfig contentConfig) {

        MenuItemConfig parentMenuItemConfig = contentConfig.getMenuItem(menuTabId);
        if (parentMenuItemConfig == null) {
            Log.e(TAG, "Menu item not found [" + menuTabId + "]");
            return;
        }

        // The page is looked up by the menu tab id, not the subpage id, and its menu items are
        // searched for the submenu.
        PageConfig pageConfig = contentConfig.getPageById(menuTabId);
        if (pageConfig == null) {
            Log.e(TAG, "Page not found [" + menuTabId + "]");
            return;
        }

        MenuItemConfig selectedMenuItem = null;
        for (MenuItemConfig item : pageConfig.getMenuItems(contentConfig)) {
            // No break here, so if several items share the id, the last match wins. A null menu id
            // on an item throws here.
            if (item.getMenuId().equals(subMenuId)) {
                selectedMenuItem = item;
            }
        }

        if (selectedMenuItem == null) {
            Log.e(TAG, "Submenu not found [" + subMenuId + "]");
            return;
        }

        navigator.showSubmenuFragment(parentMenuItemConfig, selectedMenuItem);
    }

    /**
     * The top level menu item is used for the action
     */
    private static void openMenuAction(String menuTabId, Navigator navigator, ContentConfig config) {
        MenuItemConfig menuItemConfig = config.getMenuItem(menuTabId);

        if (menuItemConfig == null) {
            Log.e(TAG, "Menu item not found [" + menuTabId + "]");
            return;
        }

        navigator.showNavigationFragment(menuItemConfig);
    }

    /**
     * The collection returned by the module is opened using the provided pageId and collectionId reference.
     */
    private static void openCollectionAction(String title, String pageId, String collectionId, Navigator navigator, ContentConfig config) {
        ModuleConfig collection = config.getCollectionById(pageId, collectionId);

        if (collection == null) {
            Log.e(TAG, "Collection not found [" + collectionId + "] on page [" + pageId + "]");
            return;
        }

        // The title is cleared on the config itself, which is the instance returned by the content
        // config, and the item's title is passed to the navigator instead.
        collection.setTitle(null);
        navigator.showSubPageFragment(collection.buildPage(), title, 0);
    }

    /**
     * The actionType value MODULE indicates that a collection is returned by the module.
     */
    private static void openModuleAction(String title, ModuleConfig module, Navigator navigator) {
        // Only collection modules get their title moved to the page header; other types open with
        // their own title.
        if(module.getType() == ModuleType.Collection) {
            module.setTitle(null);
            navigator.showSubPageFragment(
                    module.buildPage(),
                    title,
                    0);
        } else {
            navigator.showSubPageFragment(module.buildPage());
        }
    }
}
