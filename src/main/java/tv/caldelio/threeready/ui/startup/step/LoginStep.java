package tv.caldelio.threeready.ui.startup.step;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Startup flow step for calling the login screen.
 */
public class LoginStep implements Step {
    /**
     * The login screen is shown at most once per instance. A resumed flow calling execute again
     * does nothing and waits for the first callback.
     */
    private boolean isStarted;

    @Override
    public void execute(StepCallback stepCallback) {
        // Only allow one call for the login.
        if (!isStarted) {
            isStarted = true;
            Components.get(Navigator.class).showLoginScreen(() -> {
                // The step finishes before any push notification is opened.
                stepCallback.onFinished();
                Components.get(Navigator.class).getActivity().openFromPushNotification();
            }, false);
        }
    }
}
