/*
 * A horizontal RecyclerView over a private item list. Its adapter builds one padded single-line
 * title per item in code and colours it by comparing the item with the selected one.
 * buildMenuItems replaces the list and installs a fresh adapter, while setSelectedItem rebinds
 * every row and scrolls the chosen one into view. A tap changes no selection here: each row only
 * forwards its item to the listener set at the moment of the tap.
 */
package tv.caldelio.threeready.ui.generic.view.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * Horizontal row of the sub pages of a page; the selected one is drawn in the submenu selector
 * colour. Taps are handed to the {@link MenuItemClickListener}.
 */
public class SubmenuView extends RecyclerView {

    /**
     * Alpha (of 255) of the titles of the items that are not selected.
     */
    private static final int UNSELECTED_ALPHA = 179;
    private static final int ITEM_PADDING_DP = 12;
    private static final int TITLE_SIZE_SP = 14;

    public interface MenuItemClickListener {
        void onMenuItemClick(MenuItemConfig item);
    }

    private final List<MenuItemConfig> items = new ArrayList<>();
    private MenuItemConfig selectedItem;
    /**
     * May stay null, in which case taps are ignored.
     */
    private MenuItemClickListener menuItemClickListener;

    public SubmenuView(@NonNull Context context) {
        this(context, null);
    }

    public SubmenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubmenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Shows the given items with the one at the given position selected.
     */
    public void buildMenuItems(List<? extends MenuItemConfig> menuItems, int selectedPosition) {
        items.clear();
        // menuItems must not be null, because ArrayList.addAll throws NullPointerException on a
        // null collection; MainMenu, by contrast, treats null as empty.
        items.addAll(menuItems);
        selectedItem = selectedPosition >= 0 && selectedPosition < items.size()
                ? items.get(selectedPosition) : null;
        // A new adapter on every build discards the old holders and makes the view bind all rows
        // again from the new list.
        setAdapter(new SubmenuAdapter());
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public MenuItemConfig getSelectedItem() {
        return selectedItem;
    }

    public int getIndexOfItem(MenuItemConfig item) {
        return items.indexOf(item);
    }

    public void setSelectedItem(MenuItemConfig item) {
        // Matched with equals, not by menu id, and kept even when the item isn't in the list; in
        // that case no row looks selected and no scroll happens.
        selectedItem = item;
        if (getAdapter() != null) {
            // Every row is rebound because both the previously selected row and the newly selected
            // one change colour.
            getAdapter().notifyDataSetChanged();
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            smoothScrollToPosition(index);
        }
    }

    private class SubmenuAdapter extends RecyclerView.Adapter<SubmenuAdapter.ItemHolder> {

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FontTextView title = new FontTextView(parent.getContext());
            int padding = ViewUtils.dpToPx(parent.getContext(), ITEM_PADDING_DP);
            title.setPadding(padding, padding, padding, padding);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP);
            // Wrap-content width lets each title take only the room its text needs in the row,
            // while the height fills the list.
            title.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemHolder(title);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            MenuItemConfig item = items.get(position);
            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
            // Colours are read from the layout config on every bind. The selected row uses the
            // submenu selector colour; the others use the font colour with its alpha replaced by
            // 179 of 255, about 70% opacity.
            boolean selected = item.equals(selectedItem);

            holder.title.setText(Components.get(Translator.class).get(item.getMenuTitle()));
            holder.title.setSelected(selected);
            holder.title.setTextColor(selected ? layoutConfig.getSelectedSubmenuSelectorColor()
                    : ColorUtils.setAlphaComponent(layoutConfig.getFontColor(), UNSELECTED_ALPHA));
            // The listener field is read when the tap happens, not at bind time, so a listener set
            // after building still reaches every row.
            holder.title.setOnClickListener(v -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            final FontTextView title;

            ItemHolder(FontTextView title) {
                super(title);
                this.title = title;
            }
        }
    }
}
