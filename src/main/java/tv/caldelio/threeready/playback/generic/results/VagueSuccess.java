/*
 * Success result that commits each command whose type matches and whose action is one of its
 * actions, as checked by the matches method inherited from VagueResult. Only the paired command is
 * reported to the callback, together with any details set through complete.
 */
package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;

public class VagueSuccess extends VagueResult {

    private final static String TAG = TagUtils.makeTag(VagueSuccess.class);

    /**
     * @param type The type of the command to apply to.
     * @param action The action(s) the command to apply to.
     */
    public VagueSuccess(PlaybackType type, PlaybackAction... action) {
        super(type, action);
    }

    @Override
    public void apply(PlaybackCommand command) {
        command.commit();
    }

    @Override
    public void dispatchTo(PlaybackCallback callback) {
        // pairWith must run first: cid stays 0 until a command is paired, so dispatching an
        // unpaired result throws. Exceptions from the callback are logged and not passed on.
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
