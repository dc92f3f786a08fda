/*
 * Pairs the current exclusive playback's type and state, with a type check and a "type=state"
 * string for logging.
 */
package tv.caldelio.threeready.playback.generic.model;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;

/**
 * The overall playback state
 */
public class PlaybackEntireState {

    /**
     * State of the current exclusive playback.
     */
    public PlaybackState exclusiveState = PlaybackState.Stopped;

    /**
     * Type of the current exclusive playback.
     */
    public PlaybackType exclusiveType;

    public boolean equalsExclusiveType(PlaybackType type) {
        Log.d("PlaybackEntireState", "equalsExclusiveType(PlaybackType type ="
                + type + ", exclusiveType = " + exclusiveType);
        // Logs both types first. A null argument throws NullPointerException here, while a null
        // exclusiveType simply yields false.
        return type.equals(exclusiveType);
    }

    @Override
    public String toString() {
        return exclusiveType + "=" + exclusiveState;
    }
}
