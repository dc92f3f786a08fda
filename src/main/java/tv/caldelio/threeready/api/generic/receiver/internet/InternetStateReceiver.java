package tv.caldelio.threeready.api.generic.receiver.internet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.caldelio.lib.di.Component;
import tv.caldelio.lib.di.Components;
import tv.caldelio.lib.di.NoSuchComponentException;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.logger.Log;

/**
 * The class for checking the availability of the internet service.
 * The receiver will notify all listeners on internet available or unavailable state and events.
 */
public abstract class InternetStateReceiver implements Component {

    private static final String TAG = "tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver";
    private static final String HANDLER_THREAD_NAME = "InternetChecker";
    private final Handler handler;
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop on the main
     * thread iterates.
     */
    private final List<WeakReference<OnStateChangedListener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks always run on the main looper, while checks run on the background handler
     * thread.
     */
    private final Handler notifyHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean isCheckInProgress = new AtomicBoolean(false);
    /**
     * Starts as true, so a first check finding no connection counts as a state change.
     */
    private final AtomicBoolean isInternetAvailable = new AtomicBoolean(true);
    private WeakReference<InternetCheckCallback> callback;

    public InternetStateReceiver() {
        // The thread is started here and never quit, so each instance keeps one background thread
        // alive.
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    private boolean isForceInternetCheck = false;
    private boolean isSoftInternetCheck = false;
    private boolean closePageOnDismiss = false;

    /**
     * Startup check is delayed and passes no callback.
     */
    public void onCreate() {
        // Check for internet at startup.
        triggerInternetCheck(null, true, false);
    }

    protected boolean isInternetAvailable() {
        return isInternetAvailable.get();
    }

    /**
     * Check if the device is currently connected tot a network.
     *
     * @return True If the device has network connection, false otherwise.
     */
    protected abstract boolean checkInternetConnection();

    private void cancelInternetCheck() {
        handler.removeCallbacks(internetCheckRunnable);
        // Clears the in-progress flag even if the runnable is running, so another trigger can
        // start then.
        isCheckInProgress.getAndSet(false);
    }

    private void triggerInternetCheck(InternetCheckCallback callback, boolean delayed, boolean closePageOnDismiss) {
        // While a check runs, a new trigger is dropped, along with its callback and close flag.
        if (isCheckInProgress.get()) {
            return;
        }

        // The callback is held weakly; if it is collected before the check finishes, it is not
        // called.
        this.callback = new WeakReference<>(callback);
        this.closePageOnDismiss = closePageOnDismiss;

        // Removing first keeps at most one pending check on the handler.
        handler.removeCallbacks(internetCheckRunnable);

        long delay = 0;
        if (delayed) {
            try {
                delay = Components.get(ApiConfig.class).getBackendErrorUpdateInterval();
            } catch (NoSuchComponentException ignored) {
                // Falls back to 30000 ms when no ApiConfig component is registered.
                delay = TimeUnit.SECONDS.toMillis(30);
            }
        }

        handler.postDelayed(internetCheckRunnable, delay);
    }

    private final Runnable internetCheckRunnable = () -> {
        // Flags are copied before the check so the values in effect at its start are reported.
        isCheckInProgress.getAndSet(true);
        boolean isForceReconnectCheck = isForceInternetCheck;
        boolean wasSoftInternetCheck = isSoftInternetCheck;
        boolean wasClosePageOnDismiss = closePageOnDismiss;

        boolean isInternetConnected = checkInternetConnection();
        // A forced check notifies listeners even when the state is unchanged.
        if (isInternetConnected != isInternetAvailable() || isForceReconnectCheck) {
            onStateChanged(isInternetConnected, wasSoftInternetCheck, wasClosePageOnDismiss);
        }

        onInternetChecked(isInternetConnected, wasSoftInternetCheck, wasClosePageOnDismiss);

        // Force mode lasts for one run only, so later soft checks are accepted again.
        isForceInternetCheck = false;
        // If the internet connection is available cancel the internet check.
        if (isInternetConnected) {
            // Only reached when connected; the runnable never reposts itself in either case.
            cancelInternetCheck();
        }

        // Called on the background thread, not the main thread.
        if (callback != null && callback.get() != null) {
            callback.get().onInternetCheckFinished(isInternetConnected, wasClosePageOnDismiss);
        }

        isCheckInProgress.getAndSet(false);
    };

    public void forceInternetCheck() {
        forceInternetCheck(null, false);
    }

    /**
     * Check for internet connection if no internet check is in progress.
     * @param callback The callback to call when th internet check has been finished.
     */
    public void softInternetCheck(InternetCheckCallback callback) {
        // A soft check is ignored while a forced check is pending, so it cannot override the
        // forced flag.
        if (!isForceInternetCheck) {
            cancelInternetCheck();
            isSoftInternetCheck = true;
            // Reuses the close flag from the previous trigger rather than taking a new one.
            triggerInternetCheck(callback, false, closePageOnDismiss);
        }
    }

    /**
     * Force a new internet check.
     * @param callback The callback to call when th internet check has been finished.
     * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
     */
    public void forceInternetCheck(InternetCheckCallback callback, boolean closePageOnDismiss) {
        cancelInternetCheck();
        isForceInternetCheck = true;
        isSoftInternetCheck = false;
        triggerInternetCheck(callback, false, closePageOnDismiss);
    }

    /**
     * Add a listener for network state changes.
     *
     * @param listener Listener which will be notified on every network state change event.
     *                 Note: The listener will be stored a a WeakReference.
     */
    public void addStateChangedListener(OnStateChangedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Unregister a listener for network state changes.
     * Cleared references are removed as well.
     *
     * @param listener Listener which will stop listening for netowrk changes.
     */
    public void removeStateChangedListener(OnStateChangedListener listener) {
        for(WeakReference<OnStateChangedListener> ref : listeners) {
            // Cleared references are pruned in the same pass; removal during iteration is allowed
            // by the copy-on-write list.
            if (ref == null || ref.get() == null || listener == ref.get()) {
                listeners.remove(ref);
            }
        }
    }

    /**
     * Notify listeners about a state change in the network.
     *
     * @param isInternetConnected If the connection is established.
     * @param isSoftCheck True if it is a soft check, and should not switch off the app.
     * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
     */
    protected void onStateChanged(boolean isInternetConnected, boolean isSoftCheck, boolean closePageOnDismiss) {
        Log.d(TAG, "Internet state changed. Available : " + isInternetConnected);
        notifyHandler.post(() -> {
            for (WeakReference<OnStateChangedListener> listenerRef : listeners) {
                OnStateChangedListener listener = listenerRef.get();
                if (listener == null) {
                    continue;
                }

                listener.onStateChanged(isInternetConnected, isSoftCheck, closePageOnDismiss);
            }
        });
        // Updated at once on the calling thread, before the posted notifications run on the main
        // thread.
        isInternetAvailable.getAndSet(isInternetConnected);
    }

    /**
     * Notify listeners about the finished internet check. It is called even there is no state change.
     *
     * @param isAvailable If the internet is available.
     * @param isSoftCheck True if it is a soft check, and should not switch off the app.
     * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
     */
    protected void onInternetChecked (boolean isAvailable, boolean isSoftCheck, boolean closePageOnDismiss) {
        notifyHandler.post(() -> {
            for (WeakReference<OnStateChangedListener> listenerRef : listeners) {
                OnStateChangedListener listener = listenerRef.get();
                if (listener == null) {
                    continue;
                }

                // Reads the field when the posted task runs, not the isSoftCheck argument, so a
                // later soft or forced call can change what listeners get.
                listener.onInternetChecked(isAvailable, isSoftInternetCheck, closePageOnDismiss);
            }
        });
    }

    /**
     * Listener interface for receiving notification when the internet state has changed.
     * The implementation can be anything, but it will be stored as a WeakReference.
     */
    public interface OnStateChangedListener {
        /**
         * @param isAvailable If the internet is available after the change.
         * @param isSoftCheck True if it is a soft check, and should not switch off the app.
         * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
         */
        void onStateChanged(boolean isAvailable, boolean isSoftCheck, boolean closePageOnDismiss);

        /**
         * @param isAvailable If the internet is available.
         * @param isSoftCheck True if it is a soft check, and should not switch off the app.
         * @param closePageOnDismiss True if the page for should be closed if the dialog is dismissed.
         */
        void onInternetChecked(boolean isAvailable, boolean isSoftCheck, boolean closePageOnDismiss);
    }
}
