/*
 * Defines a horizontal, vertically centered row holding an optional icon and a title, used for
 * each entry of the account dropdown. The init block inflates the row layout into this view and,
 * outside the layout editor, colors the title from LayoutConfig. setItemData then fills in the
 * title, text alpha, icon and click action in one call.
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
 * Represents an item of the SettingsAccountDropdown.
 */
class SettingsDropdownItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val iconView: ImageView
    private val titleView: FontTextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.settings_dropdown_item, this)

        titleView = view.findViewById(R.id.settings_item_title)
        iconView = view.findViewById(R.id.settings_item_icon)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Skipped in the layout editor preview, so the preview never calls Components.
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
     * Set all displayable data of the SettingsDropdownItem.
     */
    fun setItemData(title: String, iconResource: Int?, textAlpha: Float, onCLick: () -> Any) {
        titleView.text = title
        titleView.alpha = textAlpha

        setIcon(iconResource)

        // Each call replaces the previous click listener, so only the latest onCLick runs, and its
        // return value is ignored.
        this.setOnClickListener {
            onCLick()
        }
    }

    /**
     * Set the SettingsDropdownItem icon.
     * @param resource The resource id to the icon
     */
    private fun setIcon(resource: Int?) {
        // A null id hides the icon so the title sits alone, while a non-null id is passed to
        // ViewUtils.loadImage in its string form.
        if (resource != null) {
            ViewUtils.loadImage(resource.toString(), iconView)
        } else {
            iconView.visibility = View.GONE
        }
    }

}
