package tv.caldelio.threeready.ui.startup;

import tv.caldelio.threeready.api.startup.StepCallback;

/**
 * Interface for defining steps which can be executed in a startup flow.
 */
public interface Step {

    /**
     * Execute the actions of the step
     * @param stepCallback The callback which should be triggered by the step to be completed.
     */
    void execute(StepCallback stepCallback);

    /**
     * Cancel the current active step's action
     */
    default void cancel() { }
}
