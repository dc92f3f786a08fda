/*
 * Mutable subclass of PlaybackDetails whose chained setters fill the inherited protected fields,
 * so one object acts as both builder and result. build returns this same instance, so later setter
 * calls still change details already handed out. Track arrays are stored by reference, not copied.
 * AbstractControl.getDetails fills one from the last start command, its own getters and
 * fillMediaTrackInfo.
 */
package tv.caldelio.threeready.playback.generic.model;

import java.util.Arrays;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.meta.PlaybackMetaInfo;

/**
 * Builder for the playback details.
 */
public class PlaybackDetailsBuilder extends PlaybackDetails {

    public PlaybackDetailsBuilder setType(PlaybackType type) {
        this.type = type;
        return this;
    }

    public PlaybackDetailsBuilder setCastType(PlaybackType type) {
        this.castType = type;
        return this;
    }

    public PlaybackDetailsBuilder setState(PlaybackState state) {
        this.state = state;
        return this;
    }

    public PlaybackDetailsBuilder setMetaInfo(PlaybackMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }

    public PlaybackDetailsBuilder setStart(long startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public PlaybackDetailsBuilder setEnd(long endPosition) {
        this.endPosition = endPosition;
        return this;
    }

    public PlaybackDetailsBuilder setBufferStart(long bufferStart) {
        this.bufferStart = bufferStart;
        return this;
    }

    public PlaybackDetailsBuilder setBufferEnd(long bufferEnd) {
        this.bufferEnd = bufferEnd;
        return this;
    }

    public PlaybackDetailsBuilder setPosition(long position) {
        this.position = position;
        return this;
    }

    public PlaybackDetailsBuilder setOffset(long offset) {
        this.offset = offset;
        return this;
    }

    public PlaybackDetailsBuilder setAudioTracks(MediaTrackInfo[] audioTracks) {
        this.audioTracks = audioTracks;
        return this;
    }

    /**
     * Index into the audio array. The current-track getter returns null for negative values or for
     * values at or past the array length, for example 3 with three tracks.
     */
    public PlaybackDetailsBuilder setSelectedAudioIndex(int audioIndex) {
        this.selectedAudioIndex = audioIndex;
        return this;
    }

    public PlaybackDetailsBuilder setVideoTracks(MediaTrackInfo[] videoTracks) {
        this.videoTracks = videoTracks;
        return this;
    }

    public PlaybackDetailsBuilder setSelectedVideoIndex(int selectedVideoIndex) {
        this.selectedVideoIndex = selectedVideoIndex;
        return this;
    }

    public PlaybackDetailsBuilder setSubtitleTracks(MediaTrackInfo[] subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
        return this;
    }

    public PlaybackDetailsBuilder setSelectedSubtitleIndex(int selectedSubtitleIndex) {
        this.selectedSubtitleIndex = selectedSubtitleIndex;
        return this;
    }

    public PlaybackDetailsBuilder setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
        return this;
    }

    /**
     * Compares type, state, position, offset, the three selected indexes, the three track arrays
     * and canSeek. castType, metaInfo, start, end, the buffer bounds and pausedPosition do not
     * take part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PlaybackDetailsBuilder)) {
            return false;
        } else {
            PlaybackDetailsBuilder that = (PlaybackDetailsBuilder) obj;
            // Arrays.equals compares elements with MediaTrackInfo.equals, which that class does
            // not override, so arrays match only when they hold the same track objects in the same
            // order.
            return type == that.type
                    && state == that.state
                    && position == that.position
                    && offset == that.offset
                    && selectedAudioIndex == that.selectedAudioIndex
                    && selectedSubtitleIndex == that.selectedSubtitleIndex
                    && selectedVideoIndex == that.selectedVideoIndex
                    && Arrays.equals(audioTracks, that.audioTracks)
                    && Arrays.equals(subtitleTracks, that.subtitleTracks)
                    && Arrays.equals(videoTracks, that.videoTracks)
                    && canSeek == that.canSeek;
        }
    }

    public PlaybackDetails build() {
        return this;
    }
}
