package tv.caldelio.threeready.api.generic.contract.playback;

/**
 * Enum class representing the different video player domains.
 *
 */
public enum PlaybackDomain {
    TV,
    VOD,
    LIVE
}
