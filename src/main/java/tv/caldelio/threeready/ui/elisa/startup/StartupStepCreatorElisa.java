/*
 * Defines the startup sequence by adding steps to the builder in a fixed order: load
 * configuration, show the splash screen, load translations and font configuration, check the
 * internet connection, log in, then mark startup as completed.
 */
package tv.caldelio.threeready.ui.elisa.startup;

import tv.caldelio.threeready.ui.startup.StepCreator;
import tv.caldelio.threeready.ui.startup.StepQueueBuilder;
import tv.caldelio.threeready.ui.startup.step.CheckInternetStep;
import tv.caldelio.threeready.ui.startup.step.LoadConfigStep;
import tv.caldelio.threeready.ui.startup.step.LoadFontConfigStep;
import tv.caldelio.threeready.ui.startup.step.LoadTranslationsStep;
import tv.caldelio.threeready.ui.startup.step.LoginStep;
import tv.caldelio.threeready.ui.startup.step.SplashScreenStep;
import tv.caldelio.threeready.ui.startup.step.StartupCompletedStep;

public class StartupStepCreatorElisa implements StepCreator {

    @Override
    public void addSteps(StepQueueBuilder builder) {
        // Steps are added in this order, so reordering these calls changes the queue the builder
        // produces.
        builder.addStep(new LoadConfigStep())
                .addStep(new SplashScreenStep())
                .addStep(new LoadTranslationsStep())
                .addStep(new LoadFontConfigStep())
                .addStep(new CheckInternetStep())
                .addStep(new LoginStep())
                .addStep(new StartupCompletedStep());
    }
}
