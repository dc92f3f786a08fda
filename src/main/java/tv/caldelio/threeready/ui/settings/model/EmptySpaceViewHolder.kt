package tv.caldelio.threeready.ui.settings.model

import android.view.View

import tv.caldelio.threeready.ui.settings.SettingsAdapter

/**
 * Spacer row whose layout alone provides the gap; it needs no views bound.
 */
class EmptySpaceViewHolder(itemView: View): SettingsAdapter.ViewHolder(itemView){
    /**
     * This is a space between other settings.
     * We do not do anything in bind.
     */
}
