package tv.caldelio.threeready.ui.toast

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator

/**
 * Custom toast implementation.
 * A custom layout is used as the view as well as custom positioning
 * to the display.
 */
object ToastElisa {
    /**
     * Make a toast that contains a text view with the given text.
     * @param context  The context to use. Usually your [android.app.Application]
     * or [android.app.Activity] object.
     * @return The constructed toast
     */
    @JvmStatic
    fun makeText(context: Context, message: String, duration: Int): Toast {
        // The layout is inflated through the activity held by the navigator, not the passed
        // context, so the activity's inflater and holder view are used.
        val navigator = Components.get(Navigator::class.java)
        val activity = navigator.getActivity()

        val layout: View = activity.layoutInflater.inflate(
            R.layout.custom_toast,
            activity.findViewById(R.id.custom_toast_holder)
        )
        val textView: TextView = layout.findViewById(R.id.toast_text_view)
        val params: ViewGroup.LayoutParams = textView.layoutParams
        params.width = context.resources.getDimension(R.dimen.toast_width).toInt()
        textView.layoutParams = params
        textView.text = message
        val resources: Resources = context.resources

        // Landscape margin is the default; portrait overrides it below.
        var topMargin: Int = resources.getDimension(R.dimen.toast_margin_top_landscape).toInt()
        val orientation: Int = resources.configuration.orientation
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            topMargin = context.resources.getDimension(R.dimen.toast_margin_top_portrait).toInt()
            val horizontalMargin = context.resources.getDimension(R.dimen.toast_horizontal_margin).toInt()
            // In portrait the horizontal margin is subtracted from the configured toast width, so
            // the toast is narrower than in landscape.
            params.width -= horizontalMargin
        }

        // A null shape leaves the layout's own background untouched.
        val shape: Drawable? = getUpdatedShape(context)
        if (null != shape) {
            layout.background = shape
        }

        val notificationToast = Toast(context.applicationContext)
        // The top margin becomes the toast's y offset from the top edge.
        notificationToast.setGravity(Gravity.TOP, 0, topMargin)
        notificationToast.duration = duration
        notificationToast.view = layout

        return notificationToast
    }

    /**
     * Gets the shape of the toast and updates it's background color based on configuration.
     */
    private fun getUpdatedShape(context: Context): Drawable? {
        val shape: Drawable = context.resources.getDrawable(R.drawable.toast_shape, context.theme)
        return if (shape is GradientDrawable) {
            val layoutConfig: LayoutConfig = Components.get(LayoutConfig::class.java)
            val color: Int = layoutConfig.notificationColor
            // A configured color of 0 means no override; the shape is then not used at all.
            if (0 != color) {
                shape.setColor(color)
                shape
            } else null
        } else null
    }
}
