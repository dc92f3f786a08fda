/*
 * Starts time-shifted replay of a broadcast at a given position, optionally paused. execute
 * forwards the broadcast, position and paused flag to the playback control after the base start
 * step. commit then runs the base commit and, when paused is set, applies Paused to the control,
 * so the pause is both requested at start and set again on commit.
 */
package tv.caldelio.threeready.playback.generic.commands.start;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.option.ReplayTimeShiftStartPlaybackParams;

public class ReplayTimeShiftStartCommand extends StartCommand {
    private final Broadcast broadcast;
    /**
     * Forwarded as given to the start params; no range check is made here.
     */
    private final long position;
    private final boolean paused;

    public ReplayTimeShiftStartCommand(long id, PlaybackType playbackType, PlaybackControl control, Broadcast broadcast, long position, boolean paused, PlaybackType nextType){
        this(id, playbackType, control, PlaybackState.Playing, broadcast, position, paused, nextType);
    }

    public ReplayTimeShiftStartCommand(long id, PlaybackType playbackType, PlaybackControl control, PlaybackState playbackState, Broadcast broadcast, long position, boolean paused, PlaybackType nextType){
        super(id, playbackType, control, playbackState, nextType);
        this.broadcast = broadcast;
        this.position = position;
        this.paused = paused;
    }

    @Override
    public void execute() {
        super.execute();

        control.start(getId(), new ReplayTimeShiftStartPlaybackParams(broadcast, position, paused));
    }

    @Override
    public void commit() {
        super.commit();

        // When paused is false nothing extra happens, so the base commit decides the state; with
        // the short constructor and paused true, the command asks for Playing yet still ends with
        // applyState(Paused).
        if (paused) {
            control.applyState(PlaybackState.Paused);
        }
    }
}
