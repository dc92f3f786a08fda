package tv.caldelio.threeready.ui.modular.fragment;

import android.os.Bundle;

import java.util.List;

import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;

/**
 * Navigation fragment which preselects the given sub menu item.
 */
public class ModularSubMenuNavigationFragment extends ModularNavigationFragment {

    private static final String SUB_MENU_ITEM = "SUB_MENU_ITEM";

    /**
     * Use this factory method to create a specific section for the Modular TV Provider.
     * In this factory method we'll use only sections with modules.
     * Can so use more specific modules.
     */
    public static ModularSubMenuNavigationFragment newInstance(MenuItemConfig menuItem, MenuItemConfig subMenuItem) {
        ModularSubMenuNavigationFragment sectionsFragment = new ModularSubMenuNavigationFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(MENU_ITEM, menuItem);
        arguments.putParcelable(SUB_MENU_ITEM, subMenuItem);
        sectionsFragment.setArguments(arguments);
        return sectionsFragment;
    }

    @Override
    protected void buildSubmenu(List<? extends MenuItemConfig> subMenuItems, int startPosition) {
        // The preselected entry comes from the arguments; if it is absent or not in the list, the
        // given start position is kept.
        MenuItemConfig item = getArguments().getParcelable(SUB_MENU_ITEM);

        for (int i = 0; i < subMenuItems.size(); i++) {
            // No break, so with duplicates the last matching entry wins.
            if (subMenuItems.get(i).equals(item)) {
                startPosition = i;
            }
        }

        super.buildSubmenu(subMenuItems, startPosition);
    }
}
