/*
 * Base play option that holds only the kind of playback offered; subclasses attach the broadcast
 * or VOD content to play.
 */
package tv.caldelio.threeready.playback.generic.options;

import java.io.Serializable;

/**
 * Option to describe a possible playback.
 *
 */
public class PlayOption implements Serializable {

    private final Type type;

    public PlayOption(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Each resume constant pairs with the plain constant of the same kind.
     */
    public enum Type {
        REPLAY,
        LIVE,
        REPLAY_RESUME,
        INCLUDED,
        RENTED,
        BOUGHT,
        RECORDING,
        RECORDING_RESUME,
        
        REPLAY_TIME_SHIFT,
        REPLAY_TIME_SHIFT_RESUME,
    }
}
