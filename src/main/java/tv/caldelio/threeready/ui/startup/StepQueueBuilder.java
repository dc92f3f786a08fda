package tv.caldelio.threeready.ui.startup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Creates the steps which needs to be executed
 */
public class StepQueueBuilder {

    private LinkedList<Step> stepList = new LinkedList<>();

    public StepQueueBuilder addStep(Step step) {
        stepList.add(step);
        return this;
    }

    /**
     * The returned queue is the builder's own list, not a copy, so later addStep calls change it.
     */
    public Queue<Step> build() {
        return stepList;
    }
}
