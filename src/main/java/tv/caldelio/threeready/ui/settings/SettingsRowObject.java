/*
 * Holds one settings row as read by SettingsAdapter and its view holders. It is a snapshot of a
 * SettingsRowBuilder's fields, taken when that builder's build runs. Visibility is not kept, since
 * invisible rows are never created.
 */
package tv.caldelio.threeready.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tv.caldelio.threeready.ui.settings.contract.SettingsRowViewType;

public class SettingsRowObject {
    private final String title;
    private final String subtitle;
    private final Integer iconResourceId;
    private final Class targetFragment;
    private final View.OnClickListener clickListener;
    private final boolean hasArrow;
    private final boolean hasCheckMark;
    private final boolean isBold;
    private final boolean switchStateOn;
    private final PublishSubject<Boolean> isGreyedOut;
    private final boolean refreshableItem;
    private final CompoundButton.OnCheckedChangeListener switchChangeListener;
    private final SettingsRowViewType viewType;

    /**
     * Package-private, so rows are made only from a builder in this package. Later changes to the
     * builder do not reach this row. The listeners and the isGreyedOut subject are shared
     * references, not copies.
     */
    SettingsRowObject(SettingsRowBuilder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.hasArrow = builder.hasArrow;
        this.hasCheckMark = builder.hasCheckMark;
        this.isBold = builder.isBold;
        this.isGreyedOut = builder.isGreyedOut;
        this.targetFragment = builder.targetFragment;
        this.clickListener = builder.clickListener;
        this.switchChangeListener = builder.switchChangeListener;
        this.iconResourceId = builder.iconResourceId;
        // viewType decides which layout and holder the adapter uses for this row.
        this.viewType = builder.viewType;
        this.refreshableItem = builder.refreshableItem;
        this.switchStateOn = builder.switchStateOn;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean hasCheckMark() {
        return hasCheckMark;
    }

    public boolean isBold() {
        return isBold;
    }

    /**
     * Returns the subject itself, or null when none was given. As with any PublishSubject,
     * subscribers get only the values emitted after they subscribe.
     */
    public PublishSubject<Boolean> isGreyedOut() {
        return isGreyedOut;
    }

    public Class getTargetFragment() {
        return targetFragment;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public CompoundButton.OnCheckedChangeListener getSwitchChangeListener() {
        return switchChangeListener;
    }

    public boolean isSwitchStateOn() {
        return switchStateOn;
    }

    /**
     * Boxed Integer, so null means no icon was given.
     */
    public Integer getIconResourceId() {
        return iconResourceId;
    }

    public boolean isRefreshableItem() {
        return refreshableItem;
    }

    public SettingsRowViewType getViewType() {
        return viewType;
    }
}
