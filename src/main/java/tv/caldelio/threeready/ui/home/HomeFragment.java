/*
 * Provides the factory for the home page fragment: it looks up the content config's first menu
 * item and passes it in the arguments under the parent class's MENU_ITEM key.
 */
package tv.caldelio.threeready.ui.home;

import android.os.Bundle;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;

/**
 * The home screen: the page of the first main menu item of the content config. Its back stack
 * entry carries its class name, so the navigator can pop back to it.
 */
public class HomeFragment extends ModularNavigationFragment {

    /**
     * Creates the home page; without menu items, the main menu's selected item is shown.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        Bundle arguments = new Bundle();
        MenuItemConfig homeItem = Components.get(ContentConfig.class).getMenuItemAtIndex(0);
        // The arguments bundle is set even when it is empty, so the fragment always has arguments
        // to read.
        if (homeItem != null) {
            arguments.putParcelable(MENU_ITEM, homeItem);
        }
        homeFragment.setArguments(arguments);
        return homeFragment;
    }
}
