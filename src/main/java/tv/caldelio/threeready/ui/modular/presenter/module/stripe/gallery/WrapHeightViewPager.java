/*
 * Lets a ViewPager take its content's height when its parent does not fix one. When the height
 * spec is UNSPECIFIED or AT_MOST, it measures each page child at its natural height and keeps the
 * tallest. It then adds the heights of top and bottom decor children and the vertical padding, and
 * passes that total on as an exact height. The tallest height is kept across passes and only
 * grows. Children are measured only while the device stays in the orientation seen on the first
 * measure.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * ViewPager that expands to wrap its content height.
 */
public class WrapHeightViewPager extends ViewPager {
    /**
     * Tallest page height seen so far; it is raised with max and never lowered.
     */
    private int height = 0;
    /**
     * Saved so measureViewHeight can derive each child's width spec.
     */
    private int widthMeasuredSpec;

    /**
     * Integer.MIN_VALUE marks that the first orientation has not been recorded yet.
     */
    private int orientation = Integer.MIN_VALUE;

    public WrapHeightViewPager(Context context) {
        super(context);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasuredSpec = widthMeasureSpec;

        int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (orientation == Integer.MIN_VALUE) {
            orientation = DeviceUtils.getOrientation(getContext());
        }

        // An EXACTLY height spec passes through unchanged.
        if (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED || heightMeasureSpecMode == MeasureSpec.AT_MOST) {
            int additionalHeight = 0;
            // In any other orientation no child is measured, so the stored tallest height alone,
            // plus padding, sets the size.
            if (orientation == DeviceUtils.getOrientation(getContext())) {
                // Measure the children only in the orientation first seen.

                // Get normal children height.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);

                    LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
                    if (lp == null) {
                        continue;
                    }

                    if (lp.isDecor) {
                        // Only top and bottom decor adds height; decor with other vertical gravity
                        // is ignored.
                        switch(lp.gravity & Gravity.VERTICAL_GRAVITY_MASK){
                            case Gravity.TOP:
                            case Gravity.BOTTOM:
                                additionalHeight += child.getMeasuredHeight();
                        }
                    } else {
                        height = Math.max(height, measureViewHeight(child));
                    }
                }
            }

            // Get additional height for top and bottom.
            int totalHeight = height + additionalHeight + getPaddingBottom() + getPaddingTop();
            // EXACTLY makes the ViewPager take this total height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Get the view height given its width and layout params.
     */
    private int measureViewHeight(View view) {
        // The width comes from the parent's spec minus horizontal padding and the child's width
        // param, and the height is UNSPECIFIED, so the child reports its natural height.
        view.measure(getChildMeasureSpec(widthMeasuredSpec,
                getPaddingLeft() + getPaddingRight(), view.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
