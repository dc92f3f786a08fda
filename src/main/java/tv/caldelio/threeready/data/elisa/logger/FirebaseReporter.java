/*
 * Forwards logger events to Firebase Analytics. Each event detail becomes a string entry in a
 * Bundle, keyed by its name converted from camel case to snake case, and the event name is mapped
 * before logEvent is called. canSend always returns true, so this reporter accepts every event.
 */
package tv.caldelio.threeready.data.elisa.logger;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.Reporter;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;

/**
 * Pushes the event to Firebase Analytics.
 *
 */
public class FirebaseReporter<E extends Enum<E> & Event.Kind, D extends Enum<D> & Event.Detail<E>>
        extends Reporter<E, D> {
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseReporter(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void sendEvent(Event<E, D> event) {
        // Set event details.
        Bundle bundle = new Bundle();
        // String.valueOf turns a null detail value into the text "null" instead of failing.
        for (Map.Entry<String, Object> detail : event.getDetails().entrySet()) {
            bundle.putString(
                    StringUtils.camelCaseToSnakeCase(detail.getKey()),
                    String.valueOf(detail.getValue())
            );
        }

        // Override some event names. (App Start / App Error)
        String eventName;
        // Names are matched ignoring case: AppStart becomes Firebase's standard app-open event,
        // the Error log level becomes app_error, and any other name is snake-cased.
        if (ApplicationEvent.AppStart.name().equalsIgnoreCase(event.getName())) {
            eventName = FirebaseAnalytics.Event.APP_OPEN;
        } else if (Log.Level.Error.name().equalsIgnoreCase(event.getName())) {
            eventName = "app_error";
        } else {
            eventName = StringUtils.camelCaseToSnakeCase(event.getName());
        }

        // Send the event to firebase.
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public boolean canSend(Event<E, D> event) {
        return true;
    }
}
