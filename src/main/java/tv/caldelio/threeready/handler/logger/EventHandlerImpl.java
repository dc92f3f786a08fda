package tv.caldelio.threeready.handler.logger;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.EventHandler;
import tv.caldelio.threeready.api.logger.Reporter;

/**
 * Implementation of {@link EventHandler} which wraps the event in a
 * {@link androidx.work.WorkRequest} and sent it to {@link SendEvent}
 * to be processed by {@link Reporter}s.
 *
 * @see Event
 * @see Reporter
 */
public class EventHandlerImpl implements EventHandler {

    public static final String DATA_EVENT_NAME = "event_name";
    public static final String DATA_EVENT_DOMAIN = "event_domain";
    public static final String DATA_EVENT_TIMESTAMP = "event_timestamp";

    private static final String DATA_EVENT_SEND_ERROR = "event_send_error";
    private static final String DATA_EVENT_SEND_ERROR_REASON = "Event contains a lot of details. Data cannot occupy more than 10KB bytes when serialized.";

    /**
     * Held weakly so the handler does not keep the context alive; if it has been collected, get()
     * returns null when enqueuing.
     */
    private final WeakReference<Context> context;
    private final List<Reporter> reporters;

    public EventHandlerImpl(Context context, List<Reporter> reporters) {
        this.context = new WeakReference<>(context);
        this.reporters = reporters;
    }

    @Override
    public void sendEvent(Event event) {
        // In order to set multiple keys the event must store its data in the map.
        // If we store it as a value into a fixed key the Data class throws exception when set > 10KB

        Data.Builder dataBuilder = new Data.Builder()
                .putString(DATA_EVENT_NAME, event.getName())
                .putString(DATA_EVENT_DOMAIN, event.getDomain())
                .putLong(DATA_EVENT_TIMESTAMP, event.getTimestamp());
        // Details are put as separate keys, so each one counts toward the serialized size limit of
        // Data.
        Data eventData;
        try {
            eventData = dataBuilder
                    .putAll(event.getDetails())
                    .build();
        } catch (IllegalStateException ex) {
            // A fresh builder carries name, domain and timestamp, so the oversized event is sent
            // with a marker key in place of its details.
            eventData = new Data.Builder()
                    .putString(DATA_EVENT_NAME, event.getName())
                    .putString(DATA_EVENT_DOMAIN, event.getDomain())
                    .putLong(DATA_EVENT_TIMESTAMP, event.getTimestamp())
                    .putString(DATA_EVENT_SEND_ERROR, DATA_EVENT_SEND_ERROR_REASON)
                    .build();
        }


        OneTimeWorkRequest sendEventWork = new OneTimeWorkRequest.Builder(SendEvent.class)
                .setInputData(eventData)
                .build();

        // Each event becomes its own one-time work request; SendEvent rebuilds it from the input
        // data.
        WorkManager.getInstance(context.get()).enqueue(sendEventWork);
    }

    @Override
    public List<Reporter> getReporters() {
        // SendEvent reads this list to decide where each event goes.
        return reporters;
    }
}
