/*
 * Starts replay of a past broadcast: after the base start step, the broadcast is wrapped in replay
 * start params and passed to the playback control under this command's id. The short constructor
 * requests Playing, and the long one accepts any PlaybackState for the base class.
 */
package tv.caldelio.threeready.playback.generic.commands.start;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.option.ReplayStartPlaybackParams;

public class ReplayStartCommand extends StartCommand {
    private final Broadcast broadcast;

    public ReplayStartCommand(long id, PlaybackType playbackType, PlaybackControl control, Broadcast broadcast, PlaybackType nextType){
        this(id, playbackType, control, PlaybackState.Playing, broadcast, nextType);
    }

    public ReplayStartCommand(long id, PlaybackType playbackType, PlaybackControl control, PlaybackState playbackState, Broadcast broadcast, PlaybackType nextType){
        super(id, playbackType, control, playbackState, nextType);
        this.broadcast = broadcast;
    }

    @Override
    public void execute() {
        super.execute();

        // Runs after super.execute(), so the control receives the broadcast only once the base
        // step has finished.
        control.start(getId(), new ReplayStartPlaybackParams(broadcast));
    }
}
