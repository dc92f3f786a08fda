/*
 * Asks the control to select a video track using the auto flag, quality and bitrate, and passes
 * the command id so the response can be matched to it.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

public class SelectVideoCommand extends SelectTrackCommand {

    public SelectVideoCommand(long id, boolean isAuto, int quality, int bitrate) {
        super(id, isAuto, quality, bitrate, PlaybackAction.SelectVideo);
    }

    @Override
    protected void executeImplicit() {
        control.selectVideoTrack(id, isAuto, quality, bitrate);
    }
}
