/*
 * Clips its image to a rounded rectangle whose radius is read once from XML at construction; the
 * clip is rebuilt from the current size on each draw, before the image itself is drawn.
 */
package tv.caldelio.threeready.ui.generic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import tv.caldelio.threeready.ui.R

/**
 * A simple image view implementation which defines a corner radius for it's content.
 */
class RoundedCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var path = Path()
    private val rect = RectF(0f, 0f, 0f, 0f)
    private var cornerRadius = 0f

    init {
        attrs?.let {
            // Skipped when the view is built without attributes, so the radius stays 0 and the
            // clip is a plain rectangle.
            context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0).apply {
                cornerRadius = getDimension(R.styleable.RoundedImageView_imageCornerRadius, 0f)

                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        rect.run {
            set(0f, 0f, width.toFloat(), height.toFloat())
        }
        path.run {
            // Clearing first keeps shapes from earlier draws from piling up in the reused path.
            reset()
            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
