/*
 * Collects settings rows in the order they are built. addRow opens a SettingsRowBuilder whose
 * build appends the row here and returns this builder for chaining. build returns the live list
 * itself, so rows added afterwards also appear in it.
 */
package tv.caldelio.threeready.ui.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.ui.settings.contract.SettingsRowViewType;

public class SettingsBuilder {

    private List<SettingsRowObject> items = new ArrayList<>();

    public SettingsRowBuilder addRow() {
        return new SettingsRowBuilder(this);
    }

    public List<SettingsRowObject> build() {
        return items;
    }

    public SettingsBuilder add(SettingsRowObject row) {
        items.add(row);
        return this;
    }

    public SettingsBuilder buildEmptyItem() {
        return addRow().setViewType(SettingsRowViewType.EMPTY_SPACE).build();
    }

    public SettingsBuilder buildCaptionItem(String title) {
        return addRow().setTitle(title)
                .setViewType(SettingsRowViewType.CAPTION)
                .build();
    }
}
