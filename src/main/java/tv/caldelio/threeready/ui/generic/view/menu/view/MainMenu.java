/*
 * Holds the main menu items in a list and draws one equally weighted entry per item in a
 * horizontal bar, so child index i always shows items.get(i). Building and drawing are separate
 * steps: buildMenuItems only fills the list, updateMenuView draws it, and the marker pass dims
 * every entry except the selected one. A selection coming from outside is matched by menu id, so
 * an equal item from a refreshed config still finds its entry. Tapping a different entry selects
 * it and asks the navigator for home (the first entry) or for that item's page.
 */
package tv.caldelio.threeready.ui.generic.view.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * The main menu bar of the activity: one entry (icon and title) per main menu item of the
 * content config. Tapping an entry selects it and opens its page; the first entry is home.
 */
public class MainMenu extends LinearLayout {

    /**
     * Opacity of every entry except the selected one, which gets full opacity.
     */
    private static final float UNSELECTED_ALPHA = 0.5f;
    private static final int ICON_SIZE_DP = 24;
    private static final int TITLE_SIZE_SP = 10;

    private final List<MenuItemConfig> items = new ArrayList<>();
    /**
     * Null when nothing is selected, for example after clear or when the given position was out of
     * range.
     */
    private MenuItemConfig selectedItem;

    public MainMenu(Context context) {
        this(context, null);
    }

    public MainMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * @return True once menu items were built.
     */
    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Keeps the given items and selects the one at the given position. Call
     * {@link #updateMenuView()} to show them.
     */
    public void buildMenuItems(List<? extends MenuItemConfig> menuItems, int selectedPosition) {
        items.clear();
        // A null list leaves the menu empty; a selected position outside 0..size-1, such as -1,
        // leaves nothing selected.
        if (menuItems != null) {
            items.addAll(menuItems);
        }
        selectedItem = selectedPosition >= 0 && selectedPosition < items.size()
                ? items.get(selectedPosition) : null;
    }

    /**
     * Takes the main menu items again from the content config, keeping the selected item when
     * it is still there, and redraws the menu.
     */
    public void refreshItems() {
        ContentConfig contentConfig = Components.get(ContentConfig.class);
        // The previous selection is matched by menu id rather than by equals. When no new item
        // carries that id, the first item stays selected, and an empty list selects nothing.
        MenuItemConfig previous = selectedItem;
        buildMenuItems(contentConfig.getMainMenuItems(), 0);
        if (previous != null) {
            for (MenuItemConfig item : items) {
                if (previous.getMenuId() != null && previous.getMenuId().equals(item.getMenuId())) {
                    selectedItem = item;
                    break;
                }
            }
        }
        updateMenuView();
    }

    /**
     * Builds one entry view per item.
     */
    public void updateMenuView() {
        // Entries are rebuilt from scratch on each call, so the click listeners always capture the
        // current items.
        removeAllViews();
        Context context = getContext();
        Translator translator = Components.get(Translator.class);
        LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
        int iconSize = ViewUtils.dpToPx(context, ICON_SIZE_DP);

        for (MenuItemConfig item : items) {
            LinearLayout entry = new LinearLayout(context);
            entry.setOrientation(VERTICAL);
            entry.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            entry.addView(icon, new LayoutParams(iconSize, iconSize));
            ViewUtils.loadImage(item.getMenuIcon(), icon);

            FontTextView title = new FontTextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
            title.setTextColor(layoutConfig.getFontColor());
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setText(translator.get(item.getMenuTitle()));
            entry.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            entry.setOnClickListener(v -> onItemClicked(item));
            // Width 0 with weight 1 gives every entry an equal share of the bar: four items on a
            // 400 px bar get 100 px each.
            addView(entry, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateMainMenuItemMarker();
    }

    /**
     * Marks the entry of the selected item; the others are dimmed.
     */
    public void updateMainMenuItemMarker() {
        // Bounded by both the child count and the item count, so calling this before
        // updateMenuView has drawn the current items touches only the entries that exist.
        for (int i = 0; i < getChildCount() && i < items.size(); i++) {
            View entry = getChildAt(i);
            boolean selected = items.get(i).equals(selectedItem);
            entry.setSelected(selected);
            entry.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
    }

    public MenuItemConfig getSelectedItem() {
        return selectedItem;
    }

    /**
     * Selects the item with the same menu id as the given one.
     */
    public void setSelectedItem(MenuItemConfig item) {
        // The given object is kept when no item shares its menu id, or when it has none. A match
        // is replaced by the list's own instance, so the equals check in the marker pass finds it.
        selectedItem = item;
        if (item != null) {
            for (MenuItemConfig menuItem : items) {
                if (item.getMenuId() != null && item.getMenuId().equals(menuItem.getMenuId())) {
                    selectedItem = menuItem;
                    break;
                }
            }
        }
        updateMainMenuItemMarker();
    }

    /**
     * Removes all items, so the menu is built again on the next start.
     */
    public void clear() {
        items.clear();
        selectedItem = null;
        removeAllViews();
    }

    private void onItemClicked(MenuItemConfig item) {
        // A tap on the entry that is already selected does nothing, so its page is not opened a
        // second time.
        if (item.equals(selectedItem)) {
            return;
        }
        setSelectedItem(item);
        Navigator navigator = Components.get(Navigator.class);
        // Only the entry at position 0 opens home; every other entry is handed to the navigator as
        // the item to show.
        if (items.indexOf(item) == 0) {
            navigator.showHome();
        } else {
            navigator.showNavigationFragment(item);
        }
    }
}
