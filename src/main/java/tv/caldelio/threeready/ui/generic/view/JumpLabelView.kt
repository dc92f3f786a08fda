package tv.caldelio.threeready.ui.generic.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.devs.vectorchildfinder.VectorChildFinder

import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils

class JumpLabelView : LinearLayoutCompat {

    enum class Facing {
        LEFT,
        RIGHT
    }

    private enum class BackgroundResources(@DrawableRes val drawableId: Int) {
        LEFT_BODY(R.drawable.jump_label_left_body),
        LEFT_HEAD(R.drawable.jump_label_left_head),
        RIGHT_BODY(R.drawable.jump_label_right_body),
        RIGHT_HEAD(R.drawable.jump_label_right_head),
    }

    companion object {
        @DrawableRes
        val DEFAULT_BODY_RESOURCE = BackgroundResources.LEFT_BODY.drawableId
        @DrawableRes
        val DEFAULT_HEAD_RESOURCE = BackgroundResources.LEFT_HEAD.drawableId
        const val DEFAULT_BACKGROUND_COLOR = Color.WHITE
    }

    private lateinit var baseView: LinearLayoutCompat
    private lateinit var textBodyView: FontTextView
    private lateinit var arrowHeadImage: ImageView

    private var facing: Facing = Facing.LEFT
    private var backgroundColor: Int = DEFAULT_BACKGROUND_COLOR

    @DrawableRes
    private var bodyResource: Int = DEFAULT_BODY_RESOURCE

    @DrawableRes
    private var headResource: Int = DEFAULT_HEAD_RESOURCE

    constructor(context: Context) : super(context) {
        initView(context)
    }

    /**
     * Attributes are read before inflation so the first selectResources call already uses the
     * declared facing.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs, 0)
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs, defStyleAttr)
        initView(context)
    }


    private fun initView(context: Context) {
        val layout = LayoutInflater.from(context).inflate(R.layout.jump_label_view, this, true)
        baseView = layout.findViewById(R.id.jump_label_view_base)
        textBodyView = layout.findViewById(R.id.jump_label_view_text)
        arrowHeadImage = layout.findViewById(R.id.jump_label_view_arrow_head)

        setTextColor(Color.BLACK)
        backgroundColor = DEFAULT_BACKGROUND_COLOR

        selectResources()
        updateBackground()
        updateArrowHeadFacing()
    }

    private fun readAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.JumpLabelView,
            defStyleAttr,
            0
        )

        // A missing facing attribute defaults to 1, which maps to RIGHT; only an explicit 0 gives
        // LEFT.
        facing = when (typedArray.getInt(R.styleable.JumpLabelView_facing, 1)) {
            0 -> Facing.LEFT
            else -> Facing.RIGHT
        }

        typedArray.recycle()
    }

    /**
     * Set the text in the view.
     * @param text Text which will be shown.
     */
    fun setText(text: String) {
        textBodyView.text = text
    }

    /**
     * Set the text color of the label.
     * @param color Text color.
     */
    fun setTextColor(@ColorInt color: Int) {
        textBodyView.setTextColor(color)
    }

    /**
     * Overrides the view background colour: the colour tints the body drawable and fills the arrow
     * head instead of painting this layout.
     */
    override fun setBackgroundColor(@ColorInt colorResource: Int) {
        backgroundColor = colorResource
        updateBackground()
    }

    /**
     * Set the direction of the JumpLabel.
     * @param newFacing Determines from what side the arrow triangle should face.
     */
    fun setFacing(newFacing: Facing) {
        updateFacing(newFacing, false)
    }

    /**
     * Check if the view is visible.
     * @return TRUE if it is shown otherwise FALSE.
     */
    fun isVisible(): Boolean {
        return (visibility == View.VISIBLE)
    }

    /**
     * Set the direction of the JumpLabel.
     * @param newFacing Determines from what side the arrow triangle should face.
     * @param forced When set to true than facing will be updated even
     * if the previous facing was the same.
     */
    private fun updateFacing(newFacing: Facing, forced: Boolean) {
        if (facing == newFacing && !forced) return
        facing = newFacing
        selectResources()
        updateBackground()
        updateArrowHeadFacing()
    }

    /**
     * Select the new resource drawables which should be changed during facing changes.
     */
    private fun selectResources() {
        when (facing) {
            Facing.LEFT -> {
                bodyResource = BackgroundResources.LEFT_BODY.drawableId
                headResource = BackgroundResources.LEFT_HEAD.drawableId
            }
            Facing.RIGHT -> {
                bodyResource = BackgroundResources.RIGHT_BODY.drawableId
                headResource = BackgroundResources.RIGHT_HEAD.drawableId
            }
        }
    }

    /**
     * Update the background based on the enabled state and used facing drawable resources.
     */
    private fun updateBackground() {
        // Returns early when the colour is transparent, so setting transparent keeps the previous
        // tint and arrow colour instead of clearing them.
        if (bodyResource == 0 || headResource == 0 || backgroundColor == Color.TRANSPARENT) return

        // Set the new body background.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(backgroundColor)
        val backgroundTint = ColorStateList(states, colors)

        textBodyView.background = ContextCompat.getDrawable(context, bodyResource)
        textBodyView.backgroundTintList = backgroundTint

        // Refresh the arrow color
        val vectorChildFinder = VectorChildFinder(context, headResource, arrowHeadImage)
        // The head drawable is expected to contain a path named "path"; its fill is recoloured to
        // match the body.
        val arrowPath = vectorChildFinder.findPathByName("path")
        ViewUtils.changeDrawableFillColor(arrowPath, backgroundColor)
        arrowHeadImage.invalidate()
    }

    /**
     * Move the arrow head to the other side of the body when it doesn't match the current facing.
     */
    private fun updateArrowHeadFacing() {
        val baseLayout = getChildAt(0) as ViewGroup
        val firstChild = baseLayout.getChildAt(0)

        val currentFacing = when (firstChild) {
            is ImageView -> Facing.LEFT
            else -> Facing.RIGHT
        }

        // Swapping moves the first child to the end, which is enough for two children; an arrow
        // first means LEFT.
        if (currentFacing != facing) {
            baseLayout.removeViewAt(0)
            baseLayout.addView(firstChild)
        }
    }
}
