package tv.caldelio.threeready.playback.generic.results;

import java.util.Arrays;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

/**
 * It is a result that fails all the commands of the same type and that should
 * be performing one of the given actions.
 *
 *
 */
public class VagueFailure extends VagueResult implements Failure {

    private final static String TAG = TagUtils.makeTag(VagueFailure.class);

    /**
     * Cause of the failure.
     */
    private final FailureReason reason;

    /**
     * @param reason Why all commands failed.
     */
    public VagueFailure(PlaybackType type, FailureReason reason, PlaybackAction action) {
        super(type, action);
        this.reason = reason;
    }

    /**
     * Dispatches the failure for the paired command.
     */
    @Override
    public void dispatchTo(PlaybackCallback callback) {
        // There is no cid check here, unlike VagueSuccess, so a failure may dispatch with cmd
        // still null.
        try {
            callback.onCommandFailure(cmd, details, reason);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to dispatch vague failure", ex);
        }
    }

    @Override
    public void apply(PlaybackCommand command) {
        // Every matching command of this type and action is rolled back with the same reason.
        command.rollback(reason);
    }

    @Override
    public FailureReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{type["
                + type
                + "],"
                + "action"
                + Arrays.toString(action)
                + ","
                + "reason["
                + reason
                + "]"
                + "}";
    }

    @Override
    public boolean isFavorable() {
        return false;
    }
}
