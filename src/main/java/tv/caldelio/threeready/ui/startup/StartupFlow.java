package tv.caldelio.threeready.ui.startup;

import java.util.Queue;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.startup.StepCallback;

/**
 * Startup flow controller. Handle the initialisation of the flow, driven by a step queue.
 * If a step is not finished than any interruption on the flow should be resumed.
 */
public class StartupFlow {
    /**
     * The flow keeps one queue for its lifetime. A null queue means not started, and an empty
     * queue means finished.
     */
    private static final String TAG = "tv.caldelio.threeready.ui.startup.StartupFlow";

    private Queue<Step> stepQueue;
    private Step currentStep;

    /**
     * @return True if the startup has been started. Else false.
     */
    public boolean isStartupStarted() {
        return stepQueue != null;
    }

    /**
     * @return True if all the steps have been finished. Else false.
     */
    public boolean isStartupFinished() {
        return stepQueue != null && stepQueue.isEmpty();
    }

    /**
     * Starts the startup flow, or resumes the current step if the flow was already started.
     */
    public void onStart() {
        if (isStartupStarted()) {
            executeSteps(stepQueue);
        } else {
            startStartupFlow();
        }
    }

    /**
     * Pause the current active step in the queue.
     */
    public void onStop() {
        Log.d(TAG, "Stop startup flow.");
        stopStartupFlow();
    }

    /**
     * Start the startup flow.
     */
    private void startStartupFlow() {
        Log.d(TAG, "Start startup flow.");
        // Cancels any step still running before the queue is replaced by a freshly built one.
        stopStartupFlow();
        buildSteps(Components.get(StepCreator.class));
        executeSteps(stepQueue);
    }

    /**
     * Cancel the current active step to be able to start a different startup flow.
     */
    private void stopStartupFlow() {
        if (currentStep != null) {
            currentStep.cancel();
        }
    }

    /**
     * Builds the startup flow steps which should be executed.
     * @param stepCreator Component which creates the Steps for the flow.
     */
    private void buildSteps(StepCreator stepCreator) {
        StepQueueBuilder builder = new StepQueueBuilder();
        stepCreator.addSteps(builder);
        stepQueue = builder.build();
    }

    /**
     * Execute the steps in the queue one after each other.
     * For executing the next step the current one needs to be finished.
     * @param startupSteps The steps which should be executed.
     */
    private void executeSteps(final Queue<Step> startupSteps) {
        if (startupSteps == null) {
            return;
        }

        // Cancelling the previous step first keeps two steps from driving the flow at the same
        // time.
        if (currentStep != null) {
            currentStep.cancel();
        }

        currentStep = startupSteps.peek();

        if (currentStep == null) {
            Log.d(TAG, "Startup finished");
            return;
        }

        Log.d(TAG, "Start step. " + currentStep);
        currentStep.execute(new StepCallback() {
            @Override
            public void onFinished() {
                Log.d(TAG, "Step finished. " + currentStep);
                if (!startupSteps.isEmpty()) {
                    //remove the finished step
                    startupSteps.remove();
                }
                executeSteps(startupSteps);
            }

            // On failure the step stays in the queue and is cancelled, so the next onStart retries
            // it.
            @Override
            public void onFailed() {
                Log.e(TAG, "Step failed. " + currentStep);
                showErrorDialog();
            }
        });
    }

    /**
     * Stops the startup flow after a step failed.
     */
    private void showErrorDialog() {
        stopStartupFlow();
    }
}
