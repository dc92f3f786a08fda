/*
 * Starts playback of a recording: after the base start step runs, the recording is wrapped in
 * start params and handed to the playback control under this command's id. The short constructor
 * fixes the requested state to Playing, while the long one lets the caller choose any
 * PlaybackState.
 */
package tv.caldelio.threeready.playback.generic.commands.start;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.playback.generic.commands.StartCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.option.RecordingStartPlaybackParams;

public class RecordingStartCommand extends StartCommand {
    private final Recording recording;

    public RecordingStartCommand(long id, PlaybackType playbackType, PlaybackControl control, Recording recording, PlaybackType nextType){
        this(id, playbackType, control, PlaybackState.Playing, recording, nextType);
    }

    /**
     * The given state is passed to the base class unchanged; nothing here checks it against the
     * recording.
     */
    public RecordingStartCommand(long id, PlaybackType playbackType, PlaybackControl control, PlaybackState playbackState, Recording recording, PlaybackType nextType){
        super(id, playbackType, control, playbackState, nextType);
        this.recording = recording;
    }

    @Override
    public void execute() {
        super.execute();

        control.start(getId(), new RecordingStartPlaybackParams(recording));
    }
}
