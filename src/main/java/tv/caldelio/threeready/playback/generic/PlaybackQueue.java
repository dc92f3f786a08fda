/*
 * Holds user commands between the public API and the command dispatcher: offer filters and
 * prepares each command, and a consumer blocks in take() until one is queued. A command is refused
 * with an ExactFailure when its id is older than the last queued one, when it is a
 * PreparableCommand that cannot be bound to a control, or when relating it to the start command
 * now dispatching cancels it. userQ and the notEmpty condition are guarded by the lock, while
 * lastCommandId and lastCommand are volatile and also read outside it. setCommandDispatcher must
 * be called before the first offer.
 */
package tv.caldelio.threeready.playback.generic;

import android.os.HandlerThread;

import java.lang.ref.WeakReference;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.commands.PreparableCommand;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackRelation;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;

public class PlaybackQueue implements Lifecycleable {
    private static final String TAG = TagUtils.makeTag(PlaybackQueue.class);

    private final WeakReference<ControlManager> controller;

    /**
     * Guarded by lock; a LinkedList has no capacity limit, so offering to it does not fail for
     * lack of space.
     */
    private final Deque<PlaybackCommand> userQ = new LinkedList<>();
    /**
     * Starts at the smallest long, so the first command is never treated as late.
     */
    private volatile long lastCommandId = Long.MIN_VALUE;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final WeakReference<ResultDispatcher> resultDispatcher;
    /**
     * The base that implicit commands borrow their type and control from: the last queued command
     * that canPrepare, or the dispatcher's last command when the stored one cannot prepare.
     */
    private volatile PlaybackCommand lastCommand;
    private WeakReference<PlaybackDispatcher> commandDispatcher;

    public PlaybackQueue(WeakReference<ResultDispatcher> resultDispatcher, WeakReference<ControlManager> controller) {
        this.resultDispatcher = resultDispatcher;
        this.controller = controller;
    }

    public void setCommandDispatcher(WeakReference<PlaybackDispatcher> commandDispatcher) {
        this.commandDispatcher = commandDispatcher;
    }

    @Override
    public void onCreate() {
        startQueueingThread();
        Log.d(TAG, "CREATED");
    }

    @Override
    public void onDestroy() {
        lock.lock();
        try {
            // Pending commands are dropped without failure results, and a thread waiting in take()
            // keeps waiting.
            userQ.clear();
        } finally {
            lock.unlock();
        }
        Log.d(TAG, "DESTROYED");
    }

    private void startQueueingThread() {
        HandlerThread queueThread = new HandlerThread(":queuing");
        queueThread.start();
    }

    public boolean offer(PlaybackCommand command) {
        try {
            Log.d(TAG, "offer() " + command);

            // Example: after id 7 was queued, an offer with id 5 fails as Delayed and returns
            // false, while ids of 7 or more pass.
            if (discardDelayed(lastCommandId, command)) {
                Log.d(TAG, "processCommand discardDelayed, returning false ");
                return false;
            }

            PlaybackCommand previous = lastCommand;
            // When the stored command cannot prepare others, the dispatcher's last executed
            // command replaces it and stays in lastCommand for later offers; with no dispatcher
            // the stored command is kept.
            if(previous != null && !previous.canPrepare()){
                PlaybackDispatcher dispatcher = commandDispatcher.get();
                if( dispatcher != null ){
                    lastCommand = dispatcher.getLastCommand();
                    Log.d(TAG, "Using as last command the last executed: " + lastCommand);
                }
                Log.d(TAG, "resolveLastCommand " + lastCommand);
                previous = lastCommand;
            }

            if (command instanceof PreparableCommand) {
                PreparableCommand implicitCommand = (PreparableCommand) command;
                // Any exception here, including the explicit checks below, becomes an Invalid
                // failure result and the command is not queued.
                try {
                    if (previous == null) {
                        throw new IllegalStateException("Implicit [" + implicitCommand.getAction() + "] called without a previous explicit command");
                    } else {
                        PlaybackType target = previous.getType();
                        ControlManager controlManager = controller.get();
                        if (controlManager == null) {
                            throw new IllegalStateException("Missing ControlManager");
                        }

                        PlaybackControl control = controlManager.getControl(target);
                        if (control == null) {
                            throw new IllegalStateException("Missing PlaybackControl for type [" + target + "]");
                        }

                        Log.d(TAG, "prepareCommand  " + target + " / " + control);

                        // Binds the implicit command to whatever type and control the previous
                        // command targeted.
                        implicitCommand.prepare(target, control);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to prepare PreparableCommand", e);
                    postFailedResult(command, FailureReason.Invalid);
                    return false;
                }
            }


            // An interrupt while waiting for the lock surfaces as a RuntimeException from offer.
            lock.lockInterruptibly();
            try {
                PlaybackDispatcher dispatcher = commandDispatcher.get();
                if (dispatcher != null) {
                    PlaybackCommand dc = dispatcher.getDispatchingCommand();
                    Log.d(TAG, "ProcessCommand :: PlaybackDispatcher.getDispatchingCommand() = " + dc);
                    // Only a dispatching StartCommand is related to; any other dispatching command
                    // never cancels anything here.
                    if (dc instanceof StartCommand) {
                        Log.d(TAG, "ProcessCommand :: dc is StartCommand");

                        PlaybackRelation relation = command.relate(dc);
                        Log.d(TAG, "ProcessCommand :: Offered & Dispatched relation :: " + relation);

                        // CancelBoth cancels the running start and refuses this command;
                        // CancelSelf only refuses it with Cancelled; CancelOther cancels the
                        // running start and still queues this one; any other relation queues it
                        // unchanged.
                        switch (relation) {
                            case CancelBoth:
                                dc.cancel();
                                // falls through: the offered command is cancelled too

                            case CancelSelf:
                                Log.d(TAG, command + " self cancelled after relating to current command");
                                postFailedResult(command, FailureReason.Cancelled);
                                return false;

                            case CancelOther:
                                dc.cancel();
                                // falls through: the offered command is still queued

                            default:
                                break;
                        }
                    }
                }

                boolean offered = userQ.offer(command);
                if (offered) {
                    lastCommandId = command.getId();
                    // Commands that cannot prepare others never replace the base for later
                    // implicit commands.
                    if(command.canPrepare()){
                        lastCommand = command;
                    }
                    // Wakes one thread blocked in take().
                    notEmpty.signal();
                }
                return offered;
            } finally {
                lock.unlock();
            }


        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public PlaybackCommand take() throws InterruptedException {
        lock.lockInterruptibly();
        Log.d(TAG, "take()");
        try {
            // The loop checks again after each wake-up, so a spurious wake-up returns to waiting;
            // await releases the lock meanwhile so offer can add.
            for (; ; ) {
                PlaybackCommand result = userQ.poll();
                if (result != null) {
                    Log.d(TAG, "take() = " + result);
                    return result;
                }
                notEmpty.await();
            }
        } finally {
            lock.unlock();
        }
    }

    private boolean discardDelayed(long lastCommandId, PlaybackCommand command) {
        if (lastCommandId > command.getId()) {
            Log.w(TAG, command + " was late so it is discarded.");
            postFailedResult(command, FailureReason.Delayed);
            return true;
        }
        return false;
    }

    private void postFailedResult(PlaybackCommand cmd, FailureReason why) {
        // The failure carries only the command id and reason and goes to the result dispatcher,
        // which is PlaybackManager when built there.
        ExactFailure result = new ExactFailure(cmd.getId(), why);
        resultDispatcher.get().postCommandResult(result);
    }
}
