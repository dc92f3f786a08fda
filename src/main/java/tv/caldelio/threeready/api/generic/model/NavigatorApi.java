package tv.caldelio.threeready.api.generic.model;

import tv.caldelio.lib.di.Component;

/**
 * Provides helper methods to interact with the navigator.
 * Used to control navigation from the common modules.
 */
public interface NavigatorApi extends Component {

    /**
     * Show the login screen to the user if not logged in.
     *
     * @param closePage If behind the login page it should be closed on a successful login.
     */
    default void showLoginScreen(boolean closePage) {
        // Null listener: nobody is notified when the page closes.
        showLoginScreen(null, closePage);
    }

    /**
     * Show the login screen to the user and close the page after successful login.
     *
     * @param onFinishedListener Listener which will be called when the page is closed.
     *                           Note that the listener will be called also which the user didn't log in on the page.
     */
    default void showLoginScreen(OnFinishedListener onFinishedListener) {
        // Passes false, so the page behind the login screen stays open after login.
        showLoginScreen(onFinishedListener, false);
    }

    /**
     * Show the login screen to the user if not logged in.
     *
     * @param onFinishedListener Listener which will be called when the page is closed.
     *                           Note that the listener will be called also which the user didn't log in on the page.
     * @param closePage If behind the login page it should be closed on a successful login.
     */
    void showLoginScreen(OnFinishedListener onFinishedListener, boolean closePage);

    /**
     * @return The name of the currently displayed content fragment.
     */
    String getContentFragmentName();

    /**
     * @return True if currently in offline mode.
     * Returns also true if forced offline mode is enabled.
     */
    boolean isOfflineMode();
}
