/*
 * LinearLayoutManager that reports no support for predictive item animations.
 */
package tv.caldelio.threeready.ui.epg.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager with no predictive animations. The guide swaps whole row lists in place
 * (placeholders, then loaded broadcasts), and predictive layout passes would then work on
 * positions that no longer exist.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {

    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the extra pre-layout pass that predictive
        // animations would run on each data change.
        return false;
    }
}
