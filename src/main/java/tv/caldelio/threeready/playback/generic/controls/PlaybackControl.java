/*
 * Contract for one playback mode. Commands such as start, pause, jump and the track selections
 * carry a commandId that the control answers with a result. The apply methods push state, the last
 * start command and the position into the control. AbstractControl.getDetails copies the getters
 * for start, end, offset, buffer bounds and the track arrays into a PlaybackDetailsBuilder.
 */
package tv.caldelio.threeready.playback.generic.controls;

import androidx.media3.exoplayer.dash.manifest.DashManifest;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.Lifecycleable;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.PlaybackStateable;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.playback.generic.model.option.StartPlaybackParams;

/**
 * Every playback mode should implement this interface.
 * The control class manages the actual playback process.
 */
public interface PlaybackControl<TStartParams extends StartPlaybackParams> extends Lifecycleable, PlaybackStateable {

    void start(long commandId, TStartParams params);

    void blank(long commandId);

    void confirm(long commandId);

    PlaybackType getType();

    void applyState(PlaybackState state);

    long getBufferStart();

    long getBufferEnd();

    void applyDetails(StartCommand command);

    void applyPosition(long position);

    void reset();

    void registerPlaybackManager(PlaybackManager playbackManager);

    /**
     * Timeout in milliseconds for the given action; AbstractControl returns 5,000 ms for every
     * action.
     */
    long getDispatchTimeout(PlaybackAction command);

    void pause(long commandId);

    void resume(long commandId);

    void stop(long commandId);

    void cancel(long commandId);

    void jump(long commandId, long position);

    MediaTrackInfo[] getAudioTracks();

    void selectAudioTrack(long commandId, String index, String language, int channelCount);

    MediaTrackInfo[] getVideoTracks();

    void selectVideoTrack(long commandId, boolean isManualSelection, int width, int height);

    MediaTrackInfo[] getSubtitleTracks();

    void selectSubtitleTrack(long commandId, String index, String language);

    void deselectSubtitleTrack(long commandId);

    DashManifest getDashManifest();

    long getStart();

    long getEnd();

    long getOffset();
}
