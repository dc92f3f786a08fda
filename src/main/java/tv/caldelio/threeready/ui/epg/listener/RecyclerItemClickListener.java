/*
 * Watches touches passing through a RecyclerView without taking any of them, and compares where
 * each gesture went down with where it went up. If the movement stays within the click threshold
 * on both axes, the listener gets the adapter position of the child under the up point. If not,
 * and the movement passes the slow-scroll threshold on either axis, onSlowScrolled is called. The
 * start point is saved only on ACTION_DOWN, so each check measures from the latest down.
 */
package tv.caldelio.threeready.ui.epg.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.R;

/**
 * Touch listener that detects item clicks and slow scrolls
 */
public class RecyclerItemClickListener implements androidx.recyclerview.widget.RecyclerView.OnItemTouchListener {

    /**
     * Both thresholds are pixel sizes, read once from dimensions when the listener is built.
     */
    private final int CLICK_ACTION_THRESHOLD;
    private final int SLOW_SCROLL_THRESHOLD;

    /**
     * This holds the point of the latest ACTION_DOWN, read back on the next ACTION_UP.
     */
    private float mStartX, mStartY;
    private OnItemClickListener mListener;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        CLICK_ACTION_THRESHOLD = context.getResources().getDimensionPixelOffset(R.dimen.epg_click_threshold);
        SLOW_SCROLL_THRESHOLD = context.getResources().getDimensionPixelOffset(R.dimen.epg_slow_scroll_threshold);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartX = e.getX();
                mStartY = e.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float endX = e.getX();
                float endY = e.getY();
                // With a click threshold of 10 and a slow-scroll threshold of 8, moving 4 px
                // across and 12 px down is not a click. Because 12 > 8, it counts as a slow
                // scroll.
                if (isAClick(mStartX, endX, mStartY, endY)) {
                    View childView = rv.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && mListener != null) {
                        int childAdapterPosition = rv.getChildAdapterPosition(childView);
                        // Only children that have an adapter position are reported.
                        if (childAdapterPosition != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(childView, childAdapterPosition);
                        }
                    }
                } else if (isSlowScroll(mStartX, endX, mStartY, endY)) {
                    mListener.onSlowScrolled();
                }
            }
        }

        // Returning false leaves every gesture to the RecyclerView, so scrolling and child touch
        // handling go on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * The limit is strict, so a move exactly equal to the threshold still counts as a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);

        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * This is checked only after a gesture fails the click test, and it also needs a move strictly
     * past the limit.
     */
    private boolean isSlowScroll(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > SLOW_SCROLL_THRESHOLD || differenceY > SLOW_SCROLL_THRESHOLD) {
            return true;
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onSlowScrolled();
    }
}
