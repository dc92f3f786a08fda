package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.CommandValidity;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.results.EventResult;

public class ReleaseCommand extends ImplicitCommand {

    public ReleaseCommand(long id) {
        super(id, PlaybackAction.Release, PlaybackState.Released);
    }

    @Override
    public CommandValidity validate(PlaybackEntireState state) {
        // Valid only when stopped but not yet released; while the control is still active the
        // result is TransitionalStopped so the check is retried.
        if (verify(state)) {
            return CommandValidity.Valid;
        }

        // We weren't able to verify, maybe we're waiting on a stop command to finish.
        // Try again later until state can be verified to catch any unexpected failures.
        return control.getCurrentState().active ? CommandValidity.TransitionalStopped : CommandValidity.Invalid;
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        PlaybackState currentState = control.getCurrentState();

        // Stop should be called first, only execute this command in none active state which is not released.
        // No release should be called if the playback is already released.
        return !currentState.active
                && !PlaybackState.Released.equals(currentState);
    }

    @Override
    protected void executeImplicit() {
        // Confirm if an active controller has been stopped before releasing it.
        control.confirm(getId());
    }

    @Override
    public void commit() {
        control.applyState(targetState);
        // Clears the details and then resets the control, the same steps StopCommand commits.
        control.applyDetails(null);
        control.reset();
    }

    @Override
    public boolean discards (EventResult obtained) {
        // Any event of the same playback type discards this command; a null event falls back to
        // the default, which is true.
        if (obtained != null) {
            return obtained.type == getType();
        }

        return super.discards(null);
    }
}
