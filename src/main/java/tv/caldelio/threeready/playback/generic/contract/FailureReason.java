package tv.caldelio.threeready.playback.generic.contract;

import java.io.Serializable;

/**
 * Contains the reasons why a command or event can fail.
 */
public enum FailureReason implements Serializable {

    /**
     * Command delayed.
     */
    Delayed(false, 300),

    /** Command cancelled */
    Cancelled(false, 400),

    /** Device limit was reached. */
    DeviceLimitReached(false, 400, "INACTIVE_DEVICE"),

    /** Stream limit was reached. */
    StreamLimitReached(false, 400, "STREAM_LIMIT"),

    /** Limits reached, stream replaced. */
    StreamReplaced(false, 400, "STREAM_REPLACED"),

    /** Limits reached, unknown device. */
    UnknownDevice(false, 400, "UNKNOWN_DEVICE"),

    /**
     * Internal error.
     */
    Internal(false, 500),

    /**
     * Command failed because of a timeout.
     */
    TimedOut(600),

    /**
     * Command invalid.
     */
    Invalid(false, 700),

    /**
     * Failure due to limited bandwidth.
     */
    Bandwidth(false, 800),

    /**
     * DRM failure.
     */
    Drm(900),

    /**
     * Connection failure.
     */
    ConnectionFailure(false, 1002),

    /**
     * External failure.
     */
    External(1000),

    /**
     * Playback unresolved.
     */
    Unresolved(false, 1100),

    /**
     * Playback failed because of a heartbeat error.
     */
    Heartbeat(false, 1200),

    ;

    /** True if this reason affects the playback state. */
    public final boolean stateful;

    /** Reason code for that failure reason. */
    public final int code;

    /**
     * This is empty unless the three-argument constructor supplies a message.
     */
    public final String errorMessage;

    /**
     * Reasons built with only a code are stateful: TimedOut, Drm and External.
     */
    FailureReason(int code) {
        this.stateful = true;
        this.code = code;
        // An empty message means the reason has no error message.
        this.errorMessage = "";
    }

    FailureReason(boolean stateful, int code) {
        this.stateful = stateful;
        this.code = code;
        this.errorMessage = "";
    }

    /**
     * Codes are not unique. Several reasons share 400 and are told apart only by their message.
     */
    FailureReason(boolean stateful, int code, String errorMessage) {
        this.stateful = stateful;
        this.code = code;
        this.errorMessage = errorMessage;
    }
}
