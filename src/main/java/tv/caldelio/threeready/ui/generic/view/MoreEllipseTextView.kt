/*
 * Rewrites a FontTextView's text after layout. Text cut off on the last allowed line then ends in
 * an ellipsis and a plus icon, or, when nothing is cut and forceShowExpandIcon is set, the icon is
 * appended after a space. Size and text changes register a one-shot global layout listener. Once
 * layout exists, the listener measures the ellipsis, rebuilds the text in a shared builder and
 * sets it back, which calls onTextChanged again. lastKnownLength lets that rewrite be told apart
 * from outside changes, and clicks anywhere on the view go to the MoreClickListener.
 */
package tv.caldelio.threeready.ui.generic.view

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.TextView

import com.devs.vectorchildfinder.VectorDrawableCompat

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils

/**
 * TextView which ends overflowing text with an ellipsis and a plus icon.
 */
class MoreEllipseTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FontTextView(context, attrs, defStyleAttr) {

    private val layoutConfig: LayoutConfig = Components.get(LayoutConfig::class.java)

    private val spannableStringBuilder = SpannableStringBuilder()
    private var moreClickListener: MoreClickListener? = null
    /**
     * -1 means no recorded length; otherwise it holds the text length after the last change that
     * scheduled a layout pass.
     */
    private var lastKnownLength: Int = -1

    var forceShowExpandIcon: Boolean = true

    init {
        setOnClickListener {
            moreClickListener?.onTextMoreClick()
        }
    }

    private val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first so that each registration runs only once, even
            // though the setText calls below cause another layout.
            ViewUtils.safeRemoveOnGlobalLayout(this@MoreEllipseTextView, this)

            spannableStringBuilder.clear()

            // Any failure, such as no layout yet or a line index out of range, counts as no
            // ellipsis.
            val ellipsisCount = try {
                layout.getEllipsisCount(maxLines - 1)
            } catch (ex: Exception) {
                0
            }

            if (ellipsisCount > 0) {
                val fullText = text
                // With 120 characters of which 30 are ellipsized, 90 stay visible; the icon string
                // is 5 characters long, so the first 85 are kept and then followed by it, filling
                // the same 90.
                val startEllipse = fullText.subSequence(0, fullText.length - ellipsisCount)
                val plusIconSpan = getPlusIconSpan()
                val endEllipse = startEllipse.subSequence(0, startEllipse.length - plusIconSpan.length)
                spannableStringBuilder.append(endEllipse).append(plusIconSpan)
                setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            } else if (forceShowExpandIcon) {
                // The trailing space is the character that the ImageSpan draws the icon over.
                val string = text.toString() + " "
                spannableStringBuilder.append(string).setSpan(
                    ImageSpan(context, R.drawable.ico_watchlist_add),
                    spannableStringBuilder.length - 1,
                    spannableStringBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            } else {
                // The text is left as it is, so the next text change is not one made here.
                lastKnownLength = -1
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateTextLayout()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Empty text and changes that replace nothing with nothing reset the marker and schedule
        // no pass.
        if (text.isNullOrEmpty() || (lengthBefore == 0 && lengthAfter == 0)) {
            // Nothing to parse.
            lastKnownLength = -1
            return
        }
        // The change starts from the last known length, keep it and skip the layout update.
        if (lengthBefore == lastKnownLength && lastKnownLength != lengthAfter) {
            return
        }
        updateTextLayout()
        lastKnownLength = lengthAfter
    }

    private fun getPlusIconSpan(): SpannableString {
        val string = SpannableString("...  ")

        val plusIconSpan = VectorDrawableCompat.create(resources, R.drawable.ico_watchlist_add, null)
        plusIconSpan?.apply {
            setAllowCaching(false)
            // Bounds are set from the intrinsic size so the drawable has a size to draw at inside
            // the span.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)

            val oval = getTargetByName("more_oval") as VectorDrawableCompat.VFullPath
            ViewUtils.changeDrawableFillColor(oval, layoutConfig.iconColor)

            val plus = getTargetByName("more_plus") as VectorDrawableCompat.VFullPath
            ViewUtils.changeDrawableFillColor(plus, layoutConfig.backgroundColor)
        }
        // If the vector cannot be created, a plain ImageSpan of the same drawable is used instead,
        // without the recoloring.
        val drawableSpan = plusIconSpan?.let {
            // 0 is passed on tablets, and the view's current width everywhere else.
            val spanWidth = if (DeviceUtils.isTablet(context)) 0 else width
            DrawableSpan(it, spanWidth)
        } ?: ImageSpan(context, R.drawable.ico_watchlist_add)

        string.setSpan(
            drawableSpan,
            string.length - 1,
            string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return string
    }

    private fun updateTextLayout() {
        // Removing before adding keeps at most one registration of the listener, however many size
        // or text changes arrive before the next layout.
        ViewUtils.safeRemoveOnGlobalLayout(this, listener)
        viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This drops any pending pass, so the listener does not run after the view leaves the
        // window.
        ViewUtils.safeRemoveOnGlobalLayout(this, listener)
    }

    fun setOnMoreClickListener(moreClickListener: MoreClickListener?) {
        this.moreClickListener = moreClickListener
    }

    interface MoreClickListener {
        fun onTextMoreClick()
    }
}
