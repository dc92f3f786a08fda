/*
 * Holds the identity, action and target state shared by every playback command, and supplies
 * default behaviour for the other command methods. validate turns the subclass's verify answer
 * into Valid or Invalid. relate only lets two commands of the same type compare their actions.
 * commit and rollback do nothing here, canPrepare is false, and an event result discards the
 * command only when it is null. Subclasses extend equals by calling this version first, so
 * identity checks build up along the class chain.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.CommandValidity;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackRelation;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.results.EventResult;
import tv.caldelio.threeready.playback.generic.results.Result;

/**
 * {@link AbstractCommand} is implementing the equivalence, cancellation and validation of a command.
 * Refer to {@link PlaybackCommand} for the documentation of each method.
 *
 * @see PlaybackCommand
 */
public abstract class AbstractCommand implements PlaybackCommand {

    /**
     * Negative values mark a synthetic command (see isSyntheticId), while zero and positive values
     * count as user commands; the id also takes part in equals.
     */
    protected final long id;
    protected final PlaybackAction action;
    protected final PlaybackState targetState;

    /**
     * Volatile so that a cancel made on one thread is seen by isCancelled on another without
     * further locking.
     */
    private volatile boolean cancelled;

    public AbstractCommand(long id, PlaybackAction action, PlaybackState target) {
        this.id = id;
        this.action = action;
        this.targetState = target;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public PlaybackAction getAction() {
        return action;
    }

    @Override
    public boolean isSynthetic() {
        return isSyntheticId(id);
    }

    @Override
    public PlaybackRelation relate(PlaybackCommand other) {
        // Commands of different types are never related; for the same type, the answer comes
        // entirely from comparing the two actions.
        if (getType().equals(other.getType())) {
            return action.relate(other.getAction());
        } else {
            return PlaybackRelation.None;
        }
    }

    @Override
    public CommandValidity validate(PlaybackEntireState state) {
        // Only two outcomes are possible here; overrides that must wait for an earlier stop or
        // release return other validity values instead.
        return verify(state) ? CommandValidity.Valid : CommandValidity.Invalid;
    }

    @Override
    public boolean isFulfilledBy(Result result) {
        return result.matches(this);
    }

    @Override
    public void commit() {
        // default no-op
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AbstractCommand) {
            AbstractCommand o = (AbstractCommand) other;

            // Type, control and the concrete class are not compared here; ExplicitCommand and
            // ImplicitCommand add those checks on top of this one.
            return id == o.id
                    && action.equals(o.action)
                    && targetState.equals(o.targetState);
        }

        return false;
    }

    @Override
    public boolean discards(EventResult obtained) {
        // By default a command is discarded only when no result was obtained; subclasses that
        // override this also discard results of their own type.
        return obtained == null;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void rollback(FailureReason reason) {
        // default no-op
    }

    @Override
    public boolean canPrepare() {
        return false;
    }

    /**
     * A value of 0 is not synthetic, so only strictly negative ids, such as those from the
     * negative id counter, count as synthetic.
     */
    public static boolean isSyntheticId(long id) {
        return id < 0;
    }
}
