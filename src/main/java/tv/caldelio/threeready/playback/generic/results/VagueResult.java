package tv.caldelio.threeready.playback.generic.results;

import java.util.Arrays;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

/**
 * Abstract class for a result that applies onto all commands of the given
 * type and with one of the given action.
 *
 */
public abstract class VagueResult extends AbstractResult {

    /**
     * The type of command that that holds.
     */
    protected final PlaybackType type;

    /**
     * Valid and expected actions for the command type.
     */
    protected final PlaybackAction[] action;

    /**
     * Paired identifier of the command which triggered the terminal result.
     */
    protected long cid;

    /**
     * The command to complete, filled in pairWith().
     */
    protected PlaybackCommand cmd;

    /**
     * @param type The type of the command to apply to.
     * @param action The action(s) the command to apply to.
     */
    public VagueResult(PlaybackType type, PlaybackAction... action) {
        this.type = type;
        // Sorts the caller's array in place, which binarySearch in matches() needs. If the array
        // is unsorted, binarySearch can miss a listed action.
        Arrays.sort(action);
        this.action = action;
    }

    @Override
    public boolean matches(PlaybackCommand command) {
        // Matches on type and any of the actions. For example, actions {STOP, START} match a START
        // command of the same type.
        return command != null
                && command.getType().equals(type)
                && Arrays.binarySearch(action, command.getAction()) >= 0;
    }

    @Override
    public void pairWith(PlaybackCommand cmd) {
        // A later pairing replaces the earlier one, so only the last paired command is dispatched.
        this.cid = cmd.getId();
        this.cmd = cmd;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(getClass().getSimpleName());
        str.append("{type[");
        str.append(type);
        str.append("],action");
        str.append(Arrays.toString(action));

        // The cid is shown only once pairWith() has set it to a positive value.
        if (cid > 0) {
            str.append(",cid[");
            str.append(cid);
            str.append("]}");
        } else {
            str.append('}');
        }

        return str.toString();
    }
}
