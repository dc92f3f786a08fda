/*
 * Starts live playback of a TV channel: execute runs the base start step first, then asks the
 * playback control to start this command's id with a live option built from the channel. When
 * results are filtered, a MetaInfoChanged result for this command's own playback type is kept even
 * if the base rule would drop it.
 */
package tv.caldelio.threeready.playback.generic.commands.start;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.option.LiveStartPlaybackOption;
import tv.caldelio.threeready.playback.generic.results.EventResult;

public class LiveStartCommand extends StartCommand {
    private final TvChannel channel;

    public LiveStartCommand(long id, PlaybackType playbackType, PlaybackControl control, TvChannel channel, PlaybackType nextType){
        super(id, playbackType, control, nextType);
        this.channel = channel;
    }

    @Override
    public void execute() {
        super.execute();

        // Sent only after super.execute() returns, so whatever the base step prepares is in place
        // before the control gets the channel.
        control.start(id, new LiveStartPlaybackOption(channel));
    }

    @Override
    public boolean discards(EventResult result) {
        // Keep the MetaInfoChanged result of the current playback type.
        if (result.event == PlaybackEvent.MetaInfoChanged && result.type == type) {
            return false;
        }

        // Every other result, including MetaInfoChanged for a different playback type, is judged
        // by the base rule.
        return super.discards(result);
    }
}
