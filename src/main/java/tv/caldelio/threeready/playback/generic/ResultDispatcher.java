package tv.caldelio.threeready.playback.generic;

import tv.caldelio.threeready.playback.generic.results.Result;

/**
 * Routes a command result to its listeners.
 */
public interface ResultDispatcher {
    /**
     * Posts the result of a command.
     * @param result The command result.
     */
    void postCommandResult(Result result);
}
