package tv.caldelio.threeready.ui.generic.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Top offset decoration for recycler view margin.
 *
 */
public class TopOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffset;

    public TopOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public TopOffsetDecoration(Context context, int itemOffsetId) {
        // Uses getDimensionPixelSize, which rounds the value and never yields 0 for a non-zero
        // dimension, unlike the other decorations, which truncate.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    /**
     * Retrieve any offsets for the given item. Each field of `outRect` specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * The default implementation sets the bounds of outRect to 0 and returns.
     *
     * <p>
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

        int itemPosition = parent.getChildAdapterPosition(view);

        // Only the first item gets the top margin, so the whole list is pushed down once.
        if (itemPosition == 0) {
            outRect.top = itemOffset;
        } else {
            // Reset explicitly, because RecyclerView may reuse the Rect for other items.
            outRect.top = 0;
        }
    }
}
