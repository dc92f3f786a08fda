package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;

/**
 * Abstract class for a playback result that does exactly what it should do, either
 * failing or completing the command id.
 *
 */
public abstract class ExactResult extends AbstractResult {

    /**
     * The identifier of the command which triggered the terminal result.
     */
    protected final long cid;

    /**
     * The command to complete, filled in pairWith().
     */
    protected PlaybackCommand cmd;

    /**
     * @param cid The identifier of the command which triggered the terminal result.
     */
    public ExactResult(long cid) {
        this.cid = cid;
    }

    @Override
    public boolean matches(PlaybackCommand command) {
        // Only the one command with this exact id matches. A null command never matches.
        return command != null && command.getId() == cid;
    }

    @Override
    public void pairWith(PlaybackCommand cmd) {
        this.cmd = cmd;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{cid["
                + cid
                + "]"
                + "}";
    }
}
