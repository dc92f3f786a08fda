package tv.caldelio.threeready.data.elisa.config.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.BufferConfig;

/**
 * Represent the buffered video playback settings.
 *
 * We will use the given default min, max and delay buffers settings if
 * the backend didn't specify it. Otherwise we will use the provided custom
 * buffered playback settings.
 */

public class BufferConfigElisa implements BufferConfig {

    /**
     * Marks a value that the server did not send, so each getter falls back to the caller's
     * default. A server value of exactly -1 is also treated as not set.
     */
    private static final int BUFFER_DEFAULT = -1;

    @SerializedName("buffer_for_playback_ms")
    private int bufferForPlaybackMs = BUFFER_DEFAULT;

    @SerializedName("buffer_min_ms")
    private int minBufferMs = BUFFER_DEFAULT;

    @SerializedName("buffer_max_ms")
    private int maxBufferMs = BUFFER_DEFAULT;

    @SerializedName("buffer_for_playback_rebuffer_ms")
    private int bufferForPlaybackAfterRebufferMs = BUFFER_DEFAULT;

    /**
     * Returns the configured value, or defaultValue when the field is still BUFFER_DEFAULT; for
     * example, with no server value and a default of 2500, the result is 2500.
     */
    @Override
    public int getBufferForPlaybackMs(int defaultValue) {
        return bufferForPlaybackMs != BUFFER_DEFAULT ? bufferForPlaybackMs : defaultValue;
    }

    @Override
    public int getMinBufferMs(int defaultValue) {
        return minBufferMs != BUFFER_DEFAULT ? minBufferMs : defaultValue;
    }

    @Override
    public int getMaxBufferMs(int defaultValue) {
        return maxBufferMs != BUFFER_DEFAULT ? maxBufferMs : defaultValue;
    }

    @Override
    public int getBufferForPlaybackAfterRebufferMs(int defaultValue) {
        return bufferForPlaybackAfterRebufferMs != BUFFER_DEFAULT ? bufferForPlaybackAfterRebufferMs : defaultValue;
    }
}
