/*
 * Plugin contract that adds four hook methods to Lifecycleable, each receiving a playback command;
 * onResult also receives the Result produced for it.
 */
package tv.caldelio.threeready.playback.generic.plugin;

import tv.caldelio.threeready.playback.generic.Lifecycleable;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.results.Result;

public interface PlaybackPlugin extends Lifecycleable {
    void onBeforeResolve(PlaybackCommand command);
    void onBeforeExecute(PlaybackCommand command);
    void onResult(PlaybackCommand command, Result result);
    void onAfterResolve(PlaybackCommand command);
}
