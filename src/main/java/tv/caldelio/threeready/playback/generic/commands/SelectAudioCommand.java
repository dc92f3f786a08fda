/*
 * Asks the control to select an audio track matching the language, role and channel count, and
 * passes the command id so the response can be matched to it.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

public class SelectAudioCommand extends SelectTrackCommand {

    public SelectAudioCommand(long id, String language, String role, int channels) {
        super(id, language, role, channels, PlaybackAction.SelectAudio);
    }

    @Override
    protected void executeImplicit() {
        control.selectAudioTrack(id, language, role, channels);
    }
}
