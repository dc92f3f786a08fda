/*
 * Sizes a SurfaceView to the largest box of a fixed width-to-height ratio that fits in the space
 * the parent offers. The ratio is 16:9 unless XML attributes give another one. The constructors
 * set mWidth and mHeight, either directly or through init, and onMeasure reads them on every
 * measure pass.
 */
package tv.caldelio.threeready.ui.generic.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View

import tv.caldelio.threeready.ui.R

/**
 * SurfaceView with a fixed aspect ratio, 16:9 by default.
 */
class FixedSurfaceView : SurfaceView {

    private var attributeSet: AttributeSet? = null
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private val FIXED_RATIO_WIDTH = 16
    private val FIXED_RATIO_HEIGHT = 9

    constructor(context: Context) : super(context) {
        mWidth = FIXED_RATIO_WIDTH
        mHeight = FIXED_RATIO_HEIGHT
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        attributeSet = attrs
        // Attributes missing from the XML fall back to 16 and 9, and the array is recycled once
        // both have been read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.FixedSurfaceView)
        mWidth = array.getInt(R.styleable.FixedSurfaceView_aspectRatioWidth, FIXED_RATIO_WIDTH)
        mHeight = array.getInt(R.styleable.FixedSurfaceView_aspectRatioHeight, FIXED_RATIO_HEIGHT)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        // At 16:9, an offer of 1920x1200 gives 1080, which fits, so height becomes 1080. An offer
        // of 1920x900 gives 1080 > 900, so width becomes 900*16/9 = 1600. Integer division
        // truncates.
        val actualHeight = width * mHeight / mWidth
        if (actualHeight > height) width = height * mWidth / mHeight
        else height = actualHeight

        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }
}
