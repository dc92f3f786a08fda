/*
 * Startup step that finishes once the internet state receiver reports an available network. While
 * the network is down, it shows the main activity's offline dialog. execute stores the callback,
 * registers the listener and forces a check. cancel only unregisters the listener and leaves any
 * dialog as it is.
 */
package tv.caldelio.threeready.ui.startup.step;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.dialog.AlertDialog;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Step which checks the internet connection and if it is not working then shows the generic
 * no internet alert.
 */

public class CheckInternetStep implements Step {

    protected final InternetStateReceiver internetStateReceiver = Components.get(InternetStateReceiver.class);

    /**
     * Non-null once this step has shown the offline dialog. This stops repeated offline reports
     * from opening more dialogs.
     */
    protected AlertDialog noInternetAlert;
    /**
     * Set by execute. Until then, even an online report is treated like the offline branch.
     */
    protected StepCallback stepCallback;

    private final InternetStateReceiver.OnStateChangedListener onStateChangedListener = new InternetStateReceiver.OnStateChangedListener() {
        @Override
        public void onStateChanged(boolean networkAvailable, boolean disconnectPrevented, boolean wasConnectionRestored) {
            if (stepCallback != null && networkAvailable) {
                if (noInternetAlert != null) {
                    noInternetAlert.dismiss();
                }

                stepCallback.onFinished();
            } else if (noInternetAlert == null) {

                // The offline dialog is reset before being set, and the returned dialog is kept so
                // it can be dismissed when the network returns.
                MainActivity mainActivity = Components.get(Navigator.class).getActivity();
                mainActivity.resetOfflineDialog();
                noInternetAlert = mainActivity.setOfflineDialog(false, false);
            }
        }

        // Only state changes drive this step; check results reported here are ignored.
        @Override
        public void onInternetChecked(boolean networkAvailable, boolean disconnectPrevented, boolean wasConnectionRestored) {

        }
    };

    @Override
    public void execute(StepCallback stepCallback) {
        this.stepCallback = stepCallback;
        internetStateReceiver.addStateChangedListener(onStateChangedListener);
        // The check is requested after the listener is attached, so the listener can receive the
        // resulting state.
        internetStateReceiver.forceInternetCheck();
    }

    @Override
    public void cancel() {
        internetStateReceiver.removeStateChangedListener(onStateChangedListener);
    }
}
