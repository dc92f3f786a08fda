package tv.caldelio.threeready.ui.startup;

import tv.caldelio.lib.di.Component;

/**
 * Definition of a class which creates the steps for the startup flow.
 */
public interface StepCreator extends Component {

    /**
     * Adds the startup steps to the builder in the order they must run.
     */
    void addSteps(StepQueueBuilder builder);
}
