/*
 * Pauses the control's playback using the command id, and accepts a control that is already paused
 * or in any active state.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public class PauseCommand extends ImplicitCommand {

    public PauseCommand(long id) {
        super(id, PlaybackAction.Pause, PlaybackState.Paused);
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        PlaybackState current = control.getCurrentState();

        if (current == PlaybackState.Paused) {
            // Already paused, don't fail the command.
            return true;
        }

        // Pausing is only allowed in active states.
        return current.active;
    }

    @Override
    protected void executeImplicit() {
        control.pause(getId());
    }

    @Override
    public void commit() {
        // Records Paused as the control's state, since executeImplicit only asks the control to
        // pause and does not change the stored state itself.
        control.applyState(targetState);
    }
}
