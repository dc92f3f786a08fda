/*
 * Base for playback controls. It holds the state, position, start params and last start command
 * that subclasses share, and passes command results and events to a registered PlaybackManager.
 * The manager pushes values in through applyState, applyDetails and applyPosition. getStatus and
 * getDetails read them back into builders, with subclasses supplying positions, buffer bounds and
 * tracks through the abstract getters and fillMediaTrackInfo. Until registerPlaybackManager runs,
 * and again after onDestroy, offerResult and offerEvent drop what they are given. Fields read
 * across threads are volatile and are read into locals once before use.
 */
package tv.caldelio.threeready.playback.generic.controls;

import android.content.Context;
import android.text.format.DateUtils;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatus;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;
import tv.caldelio.threeready.playback.generic.model.option.StartPlaybackParams;
import tv.caldelio.threeready.playback.generic.results.EventResult;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;
import tv.caldelio.threeready.playback.generic.results.ExactSuccess;
import tv.caldelio.threeready.playback.generic.results.Result;

/**
 * Abstract implementation for a playback control.
 */
public abstract class AbstractControl<TStartOption extends StartPlaybackParams> implements PlaybackControl<TStartOption> {

    /**
     * 30,000 ms, available to subclasses that override getDispatchTimeout; the base method returns
     * only the default.
     */
    protected static final long TIMEOUT_CHROMECAST = 30 * DateUtils.SECOND_IN_MILLIS;
    /**
     * 5,000 ms, which getDispatchTimeout returns for every action unless a subclass overrides it.
     */
    private static final long TIMEOUT_DEFAULT = 5 * DateUtils.SECOND_IN_MILLIS;

    protected final Context context;
    protected final PlaybackType type;

    /**
     * Starts as Released; onDestroy moves it to Stopped rather than back to Released.
     */
    protected volatile PlaybackState state = PlaybackState.Released;
    protected volatile long position = 0;

    protected TStartOption startOption;
    /**
     * Source of the command-specific data in getStatus and getDetails; while null, those methods
     * report only the state.
     */
    protected volatile StartCommand lastCommand;
    /**
     * Null before registerPlaybackManager and after onDestroy; offerResult and offerEvent then do
     * nothing.
     */
    private PlaybackManager playbackManager;

    public AbstractControl(Context context, PlaybackType type) {
        this.context = context;
        this.type = type;
    }

    // region PlaybackControl

    @Override
    public void onCreate() {
    }

    @Override
    public void start(long commandId, TStartOption params) {
        // Only stores the params for subclasses; no result is posted here, and reset clears them
        // again.
        startOption = params;
    }

    @Override
    public void blank(long commandId) {
        // Reports the command as failed with Invalid, so the manager still gets an answer for it.
        offerResult(new ExactFailure(commandId, FailureReason.Invalid));
    }

    @Override
    public void confirm(long commandId) {
        offerResult(new ExactSuccess(commandId));
    }

    @Override
    public PlaybackType getType() {
        return type;
    }

    @Override
    public PlaybackState getCurrentState() {
        return state;
    }

    @Override
    public void applyState(PlaybackState state) {
        this.state = state;
    }

    @Override
    public void applyDetails(StartCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    @Override
    public void applyPosition(long position) {
        this.position = position;
    }

    @Override
    public void reset() {
        // State and lastCommand are kept, so getStatus still reflects the last start command after
        // a reset.
        position = 0;
        startOption = null;
    }

    @Override
    public PlaybackStatus getStatus() {
        PlaybackStatusBuilder builder = new PlaybackStatusBuilder();
        // Read once so that a concurrent onDestroy setting the field to null cannot cause a null
        // dereference between the check and the call.
        PlaybackCommand lastCommandCopy = lastCommand;
        if (lastCommandCopy != null) {
            lastCommandCopy.state(builder);
        }
        // Set after the command has written to the builder, so the control's own state replaces
        // any state the command put there.
        builder.setState(state);
        return builder.build();
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        PlaybackDetailsBuilder builder = new PlaybackDetailsBuilder();
        PlaybackCommand lastCommandCopy = lastCommand;
        if (lastCommandCopy != null) {
            lastCommandCopy.detail(builder);
            // Only reached with a command; without one, the details keep zero positions, the empty
            // track arrays and canSeek false, and carry just the state.
            builder.setStart(getStart())
                    .setEnd(getEnd())
                    .setBufferStart(getBufferStart())
                    .setBufferEnd(getBufferEnd())
                    .setPosition(getCurrentPosition())
                    .setOffset(getOffset())
                    .setAudioTracks(getAudioTracks())
                    .setSubtitleTracks(getSubtitleTracks())
                    .setVideoTracks(getVideoTracks());
            // Runs after the setters, so the subclass sees the general info and its track data
            // stays.
            fillMediaTrackInfo(builder);
        }
        builder.setState(state);
        return builder;
    }

    @Override
    public void onDestroy() {
        playbackManager = null;
        lastCommand = null;
        // Leaves position and startOption untouched; reset is what clears those.
        state = PlaybackState.Stopped;
    }

    @Override
    public void registerPlaybackManager(PlaybackManager playbackManager) {
        this.playbackManager = playbackManager;
    }

    @Override
    public long getDispatchTimeout(PlaybackAction action) {
        return TIMEOUT_DEFAULT;
    }

    // endregion

    // region Helper methods

    /**
     * Adds the AudioTracks, SubtitleTracks and VideoTracks to the PlaybackDetailsBuilder
     *
     * @param data A playback details builder that already contains the general info.
     */
    protected abstract void fillMediaTrackInfo(PlaybackDetailsBuilder data);

    /**
     * Post the command result to the playback manager.
     */
    protected void offerResult(Result result) {
        PlaybackManager manager = playbackManager;
        if (manager != null) {
            manager.offerCommandResult(result);
        }
    }

    /**
     * Post a playback event to the playback manager.
     *
     * @param event Event to pass to the playback manager.
     */
    protected void offerEvent(PlaybackEvent event) {
        // Tagged with this control's type so the receiver can tell which control raised it; the
        // result is built even when no manager is registered.
        EventResult res = new EventResult(event, type);
        PlaybackManager manager = playbackManager;
        if (manager != null) {
            manager.offerEvent(res);
        }
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void cancel(long commandId) {
        offerResult(new ExactFailure(commandId, FailureReason.Cancelled));
    }

    // endregion
}
