/*
 * Marks startup as completed in shared preferences, asks the activity to open from a push
 * notification, and finishes at once. This flag is the one LoadConfigStep clears at the start of a
 * config load.
 */
package tv.caldelio.threeready.ui.startup.step;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Startup flow step which marks the startup as completed.
 */
public class StartupCompletedStep implements Step {
    @Override
    public void execute(StepCallback stepCallback) {
        // onErrorComplete swallows a failed save, and nothing waits for it, so the step finishes
        // whether or not the flag was stored.
        Components.<SharedPreferencesHandler>get(SharedPreferencesHandler.class)
                .setStartupCompleted(true)
                .onErrorComplete()
                .subscribe();

        Components.get(Navigator.class).getActivity().openFromPushNotification();
        stepCallback.onFinished();
    }
}
