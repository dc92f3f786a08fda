/*
 * Resumes the control's playback using the command id, and accepts a control that is already
 * playing or in any active state.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public class ResumeCommand extends ImplicitCommand {

    public ResumeCommand(long id) {
        super(id, PlaybackAction.Resume, PlaybackState.Playing);
    }


    @Override
    public boolean verify(PlaybackEntireState state) {
        PlaybackState current = control.getCurrentState();

        if (current == PlaybackState.Playing) {
            // Already playing, don't fail the command.
            return true;
        }

        // Resuming is only allowed in active states.
        return current.active;
    }

    @Override
    protected void executeImplicit() {
        control.resume(getId());
    }

    @Override
    public void commit() {
        // Records Playing as the control's state, since executeImplicit only asks the control to
        // resume and does not change the stored state itself.
        control.applyState(targetState);
    }
}
