package tv.caldelio.threeready.playback.generic.contract;

public enum CommandValidity {

    /** Command is valid. */
    Valid,

    /** Command is invalid. */
    Invalid,

    /** Command is valid but requires playback to be stopped first. */
    TransitionalStopped(PlaybackState.Stopped);


    ;

    /**
     * This is null for Valid and Invalid.
     */
    public final PlaybackState targetState;

    CommandValidity() {
        targetState = null;
    }
    CommandValidity(PlaybackState targetState) {
        this.targetState = targetState;
    }
}
