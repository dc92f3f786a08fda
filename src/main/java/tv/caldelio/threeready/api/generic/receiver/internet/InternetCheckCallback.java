package tv.caldelio.threeready.api.generic.receiver.internet;

/**
 * Interface used to notify about the internet check result.
 */
public interface InternetCheckCallback {

    /**
     * Listener interface for receiving notification when the internet check has been finished.
     * The implementation can be anything, but it will be stored as a WeakReference.
     *
     * @param isAvailable True if the device connected to the internet, false otherwise.
     * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
     */
    void onInternetCheckFinished(boolean isAvailable, boolean closePageOnDismiss);
}
