package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;

/**
 * Abstract class for a playback result, to collect playback details
 * and prepare dispatch of the result.
 *
 */
public abstract class AbstractResult implements Result {
    /**
     * Set by complete() and null until then, so dispatch may pass null details.
     */
    protected PlaybackDetails details;

    @Override
    public void complete(PlaybackDetails details) {
        this.details = details;
    }
}
