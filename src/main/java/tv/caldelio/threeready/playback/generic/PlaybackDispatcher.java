/*
 * Read access to the command being dispatched and the last re-preparable one.
 */
package tv.caldelio.threeready.playback.generic;

import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;

public interface PlaybackDispatcher {

    PlaybackCommand getLastCommand();

    PlaybackCommand getDispatchingCommand();
}
