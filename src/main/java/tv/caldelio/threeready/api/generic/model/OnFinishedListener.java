package tv.caldelio.threeready.api.generic.model;

import java.io.Serializable;

/**
 * Interface used to notify about the system events.
 */
public interface OnFinishedListener extends Serializable {

    /**
     * Listener interface for receiving notification when a defined event occurred.
     * The implementation can be anything but it will be stored as a WeakReference.
     */
    void onFinished();
}
