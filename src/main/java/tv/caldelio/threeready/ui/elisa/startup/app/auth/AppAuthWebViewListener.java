package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import net.openid.appauth.AuthState;

/**
 * Listener for Elisa auth web view status.
 *
 */
public interface AppAuthWebViewListener {


    /**
     * Update the view to show the user that the login was successful.
     */
    void onUserAuthorize(AuthState state);

    /**
     * Update the view to be usable and interactable for the user
     */
    void onLogoutFinish();

    /**
     * Show the loading layout
     */
    void showLoadingLayout();

    /**
     * Hide the loading layout
     */
    void hideLoadingLayout();

    /**
     * Show the connection error layout
     */
    void showConnectionErrorLayout();

    /**
     * Hide the connection error layout
     */
    void hideConnectionErrorLayout();

}
