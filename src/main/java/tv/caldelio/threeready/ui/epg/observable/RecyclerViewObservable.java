/*
 * Binds a RecyclerView to one EpgStateHolder at a time. setEpgStateHolder moves the registration,
 * timeline steps arrive as scrollBy calls, and onReset stops any scroll and forgets the holder, so
 * the next bind registers afresh.
 */
package tv.caldelio.threeready.ui.epg.observable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal broadcast row of the guide. It takes no horizontal gesture itself: it observes the
 * EpgStateHolder and repeats every timeline step, so it stays aligned with the timeline.
 */
public class RecyclerViewObservable extends RecyclerView implements EpgStateHolder.Observer {

    private EpgStateHolder epgStateHolder;

    public RecyclerViewObservable(Context context) {
        super(context);
    }

    public RecyclerViewObservable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewObservable(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers this row with the given holder (again, when it dropped the row), leaving any
     * previous holder. A null holder only leaves the previous one.
     */
    public void setEpgStateHolder(EpgStateHolder epgStateHolder) {
        // Rebinding to the same holder skips the removal, and the holder's set ignores the
        // repeated add.
        if (this.epgStateHolder != null && this.epgStateHolder != epgStateHolder) {
            this.epgStateHolder.removeObserver(this);
        }
        this.epgStateHolder = epgStateHolder;
        if (epgStateHolder != null) {
            epgStateHolder.addObserver(this);
        }
    }

    @Override
    public void onStateChanged(int dx) {
        scrollBy(dx, 0);
    }

    @Override
    public void onReset() {
        // Stops a running fling, which would otherwise keep moving this row after it no longer
        // receives timeline steps.
        stopScroll();
        // With the field cleared, the next setEpgStateHolder does not call removeObserver on a
        // holder that has already emptied its set.
        epgStateHolder = null;
    }
}
