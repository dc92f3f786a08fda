package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;

/**
 * It is a result that does exactly what it should do, fail to resolve successfully the command id.
 *
 */
public class ExactFailure extends ExactResult implements Failure {

    private final static String TAG = TagUtils.makeTag(ExactFailure.class);

    /**
     * Cause of the failure.
     */
    private final FailureReason reason;

    /**
     * @param cid The identifier of the command which triggered the failure.
     * @param reason Why the command failed.
     */
    public ExactFailure(long cid, FailureReason reason) {
        super(cid);
        this.reason = reason;
    }

    @Override
    public void dispatchTo(PlaybackCallback callback) {
        // A cid of 0 or less means no command. The dispatch throws instead of reporting a failure
        // with no owner.
        if (cid <= 0) {
            throw new IllegalStateException("Trying to dispatch callback without command id");
        }
        try {
            // cmd is null unless pairWith() ran first.
            callback.onCommandFailure(cmd, details, reason);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to dispatch failure for command id[" + cid + "]", ex);
        }
    }

    @Override
    public void apply(PlaybackCommand command) {
        // Rolls the command back with the reason that is also sent to the callback.
        command.rollback(reason);
    }

    @Override
    public FailureReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{cid["
                + cid
                + "],"
                + "reason["
                + reason
                + "]}";
    }

    @Override
    public boolean isFavorable() {
        return false;
    }
}
