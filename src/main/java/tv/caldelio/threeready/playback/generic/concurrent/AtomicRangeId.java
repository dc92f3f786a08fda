/*
 * Hands out ids that step up by one within [min, max] and wrap back to min, using a
 * compare-and-set loop so that each call moves the shared value exactly once.
 */
package tv.caldelio.threeready.playback.generic.concurrent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Atomic identifier generator which wraps around a minimum and maximum value.
 */
public class AtomicRangeId extends AtomicLong {

    private static final long serialVersionUID = 451503941627742529L;

    private final long min;
    private final long max;

    public AtomicRangeId(long min, long max, long initialValue) {
        super(initialValue);
        this.min = min;
        this.max = max;
    }

    public long getNextId() {
        while(true) {
            long current = get();
            long next = current + 1;
            // With min 1 and max 3, current 3 gives 1; a start value outside the range also resets
            // to min.
            if (next < min || next > max) {
                next = min;
            }
            // If another thread changed the value meanwhile, the swap fails and the loop retries
            // with the fresh value.
            if (compareAndSet(current, next)) {
                return next;
            }
        }
    }
}
