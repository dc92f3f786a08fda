package tv.caldelio.threeready.api.tv.model;

/**
 * Model representation of a broadcast
 *
 */

public interface TvMovie extends Broadcast {
}
