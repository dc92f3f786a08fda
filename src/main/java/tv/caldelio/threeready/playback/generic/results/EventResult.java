/*
 * Carries a playback event and its playback type as a result that is never linked to a command.
 * matches always returns false, and apply and pairWith do nothing. The event therefore reaches the
 * callback only through dispatchTo, together with any details stored by complete.
 */
package tv.caldelio.threeready.playback.generic.results;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackCallback;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;

public class EventResult extends AbstractResult {

    private static final String TAG = TagUtils.makeTag(EventResult.class);

    public final PlaybackEvent event;
    public final PlaybackType type;

    public EventResult(PlaybackEvent event, PlaybackType type) {
        this.event = event;
        this.type = type;
    }

    /**
     * Because this never matches, the result is not paired with any command or applied to one.
     */
    @Override
    public boolean matches(PlaybackCommand command) {
        return false;
    }

    @Override
    public void apply(PlaybackCommand command) {
        // Nop
    }

    @Override
    public void dispatchTo(PlaybackCallback callback) {
        // Exceptions from the callback are logged and not rethrown, so a failing listener does not
        // reach the caller.
        try {
            callback.onPlaybackEvent(event, details);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to dispatch event [" + event + "]", ex);
        }
    }

    @Override
    public void pairWith(PlaybackCommand command) {
        // Nop
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{event["
                + event
                + "],type["
                + type
                + "]"
                + "}";
    }

    /**
     * Always favorable, like the success results.
     */
    @Override
    public boolean isFavorable() {
        return true;
    }
}
