/*
 * Stops the control's playback by command id. On commit it records Stopped as the state, clears
 * the details and resets the control. It discards results of its own type, and only an active
 * control or online mode allows it to run.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.NavigatorApi;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;
import tv.caldelio.threeready.playback.generic.results.EventResult;

public class StopCommand extends ImplicitCommand {

    public StopCommand(long id) {
        super(id, PlaybackAction.Stop, PlaybackState.Stopped);
    }

    /**
     * Rejected only when the control is inactive and the navigator reports offline mode; an
     * inactive control while online still gets a stop.
     */
    @Override
    public boolean verify(PlaybackEntireState state) {
        // issue a stop even when playback is not active, unless in offline mode
        return control.getCurrentState().active
                || !Components.get(NavigatorApi.class).isOfflineMode();
    }

    @Override
    protected void executeImplicit() {
        control.stop(getId());
    }

    @Override
    public void commit() {
        control.applyState(targetState);
        // Passing null clears any details that an earlier start applied, before reset runs.
        control.applyDetails(null);
        control.reset();
    }

    @Override
    public boolean discards(EventResult obtained) {
        if (obtained != null) {
            // Any result whose type matches this command's type discards it, whatever the event; a
            // null result is handled by the base rule and also discards it.
            return obtained.type == getType();
        }

        return super.discards(null);
    }
}
