package tv.caldelio.threeready.ui.generic.plugin;

import tv.caldelio.threeready.api.logger.Event;

/**
 * Playback events that can occur
 */
public enum PlaybackLogEvent implements Event.Kind {
    /**
     * Start of a playback was initiated.
     */
    StartInitiated,

    /**
     * Pause action was initiated.
     */
    PauseInitiated,

    /**
     * Resume action was initiated.
     */
    ResumeInitiated,

    /**
     * Sending a start command to the playback manager.
     */
    StartPlayback,

    /**
     * Sending a pause command to the playback manager.
     */
    PausePlayback,

    /**
     * Sending a resume command to the playback manager.
     */
    ResumePlayback,

    /**
     * Playback manager resolved a start command.
     */
    StartResolved,

    /**
     * Playback of the player has successfully started.
     */
    PlaybackStarted,

    /**
     * Playback of the player has successfully paused.
     */
    PlaybackPaused,

    /**
     * Playback of the player has successfully resumed
     */
    PlaybackResumed,

    /**
     * Playback of the player has successfully stopped.
     */
    PlaybackStopped,

    /**
     * Error happened during startup.
     */
    PlaybackFailed,

    /**
     * Subtitle track was changed.
     */
    SwitchSubtitle,

    /**
     * Audio track was changed.
     */
    SwitchAudio,

    /**
     * Video track was changed.
     */
    SwitchVideo,

    /**
     * A jump command succeeded.
     */
    Seek,

    /**
     * Playback has stopped by the end reached event.
     */
    PlaybackEnded,

    /**
     * Occurs when playback cannot continue due to recoverable temporary errors like network.
     */
    PlaybackInterrupted,

    /**
     * Occurs when playback was paused by an PlaybackInterrupted error and recovered without user interaction.
     */
    PlaybackRecovered,

    /**
     * Playback service switched to new content.
     */
    ProgramChangedStart,

    /**
     * Playback service switched from the old content.
     */
    ProgramChangedStop,

    /**
     * Segment, manifest and bitrate events reported by the player.
     */
    VideoSegmentDownloaded,
    AudioSegmentDownloaded,
    TextSegmentDownloaded,
    ManifestDownloaded,
    BitrateChange,
    /**
     * Player state change, such as playing, buffering or error.
     */
    StateChanged, // playing, buffering, error
    /**
     * Sent every PLAYBACK_PROGRESS_INTERVAL while playing.
     */
    PlaybackProgress, // periodically

    // internal networking error happened.
    PlaybackDisconnected,
    /**
     * Network connection failure.
     */
    PlaybackConnectionError;

    /**
     * Log domain shared by every event of this kind.
     */
    public static final String DOMAIN = "Playback";

    @Override
    public String domain() {
        return DOMAIN;
    }
}
