package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.kpi.ElisaNpawWrapper;
import tv.caldelio.threeready.playback.generic.contract.CommandValidity;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackRelation;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.results.EventResult;

/**
 * This command starts a new playback in one of the playback engines.
 * The starting state will entirely relay on the type of the playback item.
 */
public abstract class StartCommand extends ExplicitCommand {

    /**
     * Time after the command is expecting a response from the playback engine.
     */
    public static final long START_COMMAND_TIMEOUT = 45_000;

    protected StartCommand(long id, PlaybackType type, PlaybackControl control, PlaybackType castType) {
        super(id, type, PlaybackAction.Start, control, PlaybackState.Playing, castType);
    }

    protected StartCommand(long id, PlaybackType type, PlaybackControl control, PlaybackState targetState, PlaybackType castType) {
        super(id, type, PlaybackAction.Start, control, targetState, castType);
    }

    /**
     * Cleared by rollback when the failure reason is not stateful, which makes canPrepare report
     * false.
     */
    private boolean affecting = true;

    @Override
    public boolean canPrepare() {
        return affecting;
    }

    @Override
    public void resolve() {
        super.resolve();

        // Overrides the control's dispatch timeout with the fixed 45 second start timeout;
        // super.resolve still runs first.
        timeout = START_COMMAND_TIMEOUT;
    }

    @Override
    public PlaybackRelation relate(PlaybackCommand other) {
        // A stop or release of another playback type does not relate to this start, so it cannot
        // replace or merge with it.
        if (getType() != other.getType()) {
            switch (other.getAction()) {
                case Stop:
                case Release:
                    // If commands are relating to a playback state where they have to be executed
                    // only their current playback type should interpret their actions.
                    return PlaybackRelation.None;
            }
        }

        return super.relate(other);
    }

    @Override
    public CommandValidity validate(PlaybackEntireState state) {
        // A start is never outright invalid; it waits as TransitionalStopped until a stop or
        // release clears the other engine.
        if (verify(state)) {
            return CommandValidity.Valid;
        } else {
            // there exists an incompatible engine activation, cannot proceed unless
            // it is removed by a stop or release command
            return CommandValidity.TransitionalStopped;
        }
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        // A playback/preparation from the same type can be updated, for the rest of the types
        // needs a stop command to clean up.
        return !state.exclusiveState.active
                || state.equalsExclusiveType(type);
    }

    @Override
    public void rollback(FailureReason reason) {
        affecting = reason.stateful;
    }

    @Override
    public void commit() {
        // These details are stored so the control can report this command's type and cast type.
        super.commit();

        control.applyState(targetState);
        control.applyDetails(this);
    }

    @Override
    public boolean discards(EventResult obtained) {
        if (obtained != null) {
            switch (obtained.event) {
                // Buffering events pass through, while any other event of this type discards the
                // command.
                case PlaybackBufferingStart:
                case PlaybackBufferingEnd:
                    // Buffering events should not be discarded.
                    return false;
            }

            return obtained.type == getType();
        }

        return super.discards(null);
    }

    @Override
    public void execute() {
        // Only the playback type is reported here; the command does not call the control itself,
        // so that is left to subclasses.
        Components.get(ElisaNpawWrapper.class).updatePlaybackType(type);
    }
}
