package tv.caldelio.threeready.ui.epg.view

import android.content.Context
import android.util.AttributeSet

import tv.caldelio.threeready.ui.epg.filters.ChannelFilter
import tv.caldelio.threeready.ui.epg.model.ChannelFilterSelectorModel

/**
 * Custom channel filter view used for selecting channel filters on the side panel.
 */
class EpgChannelFilterSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectorView<ChannelFilterSelectorModel>(context, attrs, defStyleAttr) {

    init {
        setTrackId("dropdown_channel_filter_selector")
    }

    override fun getTextFromItem(item: ChannelFilterSelectorModel): String {
        return item.name
    }

    override fun setList(menuWindow: DropDownMenu<ChannelFilterSelectorModel>?, list: MutableList<ChannelFilterSelectorModel>?) {
        super.setList(menuWindow, list)
        // The menu window is set up with the same list after the base class stores it; a null
        // window is skipped.
        menuWindow?.init(list)
    }

    /**
     * Selects the model for the given filter, or the first one if none matches.
     */
    fun select(filter: ChannelFilter) {
        // Null or empty item list selects nothing.
        val model = itemList?.takeIf { it.isNotEmpty() }?.let {
            // Singletons compare by identity, so an unknown filter falls back to the first item.
            it.firstOrNull { model -> model.filter == filter } ?: it.first()
        }

        // The false argument is passed through unchanged to the base select overload.
        model?.let { select(it, false) }
    }
}
