package tv.caldelio.threeready.api.generic.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    /** Time window where the user can navigate to the next screen. */
    private static final long OFFLINE_NO_ERROR_NAVIGATION_TIME_WINDOW = TimeUnit.SECONDS.toMillis(1);

    /** This property is used to ignore the network error screen for a small time window */
    public static boolean ignoreNetworkErrors = false;

    /**
     * Convenience method for getting the metrics of the default display.
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns null when the window service is unavailable, and the size getters then return 0.
        if (windowManager == null) {
            return null;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * Checks if the application is running in the foreground.
     */
    public static boolean isForeground(Context context) {
        // A null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }

        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            // Only the process whose name equals the package name counts, so other processes of
            // this app are ignored.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    info.processName.equals(pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = DeviceUtils.getDefaultDisplayMetrics(context);
        if(metrics == null) {
            return 0;
        }

        return metrics.widthPixels;
    }

    /**
     * Get the screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = DeviceUtils.getDefaultDisplayMetrics(context);
        if(metrics == null) {
            return 0;
        }

        return metrics.heightPixels;
    }

    /**
     * Convenience method to hide the input keyboard on the current activity.
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, get the window token from current root view.
        if (view == null) {
            // Falls back to the root view's token, because a window token is needed even when
            // nothing has focus.
            view = context.findViewById(android.R.id.content).getRootView();
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Convenience method to hide the input keyboard from an activity and view.
     *
     * @param activity Used to get the InputMethodManager.
     * @param token View whose window token is used.
     */
    public static void hideKeyboardFrom(Activity activity, View token) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }

    /**
     * Convenience method to show input keyboard on the current activity.
     *
     * @param activity The activity on which the method will be shown.
     */
    public static void showKeyboard(final Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Posted to the decor view so the toggle runs after the current UI pass.
        activity.getWindow().getDecorView().post(() ->
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0));
    }

    /**
     * Convenience method to show input keyboard from a view in the current activity.
     *
     * @param activity The activity to which the view belongs.
     * @param view     The view associated with the keyboard.
     */
    public static void showKeyboardFor(final Activity activity, View view) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Must be called on a thread with a Looper, since the Handler binds to it; the flag resets
     * after one second.
     */
    public static void ignoreNetworkErrorsForASmallWindow() {
        ignoreNetworkErrors = true;
        // This delayed reset runs even after forceEnableNetworkError, and a second call does not
        // cancel the first reset.
        new Handler().postDelayed(() -> DeviceUtils.ignoreNetworkErrors = false
                , OFFLINE_NO_ERROR_NAVIGATION_TIME_WINDOW);
    }

    public static void forceEnableNetworkError() {
        ignoreNetworkErrors = false;
    }
}
