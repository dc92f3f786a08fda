package tv.caldelio.threeready.playback.generic.contract;

/**
 * This class represents the relation of two playback actions to each other.
 * Effectively this just defines how two player commands conflict with each other.
 */
public enum PlaybackRelation {

    /**
     * The two objects don't conflict and can both be executed normally.
     */
    None,

    /**
     * The playback command is in conflict with the currently active command and it will be cancelled.
     */
    CancelOther,

    /**
     * The playback command is in conflict with the currently active command and they will cancel each other out.
     */
    CancelBoth,

    /**
     * The playback command is in conflict with the currently active command and therefore will not be executed.
     * The currently active one will be executed though.
     */
    CancelSelf,

    /**
     * The commands can be cumulated and then executed at once.
     */
    Cumulate;
}
