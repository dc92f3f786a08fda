/*
 * Shows the splash screen and finishes at once, so the next startup step begins while the splash
 * is still showing.
 */
package tv.caldelio.threeready.ui.startup.step;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Startup flow step for showing the splash screen.
 */

public class SplashScreenStep implements Step {

    @Override
    public void execute(StepCallback stepCallback) {
        Components.get(Navigator.class).showSplashScreen();
        stepCallback.onFinished();
    }
}
