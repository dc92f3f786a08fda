package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;

/**
 * Base interface for all playback results.
 *
 */
public interface Result {

    /**
     * A result matches successfully a command oid when the command shares
     * the same oid, usually terminal and vague results match more commands.
     *
     * @param command The command to match.
     * @return true if the result was created to satisfy this command.
     */
    boolean matches(PlaybackCommand command);

    /**
     * Applies the result of the command onto it, either by failing
     * and rolling back or succeeding and committing. Vague results,
     * fails or succeeds all their paired commands.
     *
     * @param command The command to which to apply the result.
     */
    void apply(PlaybackCommand command);

    /**
     * @param callback The callback to dispatch the result to.
     */
    void dispatchTo(PlaybackCallback callback);

    /**
     * Will save the pair, used to link the command to a terminal
     * or vague result.
     *
     * @param command The command to link.
     */
    void pairWith(PlaybackCommand command);

    /**
     * @return true if the result should cause commands to succeed and false otherwise.
     */
    boolean isFavorable();

    /**
     * Stores the details sent with the later dispatch. Call it before dispatchTo().
     */
    void complete(PlaybackDetails details);
}
