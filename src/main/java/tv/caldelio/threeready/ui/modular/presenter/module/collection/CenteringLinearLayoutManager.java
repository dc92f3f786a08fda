/*
 * Smooth-scrolls a RecyclerView so that the target item's center lines up with the center of the
 * visible area. smoothScrollToPosition starts a scroller whose distance calculation aligns
 * midpoints instead of edges.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.collection;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager which centers the scrolling block in the middle of the visible part of the recyclerview.
 */
public class CenteringLinearLayoutManager extends LinearLayoutManager {

    public CenteringLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created for each call, because a smooth scroller instance is used for
        // a single run.
        CenteringLinearSmoothScroller linearSmoothScroller = new CenteringLinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    private static class CenteringLinearSmoothScroller extends LinearSmoothScroller {
        CenteringLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Box midpoint minus view midpoint: for a box of 0–1000 and a view at 1200–1400 this
            // gives 500 − 1300 = −800, which moves the view to 400–600. snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
