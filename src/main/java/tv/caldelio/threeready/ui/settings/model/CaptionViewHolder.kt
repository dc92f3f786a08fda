/*
 * Shows a settings row that holds only a title. The constructor looks up the title view, gives it
 * the configured font color and hands it to the base holder. Bind only sets the text.
 */
package tv.caldelio.threeready.ui.settings.model

import android.view.View

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.SettingsAdapter
import tv.caldelio.threeready.ui.settings.SettingsRowObject

class CaptionViewHolder(itemView: View) :
    SettingsAdapter.ViewHolder(itemView) {

    init {
        val layoutConfig = Components.get(LayoutConfig::class.java)
        val title = itemView.findViewById<FontTextView>(R.id.settings_title)
        title.setTextColor(layoutConfig.fontColor)
        // Bind reads the title through this base field and never recolors it, so the color set
        // here stays for every item.
        super.title = title
    }

    override fun bind(item: SettingsRowObject, layoutConfig: LayoutConfig){
        title.setText(item.title)
    }
}
