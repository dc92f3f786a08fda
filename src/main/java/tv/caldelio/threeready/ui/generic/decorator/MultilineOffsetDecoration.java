package tv.caldelio.threeready.ui.generic.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.ui.generic.adapter.ModularItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.presenter.EmptyPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

/**
 * Multi line recyclerView offset decoration.
 *
 */

public class MultilineOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffset;

    public MultilineOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public MultilineOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelOffset(itemOffsetId));
    }

    /**
     * Retrieve any offsets for the given item. Each field of `outRect` specifies
     * the number of pixels that the item view should be inset by, similar to padding or margin.
     * The default implementation sets the bounds of outRect to 0 and returns.
     *
     * <p>
     * Note that since greater inset fields are not supported, margins should be directly
     * applied if they are needed. The decorations are also applied to the overall View not
     * individual edges.
     *
     * @param outRect Rect to receive the output.
     * @param view    The child view to decorate
     * @param parent  RecyclerView this ItemDecoration is decorating
     * @param state   The current state of RecyclerView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Unlike the sibling decorations, this one does not call super first, so an early return
        // leaves outRect as it came in.
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int itemPosition = parent.getChildAdapterPosition(view);

        // Assumes the adapter is a ModularItemBridgeAdapter; any other adapter fails this cast.
        Presenter presenter = ((ModularItemBridgeAdapter) adapter).getPresenterForType(adapter.getItemViewType(itemPosition));

        if (presenter instanceof EmptyPresenter) {
            return;
        }

        // Right and bottom offsets only, so items in a wrapped multi-line grid are separated from
        // the item after them and the row below.
        outRect.set(0, 0, itemOffset, itemOffset);
    }

}
