/*
 * Blanks the output of a stopped playback, and then records Blanked as the control's state on
 * commit.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public class BlankCommand extends ImplicitCommand {

    public BlankCommand(long id) {
        super(id, PlaybackAction.Blank, PlaybackState.Blanked);
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        // Blanking is only allowed in stopped state.
        boolean inactive = !state.exclusiveState.active;

        // Both conditions are needed: the exclusive state must be inactive and this command's own
        // control must report Stopped, so any other current state rejects the blank.
        return inactive && PlaybackState.Stopped.equals(control.getCurrentState());
    }

    @Override
    protected void executeImplicit() {
        control.blank(id);
    }

    @Override
    public void commit() {
        control.applyState(targetState);
    }
}
