package tv.caldelio.threeready.ui.generic.plugin;

import tv.caldelio.threeready.api.logger.Event;

/**
 * List of all possible details that playback events can have.
 */
public enum PlaybackEventDetails implements Event.Detail<PlaybackLogEvent> {
    /**
     * If playback was initiated (app opened, playback action clicked,
     * channel clicked in vertical zap) then this is a timestamp of the
     * event when user started playback.
     */
    PlaybackInitiatedTimestamp,

    /**
     * If playback failed to start (during loading) then this is a timestamp
     * of the event when user initiated the playback.
     */
    PlaybackFailedTimestamp,

    /**
     * Verbose log, only useful for debugging.
     */
    StateChangedTimestamp,

    /**
     * Current player state reported with the event.
     */
    PlaybackState,

    /**
     * Playback mode.
     */
    PlaybackMode,

    /**
     * Current stream type.
     */
    StreamType,

    /**
     * Which DRM is used to protect this content.
     */
    DrmType,

    /**
     * Playback URL of the play action.
     */
    PlaybackUrl,

    /**
     * Audio language of the player.
     */
    AudioLanguage,

    /**
     * Subtitle language of the player.
     */
    SubtitleLanguage,

    /**
     * Broadcast or VOD item identity, filled from whichever meta info is present.
     */
    AssetId,
    AssetName,
    ChannelId,

    /**
     * Start of the playback in milliseconds.
     */
    Start,

    /**
     * Duration of the playback in milliseconds.
     */
    Duration,

    /**
     * Position of the player in millis.
     */
    Position,

    /**
     * Jump position of a seek.
     */
    Jump,

    /**
     * Name of the playback action of the command.
     */
    Action,

    /**
     * Resume bookmark for the player, if the bookmark was used for playback.
     */
    ResumeBookmark,

    /**
     * If playback failed, error message.
     */
    ErrorMessage,

    /**
     * Playback session
     */
    PlaybackSession,

    /**
     * Start over flag of the playback.
     */
    StartOver,

    /**
     * Segment download and buffer metrics.
     */
    SegmentSize,
    SegmentTime,
    BufferSize
}
