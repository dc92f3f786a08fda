/*
 * A layout that takes every touch event away from its children while its own clickable flag is
 * true, and uses LinearLayout's normal interception otherwise.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Linear layout which intercepts the touch events of its children while clickable.
 *
 */

public class PlayerExtraControlLinearLayout extends LinearLayout {

    boolean clickable = true;

    public PlayerExtraControlLinearLayout(Context context) {
        super(context);
    }

    public PlayerExtraControlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerExtraControlLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerExtraControlLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only updates the local flag and does not call super, so the View's own clickable state is
     * unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When clickable is false, the decision is left to LinearLayout; otherwise it returns true
        // and the children receive no touch events.
        if (!clickable) {
            return super.onInterceptTouchEvent(ev);
        }
        return clickable;
    }
}
