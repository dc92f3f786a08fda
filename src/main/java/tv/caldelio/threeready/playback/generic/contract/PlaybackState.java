package tv.caldelio.threeready.playback.generic.contract;

import java.io.Serializable;

/**
 * State of the playback.
 */
public enum PlaybackState implements Serializable {
    /**
     * Playback has been released.
     */
    Released(false),

    /**
     * Playback has been blanked.
     */
    Blanked(false),

    /**
     * Playback has been stopped.
     */
    Stopped(false),

    /**
     * Playback is active and media playing.
     */
    Playing,

    /**
     * Playback is paused.
     */
    Paused,

    /**
     * Playback failed.
     */
    PlaybackFailed(false);
    ;

    /** True if this state is an active state. */
    public final boolean active;

    /**
     * Only Playing and Paused use this constructor, so only they are active.
     */
    PlaybackState() {
        active = true;
    }

    PlaybackState(boolean active) {
        this.active = active;
    }
}
