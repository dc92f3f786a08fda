package tv.caldelio.threeready.playback.generic.concurrent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Atomic identifier generator which only generates negative identifiers in the range [MIN_VALUE..-1].
 * Once the minimum value is passed the identifier wraps back to -1.
 */
public class AtomicNegativeId extends AtomicLong {

    private static final long serialVersionUID = -6755361461806162961L;

    public AtomicNegativeId() {
        // Starting at 0 makes the first id -1.
        super(0);
    }

    public long getNextId() {
        while(true) {
            long current = get();
            long next = current - 1;
            // Only overflow makes next positive. Long.MIN_VALUE - 1 wraps to Long.MAX_VALUE, which
            // resets to -1.
            if (next > 0) {
                next = -1;
            }
            // If another thread changed the value in between, the loop retries with the fresh
            // value.
            if (compareAndSet(current, next)) {
                return next;
            }
        }
    }
}
