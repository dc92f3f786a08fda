/*
 * Starts playback of a VOD trailer, taking the same item and variant inputs as a full VOD start
 * but sending trailer start params instead. After the base start step, the params go to the
 * playback control under this command's id. The short constructor requests Playing, and the long
 * one forwards any chosen PlaybackState.
 */
package tv.caldelio.threeready.playback.generic.commands.start;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.option.VodTrailerStartPlaybackParams;

public class VodTrailerStartCommand extends StartCommand {
    private final VodItem vodItem;
    private final VodVariant vodVariant;

    public VodTrailerStartCommand(long id, PlaybackType playbackType, PlaybackControl control, VodItem vodItem, VodVariant vodVariant, PlaybackType nextType){
        this(id, playbackType, control, PlaybackState.Playing, vodItem, vodVariant, nextType);
    }

    /**
     * Item and variant are stored unchecked; a null value reaches the trailer params unchanged.
     */
    public VodTrailerStartCommand(long id, PlaybackType playbackType, PlaybackControl control, PlaybackState playbackState, VodItem vodItem, VodVariant vodVariant, PlaybackType nextType){
        super(id, playbackType, control, playbackState, nextType);
        this.vodItem = vodItem;
        this.vodVariant = vodVariant;
    }

    @Override
    public void execute() {
        super.execute();

        // Sent after super.execute(), with the id held by the base command.
        control.start(id, new VodTrailerStartPlaybackParams(vodItem, vodVariant));
    }
}
