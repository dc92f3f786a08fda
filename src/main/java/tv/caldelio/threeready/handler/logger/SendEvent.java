/*
 * Runs under WorkManager for each request EventHandlerImpl enqueues, rebuilding an Event from the
 * work input data and passing it to the reporters. The EventHandler comes from Components, and its
 * reporter list decides where the event goes. Name, domain and timestamp are read from the keys
 * EventHandlerImpl writes, and every other key becomes a detail.
 */
package tv.caldelio.threeready.handler.logger;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.EventHandler;
import tv.caldelio.threeready.api.logger.Reporter;

/**
 * Worker class for async event processing.
 */
public class SendEvent extends Worker {
    private static final String TAG = SendEvent.class.getName();

    /**
     * Looked up once per worker instance, when the worker is constructed.
     */
    private final EventHandler eventHandler = Components.get(EventHandler.class);

    public SendEvent(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Get input data
        try {
            Data data = getInputData();
            Event event = getEventFromInputData(data);

            // Pass event to the reporters.
            for (Reporter reporter : eventHandler.getReporters()) {
                if (reporter.canSend(event)){
                    try {
                        // A reporter that throws is only logged, so the remaining reporters still
                        // get the event and the work still succeeds.
                        reporter.sendEvent(event);
                    } catch (Exception ex) {
                        Log.i(TAG, "Failed to send event, discarding instant reporter.", ex);
                    }
                }
            }
            return Result.success();
        } catch (Exception ex) {
            Log.e(TAG, "Failed to save event", ex);
            // Reached when rebuilding the event fails, for example when the timestamp value is not
            // a Long, so WorkManager records the work as failed.
            return Result.failure();
        }
    }

    private Event getEventFromInputData(Data data) {
        Map<String, Object> keyValueMap = data.getKeyValueMap();
        String eventName = null;
        String eventDomain = null;
        // Falls back to the current time when the input carries no timestamp key.
        long eventTimestamp = System.currentTimeMillis();
        HashMap<String, Object> details = new HashMap<>();
        for (Map.Entry<String, Object> entry: keyValueMap.entrySet()) {
            switch (entry.getKey()) {
                case EventHandlerImpl.DATA_EVENT_NAME:
                    eventName = String.valueOf(entry.getValue());
                    break;
                case EventHandlerImpl.DATA_EVENT_DOMAIN:
                    eventDomain = String.valueOf(entry.getValue());
                    break;
                case EventHandlerImpl.DATA_EVENT_TIMESTAMP:
                    eventTimestamp = (long) entry.getValue();
                    break;

                // Other keys, including the size-error marker EventHandlerImpl adds for oversized
                // events, go into the details map.
                default:
                    details.put(entry.getKey(), entry.getValue());
            }

        }
        return new Event<>(eventName, eventDomain, eventTimestamp, details);
    }
}
