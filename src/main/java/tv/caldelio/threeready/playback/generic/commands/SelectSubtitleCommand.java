/*
 * Selects a subtitle track by language and role, or turns subtitles off, and always uses a channel
 * count of 0.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

public class SelectSubtitleCommand extends SelectTrackCommand {

    private static final String TRACK_ID_NONE = "";

    public SelectSubtitleCommand(long id, String language, String role) {
        super(id, language, role, 0 , PlaybackAction.SelectSubtitle);
    }

    @Override
    protected void executeImplicit() {
        // A language equal to TRACK_ID_NONE means deselect; the language must be non-null here
        // because equals is called on it.
        if (!language.equals(TRACK_ID_NONE)) {
            control.selectSubtitleTrack(id, language, role);
        } else {
            control.deselectSubtitleTrack(id);
        }
    }
}
