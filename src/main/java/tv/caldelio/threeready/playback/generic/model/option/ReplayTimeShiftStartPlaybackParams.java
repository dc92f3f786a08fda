/*
 * Adds a start position and a paused flag to the replay parameters, so a replay from the time
 * shift buffer can begin at a given point and, if the flag is set, in a paused state.
 */
package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Start playback configuration for replay from time shift buffer.
 *
 */
public class ReplayTimeShiftStartPlaybackParams extends ReplayStartPlaybackParams {
    private final long position;
    private final boolean paused;

    public ReplayTimeShiftStartPlaybackParams(Broadcast broadcast, long position, boolean paused) {
        super(broadcast);
        this.position = position;
        this.paused = paused;
    }

    public long getPosition() {
        return position;
    }

    public boolean isPaused() {
        return paused;
    }
}
