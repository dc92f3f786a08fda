package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;

/**
 * It is a result that does exactly what it should do, complete the command id successfully.
 *
 */
public class ExactSuccess extends ExactResult {

    private final static String TAG = TagUtils.makeTag(ExactSuccess.class);

    /**
     * @param cid The identifier of the command which triggered the terminal result.
     */
    public ExactSuccess(long cid) {
        super(cid);
    }

    @Override
    public void apply(PlaybackCommand command) {
        command.commit();
    }

    @Override
    public void dispatchTo(PlaybackCallback callback) {
        // Needs a positive command id. cmd must already be set by pairWith() or the callback gets
        // null.
        if (cid <= 0) {
            throw new IllegalStateException("Trying to dispatch callback without command id");
        }
        try {
            callback.onCommandSuccess(cmd, details);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to dispatch success for command id[" + cid + "]", ex);
        }
    }

    @Override
    public boolean isFavorable() {
        return true;
    }
}
