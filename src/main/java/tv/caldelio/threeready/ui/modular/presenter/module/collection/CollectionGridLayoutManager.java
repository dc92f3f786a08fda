package tv.caldelio.threeready.ui.modular.presenter.module.collection;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Extended grid layout manager to override the default item with calculation for the collection.
 */
public class CollectionGridLayoutManager extends GridLayoutManager {

    private float spacing;

    private int parentWidth;
    private int maxCardWidth;

    /**
     * maxWith is the usable width in pixels and spacingId is a dimension resource id resolved once
     * here.
     */
    public CollectionGridLayoutManager(Context context, int spanCount, int maxWith, int maxCardWidth, int spacingId) {
        super(context, spanCount);
        // Save parent max with and the max card width.
        parentWidth = maxWith;
        this.maxCardWidth = maxCardWidth;
        // Get spacing between items.
        spacing = context.getResources().getDimension(spacingId);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        int spans = getSpanCount();
        // The incoming width is kept to check whether this call changed it, so the height is only
        // rescaled on the first pass.
        final int oldWidth = lp.width;
        /*
         * Override the item width to always get a new card width based on the current
         * number of columns and the screen layout size.
         */
        lp.width = Math.round(parentWidth - (spans - 1) * spacing) / spans;
        if (maxCardWidth != lp.width && oldWidth != lp.width) {

            /*
             * Adjust the card height to keep the view aspect ratio the same.
             * (If the card width is higher the height must be higher as well.)
             */
            lp.height = Math.round((lp.width * lp.height) / (float) maxCardWidth);
        }
        // Returning true makes the grid accept the adjusted params in place.
        return true;
    }
}
