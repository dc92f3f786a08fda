/*
 * Maps each settings row kind to its layout resource; fromKey returns the kind whose layoutId
 * matches and falls back to DEFAULT when none does.
 */
package tv.caldelio.threeready.ui.settings.contract

import androidx.annotation.LayoutRes
import tv.caldelio.threeready.ui.R

enum class SettingsRowViewType(@LayoutRes val layoutId: Int) {
    EMPTY_SPACE(R.layout.settings_item_empty_space),
    CAPTION(R.layout.settings_item_caption),
    DEFAULT(R.layout.settings_item);

    companion object {
        fun fromKey(@LayoutRes layoutId: Int): SettingsRowViewType {
            return values().firstOrNull { viewType -> viewType.layoutId == layoutId } ?: DEFAULT
        }
    }
}
