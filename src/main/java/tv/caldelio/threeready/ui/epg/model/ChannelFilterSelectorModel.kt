package tv.caldelio.threeready.ui.epg.model

import tv.caldelio.threeready.ui.epg.filters.ChannelFilter

/**
 * List adapter item model for the channel filter selector.
 */
class ChannelFilterSelectorModel(val name: String, val filter: ChannelFilter) {

    /**
     * The name is the translated title, so list rendering shows it directly.
     */
    override fun toString(): String {
        return name
    }
}
