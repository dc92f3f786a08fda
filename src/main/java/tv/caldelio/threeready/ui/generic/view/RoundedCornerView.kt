/*
 * Gives a frame layout a background with rounded corners, built once at construction from the
 * backgroundRadius and backgroundColor values read from XML.
 */
package tv.caldelio.threeready.ui.generic.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils

/**
 * UI view which defines a corner radius for the view background.
 */
class RoundedCornerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f
    @ColorInt
    private var backgroundColor = 0
    init {
        // Without attributes both values stay 0, and the background is still built from them.
        attrs?.let {
            context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedCornerOverlay, defStyleAttr, 0).apply {
                cornerRadius = getDimension(R.styleable.RoundedCornerOverlay_backgroundRadius, 0f)
                backgroundColor = getColor(R.styleable.RoundedCornerOverlay_backgroundColor, 0)
                recycle()
            }
        }
        // The radius is truncated to whole pixels here, so 2.7 becomes 2.
        background = ViewUtils.getRoundedBackground(backgroundColor, cornerRadius.toInt())
    }
}
