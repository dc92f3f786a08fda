package tv.caldelio.threeready.ui.generic.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical Offset decoration for the grid views.
 *
 */
public class CollectionOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffset;

    public CollectionOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public CollectionOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelOffset(itemOffsetId));
    }

    /**
     * Retrieve any offsets for the given item. Each field of `outRect` specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * The default implementation sets the bounds of outRect to 0 and returns.
     *
     * Note that since greater inset fields are not supported, margins can override
     * the spacing provided by outRect.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        // Assumes the parent uses a GridLayoutManager; any other layout manager fails this cast.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = layoutManager.getSpanCount();
        // A view that is being removed can report NO_POSITION (-1); the modulo then yields a
        // negative column.
        int itemPosition = parent.getChildAdapterPosition(view);
        // Column index within the row, e.g. position 7 with 3 spans gives column 1.
        int column = itemPosition % spanCount;
        // Spreads the gap evenly across the row so that every cell keeps the same width. With
        // offset 30 and 3 spans, columns get left 0, 10, 20 and right 20, 10, 0.
        int left = this.itemOffset * column / spanCount;
        int right = this.itemOffset * (spanCount - column - 1) / spanCount;
        int top = this.itemOffset;
        // Bottom is one and a half times the top offset, truncated toward zero: 15 gives 22.
        int bottom = (int) (top * 1.5);
        outRect.set(left, top, right, bottom);
    }
}
