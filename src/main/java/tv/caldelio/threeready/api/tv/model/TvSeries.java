package tv.caldelio.threeready.api.tv.model;

/**
 * Interface representing a TV series entry from the broadcast(linear) television
 *
 */
public interface TvSeries extends Series {
}
