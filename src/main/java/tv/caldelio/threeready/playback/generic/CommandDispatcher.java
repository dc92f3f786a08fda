/*
 * Runs playback commands one at a time on a dedicated dispatch thread. Each command is taken from
 * the command queue, checked for cancellation and against the combined state of all controls, and
 * resolved around plugin hooks. It is then executed on a separate execute thread within the
 * command's timeout, and the remaining time is spent polling the result queue for a result that
 * fulfils it. Failures become ExactFailure results. The result is completed with playback details,
 * posted to the result dispatcher unless the command is synthetic, and shown to the plugin.
 * onCreate must run before any queued command is dispatched.
 */
package tv.caldelio.threeready.playback.generic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OperationCanceledException;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.commands.PreparableCommand;
import tv.caldelio.threeready.playback.generic.commands.ReleaseCommand;
import tv.caldelio.threeready.playback.generic.commands.ResumeCommand;
import tv.caldelio.threeready.playback.generic.commands.StopCommand;
import tv.caldelio.threeready.playback.generic.contract.CommandValidity;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.plugin.PlaybackPlugin;
import tv.caldelio.threeready.playback.generic.results.EventResult;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;
import tv.caldelio.threeready.playback.generic.results.Result;

class CommandDispatcher implements Lifecycleable, PlaybackDispatcher {
    static final String TAG = TagUtils.makeTag(CommandDispatcher.class);
    /**
     * The dispatch loop. It is posted once in onCreate and holds the dispatch thread until cancel
     * is called.
     */
    private final DispatchCommandRunnable runnable = new DispatchCommandRunnable();
    /**
     * Weak references, so the dispatcher does not keep the manager or the result dispatcher alive.
     * Every use re-reads them with get().
     */
    private final WeakReference<ControlManager> controller;
    private final PlaybackPlugin plugin;
    private Handler dispatchHandler;
    private ExecuteHandler executeHandler;
    private PlaybackQueue commandQ;
    private ResultQueue resultQ;
    private final WeakReference<ResultDispatcher> resultDispatcher;
    /**
     * Written only when a result is favorable and its command canPrepare. Volatile because it is
     * written on the dispatch thread and read through getLastCommand from other threads.
     */
    private volatile PlaybackCommand lastCommand;
    /**
     * Non-null only from take until that dispatch ends. It stays the queued command while injected
     * synthetic commands run, so discardEvent keeps consulting the original.
     */
    private volatile PlaybackCommand dispatchingCommand;

    CommandDispatcher(
            PlaybackQueue commandQ, ResultQueue resultQ,
            WeakReference<ControlManager> controller,
            WeakReference<ResultDispatcher> resultDispatcher,
            PlaybackPlugin plugin) {
        this.commandQ = commandQ;
        this.resultQ = resultQ;
        this.controller = controller;
        this.plugin = plugin;
        this.resultDispatcher = resultDispatcher;
    }

    @Override
    public void onCreate() {
        // Created before the dispatch loop is posted, so the first command taken already has an
        // execute handler.
        executeHandler = createExecuteHandler();

        final HandlerThread thread = new HandlerThread(":dispatchC");
        thread.start();

        dispatchHandler = new Handler(thread.getLooper());
        // The runnable loops inside this single message, so the dispatch looper handles nothing
        // else until the loop is cancelled.
        dispatchHandler.post(runnable);

        commandQ.onCreate();

        Log.d(TAG, "CREATED");
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so that, once the interrupt breaks a blocked take, the loop
        // sees it and exits instead of waiting for another command.
        runnable.cancel();

        Looper looper = dispatchHandler.getLooper();
        looper.quit();
        // quit alone cannot stop the running loop; the interrupt wakes a thread blocked in take or
        // in a wait.
        looper.getThread().interrupt();
        dispatchHandler = null;

        looper = executeHandler.getLooper();
        looper.quit();
        looper.getThread().interrupt();
        executeHandler = null;

        commandQ.onDestroy();
        commandQ = null;
        resultQ = null;

        Log.d(TAG, "DESTROYED");
    }

    /**
     * False while idle or for a null event; otherwise the command being dispatched decides.
     */
    public boolean discardEvent(EventResult result) {
        return null != dispatchingCommand && null != result && dispatchingCommand.discards(result);
    }

    @Override
    public PlaybackCommand getLastCommand() {
        return lastCommand;
    }

    /**
     * Blocks until a command is queued. An interrupt only logs and returns, so the loop re-checks
     * its run flag.
     */
    private void dispatchNextCommand() {
        try {
            PlaybackCommand command = commandQ.take();
            Log.d(TAG, "Took from command Q: " + command.toString());
            dispatchingCommand = command;
            dispatchCommand(command);
        } catch (InterruptedException ie) {
            Log.w(TAG, "Interrupted while waiting for next PlaybackCommand");
        } finally {
            // Cleared whether the dispatch finished, failed or was interrupted.
            dispatchingCommand = null;
        }
    }

    private ExecuteHandler createExecuteHandler() {
        final HandlerThread thread = new HandlerThread(":executeC");
        thread.start();
        return new ExecuteHandler(thread.getLooper());
    }

    /**
     * Runs one command's full cycle and hands its outcome to completeCommandResult. Every caught
     * failure except an interrupt becomes an ExactFailure with the command id and a reason. An
     * interrupt leaves result null, so nothing is completed or posted. The method calls itself to
     * run an injected recovery command.
     */
    private void dispatchCommand(PlaybackCommand command) {
        Result result = null;
        final ControlManager manager = controller.get();
        final PlaybackEntireState exclusiveState = manager.getPlaybackEntireState();
        try {
            // Cancellation checkpoint before validation.
            if (command.isCancelled()) {
                throw new OperationCanceledException();
            }

            // Check whether the command can run in the current state.
            CommandValidity validity = command.validate(exclusiveState);
            // An Invalid validity becomes an IllegalArgumentException, which the catch below
            // reports as FailureReason.Invalid.
            switch (validity) {
                // TransitionalStopped falls through to Valid. The recovery commands are dispatched
                // further down, after resolution.
                case TransitionalStopped: // Invalid command for state, inject command/s to recover...
                case Valid: // Valid command for state...
                    break;
                case Invalid: // Invalid command for state, cannot command...
                    throw new IllegalArgumentException(
                            "Invalid command [" + command + "] for state [" + exclusiveState + "]");
                default:
                    throw new UnsupportedOperationException(
                            "Unknown command validity [" + validity + "]");
            }

            // Let the plugin see the command before it is resolved.
            plugin.onBeforeResolve(command);
            command.resolve();

            // Cancellation checkpoint after resolution.
            if (command.isCancelled()) {
                throw new OperationCanceledException();
            }

            // Let the plugin see the resolved command.
            plugin.onAfterResolve(command);

            // Cancellation checkpoint after the plugin has seen the resolved command.
            if (command.isCancelled()) {
                throw new OperationCanceledException();
            }

            // If we have determined we need to inject command/s to take the PC
            // into the correct state for the original command to be allowed, then...
            if (validity == CommandValidity.TransitionalStopped) {
                // Create & inject the command recursively...
                PlaybackCommand injected = createSyntheticCommand(
                        exclusiveState.exclusiveType, validity.targetState
                );
                Log.d(TAG, "Injecting: " + injected);
                // The injected command is completed by its own nested call, including its plugin
                // notice, but it is not posted because it is synthetic. The original is then
                // judged only by verify on the fresh state.
                dispatchCommand(injected);

                // After the injected command has completed, verify the original
                // command against the new state.
                final PlaybackEntireState revalidate = manager.getPlaybackEntireState();
                if (!command.verify(revalidate)) {
                    throw new IllegalArgumentException(
                            "Invalid command [" + command + "] for state [" + revalidate + "]");
                }
            }

            plugin.onBeforeExecute(command);

            // Clears results still waiting in the queue, so one left over from an earlier command
            // cannot be taken as this command's result.
            Collection purged = this.resultQ.purge();
            Log.d(TAG, "Purged [" + purged.size() + "] obsolete results before execution");

            // The time left after execution is the budget for waiting on results.
            long timeout = command.getTimeout();
            // Blocks until execute returns on the execute thread or the budget runs out, and
            // returns the milliseconds left. For example, a 5000 ms budget and a 1200 ms execute
            // leave about 3800 ms for results.
            timeout = executeHandler.executeCommand(command, timeout);
            Log.d(TAG, "Command consumed: " + command);

            while (true) {
                // Get the CommandResult from the Q and loop until one comes...
                Log.d(TAG, "Waiting for next result..");
                long start = System.nanoTime();
                result = this.resultQ.poll(timeout, TimeUnit.MILLISECONDS);
                // Cancellation checkpoint: no result can be waited for if cancelled...
                if (command.isCancelled()) {
                    throw new OperationCanceledException();
                }

                // If no result comes from the queue in the commands timeout time window,
                // then the command has failed.
                if (null == result) {
                    throw new TimeoutException("No result for " + command);
                }
                // Deduct the amount of time spent waiting for result from command timeout
                // before the next call to retrieve the next CommandResult.
                Log.d(TAG, "Result received, checking..");
                long nanoDeduct = System.nanoTime() - start;
                // Continuing the example, a non-matching result after 1000 ms leaves 2800 ms for
                // the next poll. Truncation to whole milliseconds can grant slightly more time
                // than measured.
                timeout -= TimeUnit.NANOSECONDS.toMillis(nanoDeduct);

                // Results that do not fulfil the command are skipped.
                if (command.isFulfilledBy(result)) {
                    // If it indicates success or failure of the command,
                    // break the endless loop to deliver it.
                    Log.d(TAG, "Result matched!");
                    break;
                }
            }
        } catch (InterruptedException ie) {
            // No result is assigned, so an interrupted command gets no completion, no post and no
            // plugin notice.
            Log.w(TAG, "Interrupted while dispatching " + command);
        } catch (OperationCanceledException oce) {
            Log.w(TAG, "Cancelled while dispatching " + command);
            result = new ExactFailure(command.getId(), FailureReason.Cancelled);
        } catch (ExecuteTimeoutException ete) {
            Log.e(TAG, "Timeout while executing " + command, ete);
            result = new ExactFailure(command.getId(), FailureReason.TimedOut);

            // The old execute thread may still be inside execute. Quitting and interrupting it and
            // starting a fresh thread keeps the next command from queuing behind it.
            executeHandler.getLooper().quit();
            executeHandler.getLooper().getThread().interrupt();
            executeHandler = createExecuteHandler();
        } catch (TimeoutException te) {
            // Reached only when the remaining budget passes with no result. Execute overruns
            // arrive as ExecuteTimeoutException above.
            Log.e(TAG, "Timeout while dispatching " + command, te);
            result = new ExactFailure(command.getId(), FailureReason.TimedOut);
        } catch (IllegalArgumentException iae) {
            // Covers an Invalid validity, a failed verify and an unknown synthetic target, among
            // others.
            Log.e(TAG, iae.getMessage());
            result = new ExactFailure(command.getId(), FailureReason.Invalid);
        } catch (Exception e) {
            Log.e(TAG, "Failed to dispatch PlaybackCommand", e);
            if (null != command) {
                result = new ExactFailure(command.getId(), FailureReason.Internal);
            }
        } finally {
            completeCommandResult(command, result);
        }
    }

    /**
     * Pairs and applies the result, fills in details from the active control (or an empty
     * builder), posts the result and notifies the plugin. It does nothing when either argument is
     * null. If the result dispatcher is gone, the result is still applied and the plugin still
     * sees it, but it is neither completed nor posted.
     */
    private void completeCommandResult(PlaybackCommand command, Result result) {
        if (null != command && null != result) {
            result.pairWith(command);
            result.apply(command);

            ResultDispatcher dispatcher = resultDispatcher.get();
            if (null != dispatcher) {
                try {
                    final ControlManager manager = controller.get();
                    if (null == manager) {
                        throw new IllegalStateException(
                                "Cannot complete Command Result: missing ControlManager");
                    }
                    PlaybackDetailsBuilder details = manager.getExclusiveDetails();
                    // The command only fills in the details when no control is active.
                    if (!details.getState().active) {
                        command.detail(details);
                    }
                    // An exception while building or completing details is only logged; posting
                    // still goes ahead.
                    result.complete(details.build());
                } catch (Exception e) {
                    Log.e(TAG, "Failed to complete CommandResult", e);
                }

                // Do not dispatch internally induced commands...
                if (!command.isSynthetic()) {
                    dispatcher.postCommandResult(result);
                }
            }

            // Remember the last favorable command that can be prepared again.
            if (result.isFavorable() && command.canPrepare()) {
                lastCommand = command;
            }

            // Let the plugin see every result.
            try {
                plugin.onResult(command, result);
            } catch (Exception e) {
                Log.e(TAG, "Error while dispatching result to plugins", e);
            }
        }
    }

    /**
     * Maps the target state to a Resume, Stop or Release command, takes its id from the synthetic
     * counter, and prepares it for the control of the same type. For example, Stopped with LiveTv
     * gives a StopCommand prepared with the LiveTv control.
     */
    private PlaybackCommand createSyntheticCommand(PlaybackType type, PlaybackState target) {
        Log.d(TAG, "CommandDispatcher.createSyntheticCommand " + type + " to " + target);
        PlaybackCommand command;
        final ControlManager manager = controller.get();
        if (null == manager) {
            throw new IllegalStateException("Cannot create synthetic command: missing ControlManager");
        }

        switch (target) {
            case Playing: {
                command = new ResumeCommand(PlaybackCommand.syntheticCmdIdCounter.getNextId());
                break;
            }
            case Stopped: {
                command = new StopCommand(PlaybackCommand.syntheticCmdIdCounter.getNextId());
                break;
            }
            case Released:
                command = new ReleaseCommand(PlaybackCommand.syntheticCmdIdCounter.getNextId());
                break;
            default:
                // Any other target throws here, and dispatchCommand reports that as an Invalid
                // failure of the original command.
                throw new IllegalArgumentException(
                        "Don't know how to synthesise command for type ["
                                + type + "] and target state [" + target + "]");
        }

        ((PreparableCommand) command).prepare(type, manager.getControl(type));
        return command;
    }

    @Override
    public PlaybackCommand getDispatchingCommand() {
        return dispatchingCommand;
    }

    /**
     * Only queues the command; the dispatch thread picks it up later.
     */
    public void offer(PlaybackCommand command) {
        commandQ.offer(command);
    }

    private final class DispatchCommandRunnable implements Runnable {
        /**
         * Volatile because cancel runs on the destroying thread while the loop reads the flag on
         * the dispatch thread.
         */
        private volatile boolean run = true;

        public void run() {
            Log.d(TAG, "Started dispatching from queue.");
            while (this.run) {
                dispatchNextCommand();
            }
            Log.d(TAG, "Stopped dispatching from queue.");
        }

        public void cancel() {
            this.run = false;
        }
    }

    /**
     * Runs execute on its own looper thread while the caller waits on the condition. The executing
     * flag, guarded by the lock, is the handshake between the two threads.
     */
    private static final class ExecuteHandler extends Handler {
        private final Lock lock = new ReentrantLock();
        private final Condition done = lock.newCondition();
        private volatile boolean executing = false;

        public ExecuteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackCommand command = (PlaybackCommand) msg.obj;
            try {
                try {
                    // A RuntimeException is logged and still counts as completion, so the caller
                    // goes on to wait for results rather than timing out.
                    command.execute();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to execute " + command, e);
                }
                // Waits for the caller's awaitNanos to release the lock. An interrupt here leaves
                // the flag set, so the caller ends in ExecuteTimeoutException.
                lock.lockInterruptibly();
                try {
                    executing = false;
                    done.signal();
                } finally {
                    lock.unlock();
                }
            } catch (InterruptedException ignored) {
            }
        }

        private long executeCommand(PlaybackCommand command, long timeout)
                throws InterruptedException, ExecuteTimeoutException {
            lock.lockInterruptibly();
            try {
                // Set under the lock before the message is sent, so the handler cannot clear it
                // before the caller starts waiting.
                executing = true;

                Message msg = obtainMessage();
                msg.obj = command;
                sendMessage(msg);

                long nanos = TimeUnit.MILLISECONDS.toNanos(timeout);
                // The loop re-waits after spurious wakeups; awaitNanos returns the time left. With
                // a timeout of 0 the loop is skipped, the lock is never released, and the timeout
                // is thrown at once.
                while (executing && nanos > 0) {
                    nanos = done.awaitNanos(nanos);
                }
                if (executing) {
                    throw new ExecuteTimeoutException();
                }
                return TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS);
            } finally {
                lock.unlock();
            }
        }
    }
}
