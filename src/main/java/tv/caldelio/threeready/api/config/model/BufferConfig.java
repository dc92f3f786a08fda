package tv.caldelio.threeready.api.config.model;

/**
 * Class which holds the settings for the buffering behaviour for different scenarios when the playback is either VOD or stream content.
 */
public interface BufferConfig {

    /**
     * @return the min buffer for the given domain.
     */
    int getMinBufferMs(int playbackDomain);

    /**
     * @return the max buffer for the given domain.
     */
    int getMaxBufferMs(int playbackDomain);

    /**
     * @return The buffer to keep ahead when starting playback for the given domain.
     */
    int getBufferForPlaybackMs(int playbackDomain);

    /**
     * @return The buffer to keep ahead when restarting the playback after a rebuffering for the given domain.
     */
    int getBufferForPlaybackAfterRebufferMs(int playbackDomain);
}
