/*
 * Menu item that also carries a built-in action and a general action.
 */
package tv.caldelio.threeready.api.config.model.page;

public interface SettingsMenuItemConfig extends MenuItemConfig {
    MenuItemInternalActionType getInternalAction();

    MenuItemAction getAction();
}
