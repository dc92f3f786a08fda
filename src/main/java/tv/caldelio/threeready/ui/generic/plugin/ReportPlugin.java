/*
 * Turns playback command stages, command results and player events into playback log events, each
 * decorated with the current mode, tracks, position, asset and session id. A session id is cleared
 * when a start is resolved, created when it executes, and cleared again on failure. The last start
 * or programme-change event is kept so that a later stop can copy its details. While playing, a
 * runnable on a background handler thread logs progress every five seconds. onCreate must run
 * first: without the handler, onResult logs nothing. Every command result also refreshes the
 * picture-in-picture parameters.
 */
package tv.caldelio.threeready.ui.generic.plugin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.commands.JumpCommand;
import tv.caldelio.threeready.playback.generic.commands.PauseCommand;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.commands.ResumeCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectAudioCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectSubtitleCommand;
import tv.caldelio.threeready.playback.generic.commands.SelectVideoCommand;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.commands.StopCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;
import tv.caldelio.threeready.playback.generic.model.meta.LivePlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.meta.VodPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.plugin.PlaybackPlugin;
import tv.caldelio.threeready.playback.generic.results.Failure;
import tv.caldelio.threeready.playback.generic.results.Result;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.PIPUtils;

/**
 * This plugin was designed to process and report the playback commands to the logging.
 * It registers as a callback listener for the different stages of the command processing.
 */
public class ReportPlugin implements PlaybackPlugin, PlaybackCallback {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.plugin.ReportPlugin";

    /**
     * Milliseconds between PlaybackProgress events.
     */
    private static final int PLAYBACK_PROGRESS_INTERVAL = 5000;

    /**
     * Reference to the playback callbacks holder needed for event logging.
     */
    private PlaybackManager playbackManager;

    /**
     * Keep track of the last playback start or program change event,
     * so its details can be reused when it stops.
     */
    private final AtomicReference<Event> mPreviousPlaybackEvent = new AtomicReference<>();

    /**
     * Background handler used for the playback progress reporting.
     */
    private Handler reportHandler;

    /**
     * Used to identify the current playback session.
     */
    private volatile String sessionId = null;

    /**
     * Sets the playback manager for the plugin.
     */
    public void setPlaybackManager(PlaybackManager playbackManager) {
        // Without a manager, logged events carry only the details added directly and the session
        // id.
        this.playbackManager = playbackManager;
    }

    /**
     * Runnable used to log the playback progress periodically when the playback is active.
     */
    private final Runnable sendPlaybackProgress = new Runnable() {
        @Override
        public void run() {
            // Stops the chain once onDestroy has cleared the handler.
            if (reportHandler == null) {
                return;
            }

            // The chain stops by itself when the state is not Playing; only a later successful
            // start or resume posts it again.
            if (playbackManager != null
                    && playbackManager.getCurrentStatus().getState() == PlaybackState.Playing) {
                // Removing first keeps a single chain alive when start and resume both post the
                // runnable.
                reportHandler.removeCallbacks(this); // cancel future update
                reportHandler.postDelayed(this, PLAYBACK_PROGRESS_INTERVAL);
                log(PlaybackLogEvent.PlaybackProgress, null);
            }
        }
    };

    @Override
    public void onBeforeResolve(PlaybackCommand command) {
        if (command.isSynthetic()) {
            // do not log synthetic commands
            return;
        }

        // Synthetic commands return above, so they never reach this verbose log.
        Log.v(TAG, "onBeforeResolve: " + command);

        if (command instanceof StartCommand) {
            log(PlaybackLogEvent.StartPlayback, command);
            // StartPlayback above is logged with the previous session id; the field then stays
            // null until onBeforeExecute, so a StartResolved logged in between carries no session.
            sessionId = null;
        } else if (command instanceof PauseCommand) {
            log(PlaybackLogEvent.PausePlayback, command);
        } else if (command instanceof ResumeCommand) {
            log(PlaybackLogEvent.ResumePlayback, command);
        }
    }

    @Override
    public void onAfterResolve(PlaybackCommand command) {
        // Logged before the synthetic check, unlike in onBeforeResolve.
        Log.v(TAG, "onAfterResolve: " + command);

        if (command.isSynthetic()) {
            return;
        }

        if (command instanceof StartCommand) {
            logStartResolved((StartCommand) command);
        }
    }

    @Override
    public void onBeforeExecute(PlaybackCommand command) {
        Log.v(TAG, "onBeforeExecute: " + command);

        if (command.isSynthetic()) {
            return;
        }

        if (command instanceof StartCommand) {
            // Each executed non-synthetic start gets a fresh random id, which later events copy
            // into PlaybackSession.
            sessionId = UUID.randomUUID().toString();
        }
    }

    @Override
    public void onCommandSuccess(PlaybackCommand command, PlaybackDetails details) {
        // Runs for synthetic commands too, since no check is made here.
        updatePIPParams();
    }

    @Override
    public void onCommandFailure(PlaybackCommand command, PlaybackDetails details, FailureReason reason) {
        updatePIPParams();
    }

    /**
     * Update the PIP window parameters.
     */
    private void updatePIPParams() {
        // The activity is fetched through the component registry on each call rather than stored.
        MainActivity activity = Components.get(Navigator.class).getActivity();
        PIPUtils.Outside.Companion.updateParams(activity);
    }

    @Override
    public void onResult(PlaybackCommand command, Result result) {
        Log.v(TAG, "onResult(command: " + command + ", result: " + result);

        // A local copy keeps the check and the posts below on the same handler even if onDestroy
        // clears the field meanwhile.
        Handler reportHandler = this.reportHandler;
        if (reportHandler == null) {
            return;
        }

        // Any failure ends the session and forgets the start event, so a following stop logs no
        // PlaybackStopped; only start failures get their own event.
        if (result instanceof Failure) {
            sessionId = null;
            mPreviousPlaybackEvent.set(null);

            if (command instanceof StartCommand) {
                logPlaybackFailed((Failure) result, (StartCommand) command);
            }
            return;
        }

        if (command instanceof StartCommand) {
            // The runnable checks the Playing state when it runs, so posting here does not promise
            // a progress event.
            reportHandler.post(sendPlaybackProgress);
            logPlaybackStarted((StartCommand) command);
        } else if (command instanceof StopCommand) {
            logPlaybackStopped(command);
            // Cancelled after the stop is logged, so no progress event follows it.
            reportHandler.removeCallbacks(sendPlaybackProgress);
        } else if (command instanceof PauseCommand) {
            log(PlaybackLogEvent.PlaybackPaused, command);
        } else if (command instanceof ResumeCommand) {
            reportHandler.post(sendPlaybackProgress);
            log(PlaybackLogEvent.PlaybackResumed, command);
        } else if (command instanceof JumpCommand) {
            logSeek((JumpCommand) command);
        } else if (command instanceof SelectSubtitleCommand) {
            log(PlaybackLogEvent.SwitchSubtitle, command);
        } else if (command instanceof SelectAudioCommand) {
            log(PlaybackLogEvent.SwitchAudio, command);
        } else if (command instanceof SelectVideoCommand) {
            log(PlaybackLogEvent.SwitchVideo, command);
        }
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event, PlaybackDetails details) {
        Log.v(TAG, "onEvent: " + event);

        Event eventToLog = null;

        switch (event) {
            case MetaInfoChanged:
                // Stop is logged before start so that it copies the details of the programme that
                // just ended.
                LivePlaybackMetaInfo metaInfo = playbackManager.getCurrentDetails().getMetaInfo(LivePlaybackMetaInfo.class);
                if (metaInfo != null && metaInfo.broadcast != null) {
                    logProgramChangedStop();
                    logProgramChangedStart(metaInfo.broadcast);
                }
                break;
            case EndReached:
                eventToLog = new Event<>(PlaybackLogEvent.PlaybackEnded);
                break;
            default:
                // Returning skips the logging below for all other events.
                Log.d(TAG, "Skipping event: " + event);
                return;
        }

        if (eventToLog != null) {
            logEvent(eventToLog, null);
        }
    }

    @Override
    public void onCreate() {
        // Background priority keeps report logging off the callers' threads.
        HandlerThread thread = new HandlerThread(TAG + ":report", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        reportHandler = new Handler(thread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (reportHandler != null) {
            // Quitting drops pending progress posts; clearing the field makes the runnable and
            // onResult return early.
            reportHandler.getLooper().quit();
            reportHandler = null;
        }
    }

    /**
     * Events logged here carry no stored start event, so stop and programme-change logging ignore
     * them.
     */
    public void log(PlaybackLogEvent kind, PlaybackCommand command) {
        logEvent(new Event<>(kind), command);
    }

    private void logProgramChangedStart(Broadcast broadcast) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Event event = new Event(PlaybackLogEvent.ProgramChangedStart);
        event.addDetail(PlaybackEventDetails.ChannelId, broadcast.getChannelId());
        event.addDetail(PlaybackEventDetails.AssetId, broadcast.getId());
        event.addDetail(PlaybackEventDetails.AssetName, broadcast.getTitle());

        // Stored before logEvent decorates it, so the kept object also holds the added details
        // that a later stop copies.
        mPreviousPlaybackEvent.set(event);

        logEvent(event, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logProgramChangedStop() {
        Event previousEvent = mPreviousPlaybackEvent.getAndSet(null);
        if (previousEvent == null) {
            return;
        }

        Event eventToLog = new Event(PlaybackLogEvent.ProgramChangedStop);
        // Copies everything, session id included, and logs directly without the current-details
        // decoration of logEvent.
        eventToLog.getDetails().putAll(previousEvent.getDetails());
        Log.event(eventToLog);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logPlaybackStarted(StartCommand command) {
        Event event = new Event(PlaybackLogEvent.PlaybackStarted);

        // Stored before decoration for the same reason as in logProgramChangedStart.
        mPreviousPlaybackEvent.set(event);
        addEventAction(event, command);
        logEvent(event, command);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logPlaybackFailed(Failure failure, StartCommand command) {
        Event event = new Event(PlaybackLogEvent.PlaybackFailed);
        // Only the failure reason's enum name is logged as the message.
        event.addDetail(PlaybackEventDetails.ErrorMessage, failure.getReason().name());
        addEventAction(event, command);

        logEvent(event, command);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logPlaybackStopped(PlaybackCommand command) {
        // getAndSet makes a second stop log nothing, because the stored event is already gone.
        Event previousEvent = mPreviousPlaybackEvent.getAndSet(null);
        if (previousEvent == null) {
            return;
        }

        Event event = new Event(PlaybackLogEvent.PlaybackStopped);
        // Start-time details are copied first; logEvent then adds the current details to the same
        // event.
        event.getDetails().putAll(previousEvent.getDetails());

        logEvent(event, command);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logSeek(JumpCommand command) {
        Event event = new Event(PlaybackLogEvent.Seek);
        event.addDetail(PlaybackEventDetails.Jump, command.getPosition());
        // Added here and again by logEvent.
        event.addDetail(PlaybackEventDetails.PlaybackSession, sessionId);

        logEvent(event, command);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void logStartResolved(StartCommand command) {
        logEvent(new Event(PlaybackLogEvent.StartResolved), command);
    }

    /**
     * Log a playback related event, decorated with common event details, like
     * duration, position, start.
     */
    private void logEvent(Event<PlaybackLogEvent, PlaybackEventDetails> event, PlaybackCommand command) {
        // Local copy keeps one manager instance through all the reads below.
        PlaybackManager playbackManager = this.playbackManager;
        if (playbackManager != null) {
            PlaybackDetails details = playbackManager.getCurrentDetails();
            PlaybackType type = playbackManager.getCurrentStatus().getType();

            if (command != null) {
                event.addDetail(PlaybackEventDetails.Action, command.getAction().name());
            }

            // With no current type only the action and the session id are added.
            if (type != null) {
                event.addDetail(PlaybackEventDetails.PlaybackMode, type.name());
                // Fixed value, not read from the player.
                event.addDetail(PlaybackEventDetails.DrmType, "Widevine");

                if (details != null) {
                    if (details.getCurrentAudioTrack() != null) {
                        event.addDetail(PlaybackEventDetails.AudioLanguage, details.getCurrentAudioTrack().getLanguage());
                    }
                    if (details.getCurrentSubtitleTrack() != null) {
                        event.addDetail(PlaybackEventDetails.SubtitleLanguage, details.getCurrentSubtitleTrack().getLanguage());
                    }

                    event.addDetail(PlaybackEventDetails.StreamType, type.name());
                    event.addDetail(PlaybackEventDetails.Position, details.getPosition());
                    // Range length from the details, e.g. start 1000 and end 61000 give 60000.
                    event.addDetail(PlaybackEventDetails.Duration, details.getEnd() - details.getStart());
                    event.addDetail(PlaybackEventDetails.Start, details.getStart());

                    // Live, replay and VOD meta info are checked in that order; where more than
                    // one is present, the asset details are added again from each.
                    LivePlaybackMetaInfo livePlaybackMetaInfo = playbackManager.getCurrentDetails()
                            .getMetaInfo(LivePlaybackMetaInfo.class);
                    if (livePlaybackMetaInfo != null && livePlaybackMetaInfo.broadcast != null) {
                        Broadcast broadcast = livePlaybackMetaInfo.broadcast;
                        event.addDetail(PlaybackEventDetails.ChannelId, broadcast.getChannelId());
                        event.addDetail(PlaybackEventDetails.AssetId, broadcast.getId());
                        event.addDetail(PlaybackEventDetails.AssetName, broadcast.getTitle());
                    }

                    ReplayPlaybackMetaInfo replayPlaybackInfo = playbackManager.getCurrentDetails()
                            .getMetaInfo(ReplayPlaybackMetaInfo.class);
                    if (replayPlaybackInfo != null && replayPlaybackInfo.broadcast != null) {
                        Broadcast broadcast = replayPlaybackInfo.broadcast;
                        event.addDetail(PlaybackEventDetails.ChannelId, broadcast.getChannelId());
                        event.addDetail(PlaybackEventDetails.AssetId, broadcast.getId());
                        event.addDetail(PlaybackEventDetails.AssetName, broadcast.getTitle());
                    }

                    VodPlaybackMetaInfo vodPlaybackInfo = playbackManager.getCurrentDetails()
                            .getMetaInfo(VodPlaybackMetaInfo.class);
                    if (vodPlaybackInfo != null && vodPlaybackInfo.vodItem != null) {
                        VodItem vodItem = vodPlaybackInfo.vodItem;
                        event.addDetail(PlaybackEventDetails.AssetId, vodItem.getId());
                        event.addDetail(PlaybackEventDetails.AssetName, vodItem.getTitle());
                    }
                }
            }
        }
        // Always added, and null between resolving a start and executing it, or after a failure.
        event.addDetail(PlaybackEventDetails.PlaybackSession, sessionId);
        Log.event(event);
    }

    private static void addEventAction(Event<PlaybackLogEvent, PlaybackEventDetails> event, StartCommand command) {
        // A null command adds no Action detail.
        if (command == null) {
            return;
        }

        PlaybackAction action = command.getAction();
        event.addDetail(PlaybackEventDetails.Action, action.name());
    }
}
