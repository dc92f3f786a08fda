/*
 * Describes one settings menu entry that either opens a fragment or runs a click listener, with an
 * arrow, an enabled flag, an optional subtitle and an icon. Each constructor fills one of the two
 * actions and leaves the other null. The subtitle comes from a supplier on demand and is not
 * stored as text.
 */
package tv.caldelio.threeready.ui.settings.contract;

import android.view.View;

import androidx.annotation.Nullable;

import tv.caldelio.threeready.api.generic.helper.StringSupplier;
import tv.caldelio.threeready.ui.generic.BaseFragment;

public class SettingsMenuValues {
    private Class<? extends BaseFragment> targetFragment;
    private View.OnClickListener clickListener;
    private final boolean hasArrow;
    private final boolean enabled;
    @Nullable
    private final StringSupplier subtitleSupplier;
    private final Integer iconResourceId;

    /**
     * Navigation form: clickListener stays null.
     */
    public SettingsMenuValues(Class<? extends BaseFragment> targetFragment,
                              boolean hasArrow,
                              boolean enabled,
                              @Nullable StringSupplier subtitleSupplier,
                              Integer iconResourceId) {
        this.targetFragment = targetFragment;
        this.hasArrow = hasArrow;
        this.enabled = enabled;
        this.subtitleSupplier = subtitleSupplier;
        this.iconResourceId = iconResourceId;
    }

    /**
     * Listener form: targetFragment stays null.
     */
    public SettingsMenuValues(View.OnClickListener clickListener,
                              boolean hasArrow,
                              boolean enabled,
                              @Nullable StringSupplier subtitleSupplier,
                              Integer iconResourceId) {
        this.clickListener = clickListener;
        this.hasArrow = hasArrow;
        this.enabled = enabled;
        this.subtitleSupplier = subtitleSupplier;
        this.iconResourceId = iconResourceId;
    }

    public Class<? extends BaseFragment> getTargetFragment() {
        return targetFragment;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Calls the supplier on every request, so the text reflects its current value. With no
     * supplier, the subtitle is null.
     */
    public String getSubtitle() {
        return subtitleSupplier == null ? null : subtitleSupplier.getString();
    }

    public Integer getIconResourceId() {
        return iconResourceId;
    }
}
