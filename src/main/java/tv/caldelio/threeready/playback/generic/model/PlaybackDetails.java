package tv.caldelio.threeready.playback.generic.model;

import java.io.Serializable;
import java.util.Arrays;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.meta.PlaybackMetaInfo;

/**
 * Additional data associated with the initiated playback.
 */
public class PlaybackDetails implements Serializable {

    protected PlaybackType type;

    /**
     * Type of the playback reported while casting.
     */
    protected PlaybackType castType;

    /**
     * A playback that was never started reports Released.
     */
    protected PlaybackState state = PlaybackState.Released;

    protected PlaybackMetaInfo metaInfo;

    protected long startPosition;

    protected long endPosition;

    protected long bufferStart;

    protected long bufferEnd;

    protected long position;

    protected long pausedPosition;

    protected long offset;

    protected boolean canSeek;

    /**
     * A shared empty array is used instead of null, so callers can iterate the tracks without null
     * checks.
     */
    public static final MediaTrackInfo[] TRACKS_NONE = new MediaTrackInfo[0];

    protected MediaTrackInfo[] audioTracks = TRACKS_NONE;

    protected MediaTrackInfo[] subtitleTracks = TRACKS_NONE;

    protected MediaTrackInfo[] videoTracks = TRACKS_NONE;

    /**
     * A value of -1 means no selection. Any out-of-range index is also treated as no selection by
     * the getCurrent methods.
     */
    protected int selectedAudioIndex = -1;

    protected int selectedSubtitleIndex = -1;

    protected int selectedVideoIndex = -1;

    protected PlaybackDetails() {
    }

    /**
     * @return the current playback type.
     */
    public PlaybackType getType() {
        // While casting, type is Cast and the reported type is castType, which may be null if it
        // was never set.
        return isCasting() ? castType : type;
    }

    /**
     * @return True if the app is currently casting.
     */
    public boolean isCasting() { return type == PlaybackType.Cast; }

    /**
     * @return The current playback state.
     */
    public PlaybackState getState() {
        return state;
    }

    /**
     * @return The optional meta info associated with the playback.
     */
    public PlaybackMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * @param metaInfoClass the data type to expect.
     * @return The domain specific data associated with the playback or null if the expected type doesn't match.
     */
    public <TMetaInfo extends PlaybackMetaInfo> TMetaInfo getMetaInfo(Class<TMetaInfo> metaInfoClass) {
        PlaybackMetaInfo metaInfoCopy = metaInfo;
        // The check is whether metaInfo is an instance of the requested class, so it matches when
        // the requested class is the same type or a supertype of the stored one. Requesting a
        // subclass of the stored class returns null.
        return metaInfoCopy == null || !metaInfoClass.isInstance(metaInfoCopy) ? null : metaInfoClass.cast(metaInfoCopy);
    }

    /**
     * @return The current playback position.
     */
    public long getPosition() {
        return position;
    }

    /**
     * @return The position when we paused the last. Cleared at the next resume.
     */
    public long getPausedPosition() {
        return pausedPosition;
    }

    /**
     * Handle resume from user case.
     */
    public void onResumeFromUser() {
        pausedPosition = 0;
    }

    /**
     * Handle Pause from user case.
     */
    public void onPauseFromUser() {
        // Snapshot of the current position; it stays until onResumeFromUser clears it back to 0.
        pausedPosition = position;
    }

    /**
     * @return The start position of the playback.
     */
    public long getStart() {
        return startPosition;
    }

    /**
     * @return The end position of the playback.
     */
    public long getEnd() {
        return endPosition;
    }

    /**
     * @return The start of the buffer.
     */
    public long getBufferStart() {
        return bufferStart;
    }

    /**
     * @return The end of the buffer.
     */
    public long getBufferEnd() {
        return bufferEnd;
    }

    /**
     * @return Array of available audio tracks.
     */
    public MediaTrackInfo[] getAudioTracks() {
        return audioTracks;
    }

    /**
     * @return The selected audio tracks or null if not selected.
     */
    public MediaTrackInfo getCurrentAudioTrack() {
        int copy = selectedAudioIndex;
        // Reads the index once and bounds-checks it against the array, so a negative or stale
        // index yields null rather than an exception.
        return copy >= 0 && audioTracks.length > copy ? audioTracks[copy] : null;
    }

    /**
     * @return Array of available subtitle tracks.
     */
    public MediaTrackInfo[] getSubtitleTracks() {
        return subtitleTracks;
    }

    /**
     * @return The selected subtitle track or null if not selected.
     */
    public MediaTrackInfo getCurrentSubtitleTrack() {
        int copy = selectedSubtitleIndex;
        return copy >= 0 && subtitleTracks.length > copy ? subtitleTracks[copy] : null;
    }

    /**
     * @return Array of available video tracks.
     */
    public MediaTrackInfo[] getVideoTracks() {
        return videoTracks;
    }

    /**
     * @return The selected video track or null if not selected.
     */
    public MediaTrackInfo getCurrentVideoTrack() {
        int copy = selectedVideoIndex;
        return copy >= 0 && videoTracks.length > copy ? videoTracks[copy] : null;
    }

    /**
     * Determines whether the fast forward and rewind is available for the current playback.
     *
     * @return True if seeking is available.
     */
    public boolean canSeek() {
        return canSeek;
    }

    /**
     * Only turns seeking off. It can be turned back on only through the builder's setCanSeek.
     */
    public void disableSeeking() {
        canSeek = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "type[" + type + "]" +
                ",state[" + state + "]" +
                ",position" + "[" + position + "]" +
                ",offset[" + offset + "]" +
                ",audioTracks" + Arrays.toString(audioTracks) +
                ",audioIdx" + "[" + selectedAudioIndex + "]" +
                ",subtitleTracks" + Arrays.toString(subtitleTracks) +
                ",subtitleIdx" + "[" + selectedSubtitleIndex + "]" +
                ",videoTracks" + Arrays.toString(videoTracks) +
                ",videoIdx" + "[" + selectedVideoIndex + "]" +
                '}';
    }
}
