/*
 * Tells DiffUtil how two snapshots of settings rows relate. Rows pair up when their title and view
 * type match, and a paired row counts as unchanged only when every shown property matches. Both
 * lists are held by reference, so neither may change while the diff runs.
 */
package tv.caldelio.threeready.ui.settings;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diff of two lists of settings rows. A row keeps its identity through its title and view type;
 * a refreshable row is always rebound.
 */
public class SettingsRowObjectDiffUtilCallback extends DiffUtil.Callback {

    private final List<SettingsRowObject> oldItems;
    private final List<SettingsRowObject> newItems;

    public SettingsRowObjectDiffUtilCallback(List<SettingsRowObject> oldItems, List<SettingsRowObject> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SettingsRowObject oldItem = oldItems.get(oldItemPosition);
        SettingsRowObject newItem = newItems.get(newItemPosition);
        // Objects.equals treats two null titles as equal, and two rows with the same title and
        // view type in one list can't be told apart.
        return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                && oldItem.getViewType() == newItem.getViewType();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SettingsRowObject oldItem = oldItems.get(oldItemPosition);
        SettingsRowObject newItem = newItems.get(newItemPosition);
        // This check comes first, so no field comparison can make a refreshable row count as
        // unchanged.
        if (oldItem.isRefreshableItem() || newItem.isRefreshableItem()) {
            return false;
        }
        // Title and view type are left out here because areItemsTheSame has already matched them
        // for this pair.
        return Objects.equals(oldItem.getSubtitle(), newItem.getSubtitle())
                && Objects.equals(oldItem.getIconResourceId(), newItem.getIconResourceId())
                && Objects.equals(oldItem.getTargetFragment(), newItem.getTargetFragment())
                && oldItem.hasArrow() == newItem.hasArrow()
                && oldItem.hasCheckMark() == newItem.hasCheckMark()
                && oldItem.isBold() == newItem.isBold()
                && oldItem.isSwitchStateOn() == newItem.isSwitchStateOn()
                && oldItem.isGreyedOut() == newItem.isGreyedOut();
    }
}
