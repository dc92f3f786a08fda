/*
 * Minimal serializable snapshot of a playback's type and state; it is filled through
 * PlaybackStatusBuilder, since this class has a protected constructor and no setters.
 */
package tv.caldelio.threeready.playback.generic.model;

import java.io.Serializable;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;

/**
 * Holds minimal necessary info about the playback
 */
public class PlaybackStatus implements Serializable {

    /**
     * Stays null unless set; AbstractControl.getStatus itself sets only the state and leaves the
     * rest to the last start command.
     */
    protected PlaybackType type;

    protected PlaybackState state;

    protected PlaybackStatus() {
    }

    public PlaybackType getType() {
        return type;
    }

    public PlaybackState getState() {
        return state;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "type[" + type + "]" +
                ",state[" + state + "]" +
                '}';
    }
}
