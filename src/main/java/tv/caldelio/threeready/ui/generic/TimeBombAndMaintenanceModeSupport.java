package tv.caldelio.threeready.ui.generic;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;

/**
 * Class managing the time bomb and maintenance mode dialogs.
 *
 */
public class TimeBombAndMaintenanceModeSupport {

    private static long timeBomb;
    private static long maintenanceStart;
    private static long maintenanceEnd;
    private static boolean inMaintenanceMode;
    private static boolean timeBombed;
    private static Handler timeBombMaintenanceModeHandler;
    private static Runnable timeBombRunnable;
    private static String timeFormat;

    /**
     * Check if a time bomb or a maintenance mode is scheduled and show the right dialog.
     *
     * @param apiConfig Api config containing information about the planned events.
     */
    public static void checkForTimeBombOrMaintenanceMode(ApiConfig apiConfig) {
        timeBomb = apiConfig.getTimeBomb();
        maintenanceStart = apiConfig.getMaintenance() != null ? apiConfig.getMaintenance().getStart() : 0L;
        maintenanceEnd = apiConfig.getMaintenance() != null ? apiConfig.getMaintenance().getEnd() : 0L;

        // One runnable and one handler are shared by every call; later calls only refresh the
        // times read from the config and restart the polling loop.
        if (timeBombRunnable == null) {
            timeBombRunnable = new Runnable() {
                @Override
                public void run() {
                    // Looked up on every run: the runnable outlives the activity whose navigator was
                    // current when it was created.
                    Navigator navigator = Components.get(Navigator.class);
                    long now = System.currentTimeMillis();

                    // A value of 0 means no time bomb is set; once the moment has been reached the
                    // dialog is shown again whenever another dialog has taken its place.
                    if (timeBomb != 0 && (!timeBombed || navigator.getDialogFragment() == null) && timeBomb <= now) {
                        timeBombed = true;
                        Components.get(Navigator.class).showTimeBombDialog();
                    }

                    // If the time bomb is moved into the future or removed, the dialog is cleared
                    // again.
                    if ((timeBomb > now || timeBomb == 0) && timeBombed) {
                        timeBombed = false;
                        navigator.clearDialog(true);
                    }

                    if (!inMaintenanceMode) {
                        // The bounds are strict, so with no maintenance set, where both are 0,
                        // this can never be true.
                        if (maintenanceStart < now && now < maintenanceEnd) {
                            inMaintenanceMode = true;

                            String maintenancePeriod = null;
                            if (null != timeFormat) {
                                maintenancePeriod = new SimpleDateFormat(timeFormat, Locale.getDefault())
                                        .format(maintenanceStart)
                                        + " - "
                                        + new SimpleDateFormat(timeFormat, Locale.getDefault())
                                        .format(maintenanceEnd);
                            }
                            Components.get(Navigator.class).showMaintenanceModeDialog(maintenancePeriod);

                            navigator.showLoginScreen(true);
                        } else {
                            inMaintenanceMode = false;
                        }
                    }

                    // The end of maintenance restarts the app flow; this runs in the same tick if
                    // now is already past the end.
                    if (now > maintenanceEnd && inMaintenanceMode) {
                        inMaintenanceMode = false;
                        navigator.clearDialog(true);
                        navigator.getActivity().restartFlow();
                    }

                    // The check is polled every 10 seconds, and the loop reschedules itself for as
                    // long as the handler lives.
                    timeBombMaintenanceModeHandler.postDelayed(this, 10000);
                }
            };
        }

        if (timeBombMaintenanceModeHandler == null) {
            timeBombMaintenanceModeHandler = new Handler();
        } else {
            // Pending runs are removed before posting, so repeated calls never leave two loops
            // running.
            timeBombMaintenanceModeHandler.removeCallbacks(timeBombRunnable);
        }

        timeBombMaintenanceModeHandler.post(timeBombRunnable);
    }

    public static void setTimeFormat(String timeFormat) {
        TimeBombAndMaintenanceModeSupport.timeFormat = timeFormat;
    }
}
