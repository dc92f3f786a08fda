/*
 * Turns public playback requests into numbered commands for a CommandDispatcher, and relays
 * results and events back to registered listeners on the main thread. Each start or control method
 * takes a fresh id, offers a command and returns the id at once, so callers match later callbacks
 * against it. The constructor links a ControlManager, a PlaybackQueue and the dispatcher through
 * weak references and a shared ResultQueue. Results come back through offerCommandResult,
 * offerEvent and postCommandResult. onCreate and onDestroy forward to the controller, dispatcher
 * and report plugin in opposite orders.
 */
package tv.caldelio.threeready.playback.generic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.ui.SubtitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.playback.generic.commands.BlankCommand;
import tv.caldelio.threeready.playback.generic.commands.JumpCommand;
import tv.caldelio.threeready.playback.generic.commands.PauseCommand;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.commands.ResumeCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectAudioCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectSubtitleCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectVideoCommand;
import tv.caldelio.threeready.playback.generic.commands.StopCommand;
import tv.caldelio.threeready.playback.generic.commands.start.LiveStartCommand;
import tv.caldelio.threeready.playback.generic.commands.start.RecordingStartCommand;
import tv.caldelio.threeready.playback.generic.commands.start.ReplayStartCommand;
import tv.caldelio.threeready.playback.generic.commands.start.ReplayTimeShiftStartCommand;
import tv.caldelio.threeready.playback.generic.commands.start.VodStartCommand;
import tv.caldelio.threeready.playback.generic.commands.start.VodTrailerStartCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatus;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.LivePlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.meta.VodPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.plugin.PlaybackPlugin;
import tv.caldelio.threeready.playback.generic.results.EventResult;
import tv.caldelio.threeready.playback.generic.results.Result;
import tv.caldelio.threeready.playback.generic.results.VagueFailure;

/**
 * The facade delegating commands to the appropriate components. See {@link PlaybackCommand}s for details.
 */
public class PlaybackManager implements PlaybackCallback, Lifecycleable, ResultDispatcher, Component {
    private static final String TAG = TagUtils.makeTag(PlaybackManager.class);

    /**
     * Listeners are held weakly, so one that nothing else references can be collected and then
     * silently stops getting callbacks; copy-on-write lets the dispatch loops iterate while other
     * threads register or unregister.
     */
    private final List<WeakReference<PlaybackCallback>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Shared with the CommandDispatcher; offerCommandResult adds to it and onDestroy empties it.
     */
    private final ResultQueue resultQ = new ResultQueue();

    protected final ControlManager controller;
    /**
     * Every callback is posted here, so listeners run on the main thread and not on the thread
     * that reported the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CommandDispatcher commandDispatcher;

    private final PlaybackPlugin reportPlugin;

    public PlaybackManager(Context context, SurfaceView surfaceView, SubtitleView subtitleView, PlaybackPlugin report) {
        reportPlugin = report;

        // The ControlManager gets this manager as its callback target, while the queue and
        // dispatcher see the controller and this manager only through weak references.
        controller = new ControlManager(context, this, surfaceView, subtitleView);
        WeakReference<ControlManager> weakController = new WeakReference<ControlManager>(controller);
        WeakReference<ResultDispatcher> weakResultDispatcher  = new WeakReference<ResultDispatcher>(this);
        PlaybackQueue queue = new PlaybackQueue(weakResultDispatcher, weakController);
        commandDispatcher = new CommandDispatcher(queue, resultQ, weakController, weakResultDispatcher, report);
        // The queue and the dispatcher need each other, so this link is closed only after both
        // exist; PlaybackQueue.offer dereferences it, so it must be set before any command is
        // offered.
        queue.setCommandDispatcher(new WeakReference<> (commandDispatcher));
    }
    @Override
    public void onCreate() {
        // Controls start first, then the dispatcher, then the report plugin; onDestroy stops them
        // in the reverse order.
        controller.onCreate();
        commandDispatcher.onCreate();
        reportPlugin.onCreate();
    }

    @Override
    public void onDestroy() {
        reportPlugin.onDestroy();
        commandDispatcher.onDestroy();
        controller.onDestroy();
        // Any results still queued are dropped once all three components are down.
        resultQ.clear();
    }

    public long startLiveTv(TvChannel channel, boolean playOnTarget) {
        long cmdId = nextCommandId();
        // Casting only swaps the control that executes the command; the last argument still
        // records the content type, here LiveTv, and every start method below follows the same
        // pattern.
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.LiveTv;
        // The control is resolved now, when the command is offered, not when it is later
        // dispatched.
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new LiveStartCommand(cmdId, target, control, channel, PlaybackType.LiveTv));
        return cmdId;
    }

    public long startReplayTv(Broadcast broadcast, boolean playOnTarget) {
        long cmdId = nextCommandId();
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.ReplayTv;
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new ReplayStartCommand(cmdId, target, control, broadcast, PlaybackType.ReplayTv));
        return cmdId;
    }

    public long startReplayTimeShift(Broadcast broadcast, long offset, boolean paused, boolean playOnTarget) {
        long cmdId = nextCommandId();
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.ReplayTimeShift;
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new ReplayTimeShiftStartCommand(cmdId, target, control, broadcast, offset, paused, PlaybackType.ReplayTimeShift));
        return cmdId;
    }

    public long startRecording(Recording recording, boolean playOnTarget) {
        long cmdId = nextCommandId();
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.Recording;
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new RecordingStartCommand(cmdId, target, control, recording, PlaybackType.Recording));
        return cmdId;
    }

    public long startVodFeature(VodItem vodItem, VodVariant variant, boolean playOnTarget) {
        long cmdId = nextCommandId();
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.VodFeature;
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new VodStartCommand(cmdId, target, control, vodItem, variant, PlaybackType.VodFeature));
        return cmdId;
    }

    public long startVodTrailer(VodItem vodItem, VodVariant variant, boolean playOnTarget) {
        long cmdId = nextCommandId();
        PlaybackType target = playOnTarget ? PlaybackType.Cast : PlaybackType.VodTrailer;
        PlaybackControl control = controller.getControl(target);
        commandDispatcher.offer(new VodTrailerStartCommand(cmdId, target, control, vodItem, variant, PlaybackType.VodTrailer));
        return cmdId;
    }

    public long stop() {
        long cmdId = nextCommandId();
        // Non-start commands carry no control here; if one is a PreparableCommand,
        // PlaybackQueue.offer binds it to the type and control of the last start command.
        commandDispatcher.offer(new StopCommand(cmdId));
        return cmdId;
    }

    public long blank() {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new BlankCommand(cmdId));
        return cmdId;
    }

    public long pause() {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new PauseCommand(cmdId));
        return cmdId;
    }

    public long resume() {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new ResumeCommand(cmdId));
        return cmdId;
    }

    public long jump(long target) {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new JumpCommand(cmdId, target));
        return cmdId;
    }

    public long selectAudioTrack(String lang, String type, int channelCount) {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new SelectAudioCommand(cmdId, lang, type, channelCount));
        return cmdId;
    }

    public long selectSubtitleTrack(String lang, String type) {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new SelectSubtitleCommand(cmdId, lang, type));
        return cmdId;
    }

    public long selectVideoTrack(boolean auto, int width, int height) {
        long cmdId = nextCommandId();
        commandDispatcher.offer(new SelectVideoCommand(cmdId, auto, width, height));
        return cmdId;
    }

    /**
     * With no active control this reports a bare Stopped status instead of null, so callers need
     * no null check; getCurrentDetails does the same.
     */
    public PlaybackStatus getCurrentStatus() {
        PlaybackControl control = controller.getActiveControl();
        return control != null ? control.getStatus() :
                new PlaybackStatusBuilder()
                .setState(PlaybackState.Stopped)
                .build();
    }

    public PlaybackDetails getCurrentDetails() {
        PlaybackControl control = controller.getActiveControl();
        return control != null ? control.getDetails() : new PlaybackDetailsBuilder()
                .setState(PlaybackState.Stopped)
                .build();
    }

    public DashManifest getDashManifest() {
        PlaybackControl control = controller.getActiveControl();
        // Unlike the status getters, this returns null when no control is active.
        return control == null ? null : control.getDashManifest();
    }

    /**
     * Unregistering first keeps one entry per listener, so registering the same object twice still
     * gives one callback per event, and it prunes collected entries.
     */
    public void registerCallback(PlaybackCallback newCallback) {
        unregisterCallback(newCallback);
        callbacks.add(new WeakReference<PlaybackCallback>(newCallback));
    }

    public void unregisterCallback(PlaybackCallback oldCallback) {
        if(oldCallback == null) {
            return;
        }
        List<WeakReference<PlaybackCallback>> deadReferences = new ArrayList<>();
        for (WeakReference<PlaybackCallback> weakOne : callbacks) {
            PlaybackCallback callback = weakOne.get();
            // Cleared references are collected along with the match, so each unregister also
            // sweeps away listeners that were garbage collected.
            if (callback == null || callback == oldCallback) {
                deadReferences.add(weakOne);
            }
        }

        // Matches are collected first and removed afterwards in a single call, so the list is
        // copied once rather than once per removed entry.
        callbacks.removeAll(deadReferences);
    }

    @Override
    public void onCommandSuccess(PlaybackCommand command, PlaybackDetails details) {
        for (WeakReference<PlaybackCallback> weakOne : callbacks) {
            try {
                // The listener is read once into a local, so the posted lambda holds it strongly
                // until it runs even if the weak reference clears meanwhile; the catch covers only
                // this read and the post, since the listener itself runs later on the main thread.
                PlaybackCallback callback = weakOne.get();
                if(callback != null) {
                    mainHandler.post(() -> callback.onCommandSuccess(command, details));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to dispatch command success.", e);
            }
        }
    }

    @Override
    public void onCommandFailure(PlaybackCommand command, PlaybackDetails details, FailureReason reason) {
        // Same fan-out as onCommandSuccess, carrying the failure reason to each live listener.
        for (WeakReference<PlaybackCallback> weakOne : callbacks) {
            try {
                PlaybackCallback callback = weakOne.get();
                if(callback != null) {
                    mainHandler.post(() -> callback.onCommandFailure(command, details, reason));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to dispatch command failure.", e);
            }
        }

    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event, PlaybackDetails details) {
        for (WeakReference<PlaybackCallback> weakOne : callbacks) {
            try {
                PlaybackCallback callback = weakOne.get();
                if(callback != null) {
                    mainHandler.post(() -> callback.onPlaybackEvent(event, details));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to dispatch playback event to callback.", e);
            }
        }
    }

    /**
     * Every result goes into the shared queue for the dispatcher; a VagueFailure is also
     * dispatched at once, so listeners hear of it without waiting for the queue to be read.
     */
    public void offerCommandResult(Result result) {
        resultQ.offer(result);
        if (result instanceof VagueFailure) {
            postCommandResult(result);
        }
    }

    public void offerEvent(EventResult evt) {
        // Events the dispatcher discards never reach listeners; otherwise the event is completed
        // with a details snapshot from the control for the event's own type, which may not be the
        // active control, and then dispatched.
        if (commandDispatcher.discardEvent(evt)) {
            Log.d(TAG, "Discarded event " + evt);
        } else {
            PlaybackControl control = controller.getControl(evt.type);
            evt.complete(control.getDetails().build());
            postCommandResult(evt);
        }
    }

    private long nextCommandId() {
        // Ids come from a counter shared by all user commands; PlaybackQueue drops any command
        // whose id is lower than the last one it queued, so commands must be offered in id order.
        return PlaybackCommand.userCmdIdCounter.getNextId();
    }

    public ContentItem getCurrentlyPlayingItem() {
        // The answer depends on the content type: VOD gives the VodItem, replay, recording and
        // time-shift give the broadcast, live gives the current broadcast, and any other type
        // gives null.
        PlaybackType playbackType = getCurrentStatus().getType();
        if (playbackType == PlaybackType.VodFeature || playbackType == PlaybackType.VodTrailer) {
            PlaybackDetails details = getCurrentDetails();
            VodPlaybackMetaInfo metaInfo = details.getMetaInfo(VodPlaybackMetaInfo.class);
            return metaInfo != null ? metaInfo.vodItem : null;
        }
        if(playbackType == PlaybackType.LiveTv) {
            PlaybackDetails details = getCurrentDetails();
            LivePlaybackMetaInfo metaInfo = details.getMetaInfo(LivePlaybackMetaInfo.class);
            if(metaInfo != null) {
                Broadcast broadcast = metaInfo.broadcast;
                TvChannel channel = metaInfo.channel;
                // Live returns the broadcast only when the channel is known too, e.g. a set
                // broadcast with a null channel gives null; a null metaInfo falls through to the
                // later checks, which cannot match LiveTv, so null is returned.
                return broadcast != null && channel != null ? broadcast : null;
            }
        }
        if(playbackType == PlaybackType.ReplayTv || playbackType == PlaybackType.Recording
                || playbackType == PlaybackType.ReplayTimeShift) {
            PlaybackDetails details = getCurrentDetails();
            ReplayPlaybackMetaInfo metaInfo = details.getMetaInfo(ReplayPlaybackMetaInfo.class);
            return metaInfo != null ? metaInfo.broadcast : null;
        }
        return null;
    }

    @Override
    public void postCommandResult(Result result) {
        // Also called directly from offerCommandResult for VagueFailure results.
        result.dispatchTo(this);
    }
}
