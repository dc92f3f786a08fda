/*
 * Defines a reusable settings row that shows a title and optionally an icon side by side, centered
 * vertically. Construction inflates the row layout into this LinearLayout and, except in the
 * layout editor preview, applies the configured font color. Callers then set the text, alpha, icon
 * and click handling together through setItemData, which passes the icon on to setIcon.
 */
package tv.caldelio.threeready.ui.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView

/**
 * Represents a settings item with a title and an optional icon.
 */
class SettingsItemWithIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val iconView: ImageView
    private val titleView: FontTextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.settings_item_with_icon, this)

        titleView = view.findViewById(R.id.settings_item_title)
        iconView = view.findViewById(R.id.settings_item_icon)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The LayoutConfig lookup is skipped in the layout editor preview, where the title keeps
        // its layout-defined color.
        if (!isInEditMode) {
            val layoutConfig = Components.get(LayoutConfig::class.java)
            titleView.setTextColor(layoutConfig.fontColor)
        }
    }

    /**
     * Get a reference to the title's TextView.
     */
    fun getTitleView(): FontTextView {
        return titleView
    }

    /**
     * Set all displayable data of the SettingsItemWithIcon.
     */
    fun setItemData(title: String, iconResource: Int?, textAlpha: Float, onCLick: () -> Any) {
        titleView.text = title
        titleView.alpha = textAlpha

        setIcon(iconResource)

        // Setting a new listener discards the old one, so repeated setItemData calls keep only the
        // last action, and the action's result is discarded.
        this.setOnClickListener {
            onCLick()
        }
    }

    /**
     * Set the SettingsItemWithIcon icon.
     * @param resource The resource id to the icon
     */
    private fun setIcon(resource: Int?) {
        // With no resource the icon view is removed from layout, and otherwise the id's string
        // form is passed to ViewUtils.loadImage.
        if (resource != null) {
            ViewUtils.loadImage(resource.toString(), iconView)
        } else {
            iconView.visibility = View.GONE
        }
    }

}
