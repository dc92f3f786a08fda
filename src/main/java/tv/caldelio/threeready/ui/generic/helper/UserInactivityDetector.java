package tv.caldelio.threeready.ui.generic.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Class to check if the user has interacted with the device in the given timeout.
 */
public class UserInactivityDetector {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.helper.UserInactivityDetector";

    /**
     * Uses the main looper, so the listener is always notified on the main thread.
     */
    private final Handler handler;
    private final InteractionListener interactionListener;

    private boolean isStarted = false;
    /**
     * A timeout of 0 or less disables the notification.
     */
    private long timeout;

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (interactionListener != null) {
                interactionListener.onNoInteraction();
            }
        }
    };

    public UserInactivityDetector(long timeout, InteractionListener interactionListener) {
        this.timeout = timeout;
        this.handler = new Handler(Looper.getMainLooper());
        this.interactionListener = interactionListener;
    }

    public UserInactivityDetector(InteractionListener interactionListener) {
        this(0, interactionListener);
    }

    /**
     * Start checking the inactivity of the user and notify the listener if the timeout reached.
     */
    public void start() {
        isStarted = true;
        // Removes any pending callback first so that repeated start calls never queue two
        // notifications.
        handler.removeCallbacks(notifyRunnable);

        if (timeout > 0) {
            handler.postDelayed(notifyRunnable, timeout);
        }
    }

    /**
     * Start checking the inactivity of the user.
     * @param timeout The amount of time to check the user activity.
     */
    public void start(long timeout) {
        this.timeout = timeout;
        start();
    }

    /**
     * Activity from the user was detected, reset the timeout.
     */
    public void reset() {
        handler.removeCallbacks(notifyRunnable);
        // Does nothing after stop, so user activity cannot restart a stopped detector.
        if (isStarted && timeout > 0) {
            handler.postDelayed(notifyRunnable, timeout);
        }
    }

    /**
     * Activity from the user was detected, reset the timeout.
     * @param timeout The amount of time to check the user inactivity.
     */
    public void reset(long timeout) {
        this.timeout = timeout;
        reset();
    }

    /**
     * Stop checking inactivity of the user.
     */
    public void stop() {
        isStarted = false;
        handler.removeCallbacks(notifyRunnable);
    }

    /**
     * Interface to get notified about the user interaction state.
     */
    public interface InteractionListener {
        void onNoInteraction();
    }
}
