package tv.caldelio.threeready.api.logger;

import android.content.Context;

/**
 * Base class for reporting events to different (remote services).
 *
 */
public abstract class Reporter<E extends Enum<E> & Event.Kind, D extends Enum<D> & Event.Detail<E>> {

    /**
     * @return the Reporter's unique ID defined by the implementation.
     */
    public String getId() {
        // Unique for each concrete class, but it is null for anonymous or local reporter classes.
        return getClass().getCanonicalName();
    }

    /**
     * Dynamic reporters can be used for complex logics.
     * (This can have different implementations per project.)
     *
     * @param event The event which it can send to a backend service.
     * @return True if it can send the event ot the specified backend service.
     */
    public abstract boolean canSend(Event<E, D> event);

    /**
     * Send the event to the specified backend system.
     *
     * @param event The event which is sent to be sent in a specific format.
     * @throws Exception if the event failed to be sent to a backend system.
     */
    public abstract void sendEvent(Event<E, D> event) throws Exception;

    /**
     * Called when the reporter is created.
     *
     * @param context The application context.
     */
    public void onCreate(Context context) {
        // Can be overridden to add custom logic for onCreate event.
    }

}
