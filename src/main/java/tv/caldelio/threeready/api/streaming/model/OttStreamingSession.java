package tv.caldelio.threeready.api.streaming.model;

/**
 * Represents an open OTT streaming session.
 */
public interface OttStreamingSession extends StreamingSession {

    /**
     * Get session internal identifier.
     */
    String getId();

    /**
     * Get the playback URL.
     */
    String getPlaybackUrl();
}
