package tv.caldelio.threeready.ui.generic.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.presenter.EmptyPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

/**
 * Vertical offset decoration which can be used for a vertical recycler view.
 *
 */
public class VerticalOffsetDecoration extends RecyclerView.ItemDecoration {
    private int itemOffset;

    public VerticalOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public VerticalOffsetDecoration(Context context, int itemOffsetId) {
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

        int itemPosition = parent.getChildAdapterPosition(view);
        int top = 0;

        // Only an ItemBridgeAdapter can map a view type to its presenter; other adapters skip the
        // empty-item check.
        if (adapter instanceof ItemBridgeAdapter) {
            Presenter presenter = ((ItemBridgeAdapter) adapter).getPresenterForType(adapter.getItemViewType(itemPosition));

            if (presenter instanceof EmptyPresenter) {
                return;
            }
        }

        // The first item stays at the top; each later item is pushed down by the full offset.
        if (itemPosition != 0) {
            top = itemOffset;
        }

        outRect.set(0, top, 0, 0);
    }
}
