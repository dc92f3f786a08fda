package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;

/**
 * {@link PreparableCommand} is the generic type of commands that need an external parameter to execute a command.
 * This command is becoming executable only after calling {@link #prepare(PlaybackType, PlaybackControl)}.
 * The preparation can be made after successful earlier command execution.
 *
 * @see PlaybackCommand
 */
public interface PreparableCommand extends PlaybackCommand {

    /**
     * Prepare this command's invocation of a controller method.
     * @param type of the playback
     * @param control the playback engine which should be used for execution.
     */
    void prepare(PlaybackType type, PlaybackControl control);
}
