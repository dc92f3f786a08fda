package tv.caldelio.threeready.ui.generic.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.presenter.EmptyPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

/**
 * Horizontal offset decoration to use for recyclerViews.
 *
 */
public class HorizontalOffsetDecoration extends RecyclerView.ItemDecoration {
    private int itemOffset;

    public HorizontalOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public HorizontalOffsetDecoration(Context context, int itemOffsetId) {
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

        // Can be NO_POSITION (-1) for a view that is being removed; that value then takes the
        // itemPosition != 0 branch.
        int itemPosition = parent.getChildAdapterPosition(view);
        int left = 0;

        // Only an ItemBridgeAdapter can map a view type to its presenter; other adapters skip the
        // empty-item check.
        if (adapter instanceof ItemBridgeAdapter) {
            Presenter presenter = ((ItemBridgeAdapter) adapter).getPresenterForType(adapter.getItemViewType(itemPosition));

            // Empty placeholder items get no spacing, so that they do not leave a visible gap.
            if (presenter instanceof EmptyPresenter) {
                return;
            }
        }

        // The first item stays flush with the start; every later item is pushed right by the full
        // offset.
        if (itemPosition != 0) {
            left = itemOffset;
        }

        outRect.set(left, 0, 0, 0);
    }
}
