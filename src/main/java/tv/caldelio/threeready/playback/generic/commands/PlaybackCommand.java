package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.concurrent.AtomicNegativeId;
import tv.caldelio.threeready.playback.generic.concurrent.AtomicRangeId;
import tv.caldelio.threeready.playback.generic.contract.CommandValidity;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackRelation;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;
import tv.caldelio.threeready.playback.generic.results.EventResult;
import tv.caldelio.threeready.playback.generic.results.Result;

/**
 * {@link PlaybackCommand} are representing all types of playback command execution.
 * Commands can be:
 * - explicit = waits until the execution is done on the related playback engine.
 * - implicit = is set immediately (e.g. android player pause command)
 *
 * Each command should override all method of this interface.
 *
 * Base command implementations are: {@link ExplicitCommand}, {@link ImplicitCommand}, {@link AbstractCommand}
 *
 * @see ExplicitCommand
 * @see ImplicitCommand
 * @see PreparableCommand
 * @see AbstractCommand
 */
public interface PlaybackCommand {

    /**
     * User commands draw positive ids from the range 1 to Integer.MAX_VALUE, while synthetic ones
     * take negative ids.
     */
    AtomicRangeId userCmdIdCounter = new AtomicRangeId(1, Integer.MAX_VALUE, 0);
    AtomicNegativeId syntheticCmdIdCounter = new AtomicNegativeId();

    /**
     * A unique Id used to match the command to it's corresponding events.
     */
    long getId();

    /**
     * Null on an implicit command until it is prepared.
     */
    PlaybackType getType();

    PlaybackAction getAction();

    /**
     * Called when the command is sent to a playback engine and should start automatically.
     */
    void execute();

    /**
     * @return The command waiting timeout,
     * if the timeout was reached before the command is complete the command status is set to failed.
     */
    long getTimeout();

    /**
     * @return True if the command is created by the system and should not be bound to a response.
     */
    boolean isSynthetic();

    /**
     * Relation with other commands
     * @return equals if they are similar commands, replaces if they have the same type but differ in action, none otherwise
     */
    PlaybackRelation relate(PlaybackCommand other);

    /**
     * Validate if command has changed its playback state.
     * Before command execution it will eventually drop the command (that may just have been queued),
     * or immediately report a failure otherwise.
     *
     * @param state the entire playback state.
     */
    CommandValidity validate(PlaybackEntireState state);

    /**
     * Verify the current state of the playback execution.
     */
    boolean verify(PlaybackEntireState state);

    /**
     * Resolves internal timeout value based on implementation, call timeout.
     */
    void resolve();

    /**
     * Commit an optimistic state change within the playback execution.
     */
    void commit();

    /**
     * Rollback an optimistic state change.
     */
    void rollback(FailureReason reason);

    /**
     * @return True if an EventResult discards this method.
     */
    boolean discards (EventResult obtained);

    /**
     * @return True if this command can be executed.
     */
    boolean canPrepare();

    /**
     * @return True if the result can complete or fail the command.
     */
    boolean isFulfilledBy(Result result);

    /**
     * @return True if the current command is cancelled.
     */
    boolean isCancelled();

    /**
     * Populate current state and details of the playback
     */
    void state(PlaybackStatusBuilder statusBuilder);

    /**
     * Fills the details builder with the type, plus the cast type for explicit commands.
     */
    void detail(PlaybackDetailsBuilder detailBuilder);

    /**
     * Stops waiting for responses and marks command as cancelled.
     */
    void cancel();
}
