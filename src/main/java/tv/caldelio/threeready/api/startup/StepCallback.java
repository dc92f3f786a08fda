package tv.caldelio.threeready.api.startup;

/**
 * Listener to notify when the startup handler is finished
 * with its initialization.
 */
public interface StepCallback {
    /**
     * Called once the startup handler has finished its initialization.
     */
    void onFinished();

    /**
     * Called if the startup handler failed to init.
     */
    void onFailed();
}
