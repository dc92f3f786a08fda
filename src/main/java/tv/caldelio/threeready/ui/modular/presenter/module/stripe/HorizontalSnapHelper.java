package tv.caldelio.threeready.ui.modular.presenter.module.stripe;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.R;

/**
 * {@link RecyclerView.OnFlingListener} implementation which is based on {@link LinearSnapHelper} with few exception.
 * Indicator is updated only when scroll is finished and a snap position was found.
 */
public class HorizontalSnapHelper extends LinearSnapHelper {
    private RecyclerView recyclerView;
    private SnapListener listener;

    private int nextSnapPosition;
    private boolean isScrolling;

    private boolean snapLastItem;

    private OrientationHelper horizontalHelper;

    /**
     * Scroller speed in milliseconds per inch; a larger value gives a slower snap.
     */
    private float scrollMsPerInch = 100f;

    public HorizontalSnapHelper(boolean snapLastItem, SnapListener listener) {
        this.isScrolling = false;
        this.snapLastItem = snapLastItem;
        this.listener = listener;
    }

    public HorizontalSnapHelper() {
        this(false, null);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return out;
        }

        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        if (llm.canScrollHorizontally()) {
            out[0] = getDistanceToStart(llm, targetView, getHorizontalHelper(llm));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = findView(layoutManager, getHorizontalHelper(layoutManager));
        // The snap position is remembered here and reported only later, when scrolling turns idle,
        // so the listener never fires mid-fling.
        nextSnapPosition = (view != null) ? recyclerView.getChildAdapterPosition(view) : RecyclerView.NO_POSITION;
        return view;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Moving to a new list removes the scroll listener from the previous one, so a single
        // helper never reports for two lists.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }

        if (recyclerView != null) {
            // Any existing fling listener is cleared first, because the base attach throws
            // IllegalStateException if one is already set.
            recyclerView.setOnFlingListener(null);
            recyclerView.addOnScrollListener(scrollListener);
            this.recyclerView = recyclerView;
        } else {
            this.recyclerView = null;
        }

        // The base attach runs last, after the scroll listener is in place.
        super.attachToRecyclerView(recyclerView);
    }

    @Nullable
    @Override
    public RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) || recyclerView == null) {
            return null;
        }

        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
                // The scroller can outlive a detach, so a missing list or layout manager ends the
                // snap quietly.
                if (recyclerView == null || recyclerView.getLayoutManager() == null) {
                    return;
                }

                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                if (snapDistances == null || snapDistances.length <= 1) {
                    return;
                }

                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // Only the larger axis drives the duration; for a horizontal list dy is always 0.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                // A zero time means no movement is needed, so the action is left unchanged.
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Speed is scaled by screen density, so 100 ms per inch at 320 dpi gives about
                // 0.31 ms per pixel.
                return scrollMsPerInch / displayMetrics.densityDpi;
            }
        };
    }

    public void setScrollMsPerInch(float scrollMsPerInch) {
        this.scrollMsPerInch = scrollMsPerInch;
    }

    /**
     * Calculates the distance between the start of the target view and the start of the list area.
     *
     * @param layoutManager - LayoutManager with help of which the distance between initial start and snap is to be determined.
     * @param targetView - View, which snapping is to be performed.
     * @return distance is in pixels
     */
    private int getDistanceToStart(LinearLayoutManager layoutManager, View targetView, OrientationHelper orientationHelper) {
        // This is the offset of the target's start from the padded start edge; a negative value
        // scrolls back.
        int view = orientationHelper.getDecoratedStart(targetView) - orientationHelper.getStartAfterPadding();

        // For stripe modules, there is an item spacing, and it must be taken into account also at calculation other than start position.
        if (!isAtStartOfList(layoutManager)) {
            int spacing = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.stripe_item_spacing);
            view += spacing;
        }
        return view;
    }

    /**
     * Get the horizontal helper.
     * @param layoutManager The current layout manager attached to the recycler view.
     * @return OrientationHelper for horizontal animation.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is cached and rebuilt only when the layout manager changes.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return horizontalHelper;
    }

    /**
     * Find target list item view that is on snap.
     * @param layoutManager The item layout manager of the recycler view.
     * @param helper The orientation for custom animation.
     * @return View target, which has to be snapped.
     */
    private View findView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager.getChildCount() == 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        // No snapping item at end of list.
        if (isAtEdgeOfList(linearLayoutManager) && !snapLastItem) {
            return null;
        }

        View closestChild = null;
        int startDiff = Integer.MAX_VALUE;
        // This is a linear search over attached children for the start closest to the padded edge;
        // ties keep the earlier child.
        for (int i = 0; i < linearLayoutManager.getChildCount(); i++) {
            final View child = linearLayoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int diff = Math.abs(helper.getStartAfterPadding() - childStart);
            if (diff < startDiff) {
                startDiff = diff;
                closestChild = child;
            }
        }

        return closestChild;
    }

    /**
     * Check whether the scroll is at the last item of the list.
     *
     * @param layoutManager - LayoutManager of the list.
     * @return true when the scroll is at the last position of the list
     */
    private boolean isAtEdgeOfList(LinearLayoutManager layoutManager) {
        // An empty adapter gives -1 == -1 and counts as at the edge, but findView has already
        // returned for zero children.
        return layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    /**
     * Check whether the scroll is at the start of the list.
     *
     * @param layoutManager - LayoutManager of the list.
     * @return true when the scroll is at the start of the list
     */
    private boolean isAtStartOfList(LinearLayoutManager layoutManager) {
        return layoutManager.findFirstVisibleItemPosition() == 0;
    }

    /**
     * Scroll listener which verifies the status of scroll.
     * At the end of scroll call the snap listener is it is the case,
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Scrolling is finished, the snap listened will be called, if it is not null.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null && nextSnapPosition != RecyclerView.NO_POSITION && isScrolling) {
                listener.onSnap(nextSnapPosition);
            }

            // This is updated after the check so the check sees the state from before this change.
            isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    /**
     * Listener function that is called when the content is snapped.
     */
    public interface SnapListener {
        void onSnap(int position);
    }
}
