package tv.caldelio.threeready.playback.generic.contract;

import java.io.Serializable;

/**
 * Definition of the playback events.
 */

public enum PlaybackEvent implements Serializable {

    /**
     * Triggered when playback buffering starts.
     */
    PlaybackBufferingStart,

    /**
     * Triggered when playback buffering ends.
     */
    PlaybackBufferingEnd,

    /**
     * Triggered when playback reaches its end.
     */
    EndReached,

    /**
     * Triggered when the cast state is updated.
     */
    CastUpdate,

    /**
     * Triggered when the playback player meta info changed.
     */
    MetaInfoChanged,

    /**
     * Triggered when the binge watching limit is reached.
     */
    BingeWatchingReached,;
}
