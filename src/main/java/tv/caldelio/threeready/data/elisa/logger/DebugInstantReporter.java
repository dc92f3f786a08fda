package tv.caldelio.threeready.data.elisa.logger;

import android.util.Log;

import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Reporter;

/**
 * Writes every event to logcat for debugging. Never reports itself as able to send.
 *
 */
public class DebugInstantReporter extends Reporter {
    private static final String TAG = "tv.caldelio.threeready.data.elisa.logger.DebugInstantReporter";

    @Override
    public void sendEvent(Event event) {
        // Logs every event, including its details, because toString is called with true.
        Log.d(TAG, "Event: " + event.toString(true));
    }

    @Override
    public boolean canSend(Event event) {
        // Always returns false, so callers that check canSend before sending never route events
        // here.
        return false;
    }
}
