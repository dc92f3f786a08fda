package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.playback.generic.contract.FailureReason;

/**
 * Interface to be implemented by all failure objects.
 *
 */
public interface Failure {
    /**
     * The reason given to the callback and to rollback.
     */
    FailureReason getReason();
}
