package tv.caldelio.threeready.ui.generic.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Helper class to manage device properties.
 */
public class DeviceUtils {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.helper.DeviceUtils";

    /**
     * Smallest screen width, in dp, at or above which a screen counts as tablet-sized for layout
     * decisions.
     */
    private static final int SMALLEST_TABLET_WIDTH = 600;
    private static final int REQUESTED_ORIENTATION_MOBILE = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static final int REQUESTED_ORIENTATION_TABLET = ActivityInfo.SCREEN_ORIENTATION_USER;

    public static PublishSubject<Integer> orientationChanged = PublishSubject.create();

    /**
     * Cached tablet flag; null until first read, so the resource is only queried once unless
     * refreshed.
     */
    private static Boolean isTablet = null;
    /**
     * Last seen smallest screen width; 0 means no width has been recorded yet.
     */
    private static int smallestScreenWidth = 0;

    /**
     * Records the new smallest width and returns true only when a relayout is needed: on the first
     * call, or when the width crosses the 600 threshold. For example 480 to 720 returns true, 720
     * to 800 returns false.
     */
    public static boolean screenSizeChange(int newSmallestScreenWidth) {
        Log.d(TAG, "screenSizeChange: old one = " +  smallestScreenWidth + ", new one = " + newSmallestScreenWidth);

        // not changed the current detected screen size.
        if (smallestScreenWidth == newSmallestScreenWidth) {
            return false;
        }

        // first time detect it.
        if (smallestScreenWidth == 0) {
            smallestScreenWidth = newSmallestScreenWidth;
            return true;
        }

        // Check if the layout need to be changed due to the new screen size.
        if ((smallestScreenWidth >= SMALLEST_TABLET_WIDTH && newSmallestScreenWidth >= SMALLEST_TABLET_WIDTH)
                || (smallestScreenWidth < SMALLEST_TABLET_WIDTH && newSmallestScreenWidth < SMALLEST_TABLET_WIDTH)) {
            smallestScreenWidth = newSmallestScreenWidth;
            return false;
        }

        smallestScreenWidth = newSmallestScreenWidth;
        return true;
    }

    /**
     * Re-reads the tablet flag from resources, replacing any cached value.
     */
    public static void enforceIsTabletCheck(Context context) {
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Validate if the new screen configuration changed the tablet state (e.g. switching from phone to tablet)
     *
     * @return true if the configuration changed.
     */
    public static boolean validateResources(Context context) {
        boolean isTabletResource = context.getResources().getBoolean(R.bool.isTablet);
        // If isTablet is still null, auto-unboxing here throws a NullPointerException, so the flag
        // must be read once before this is called.
        boolean isTabletChanged = isTablet != isTabletResource;
        if (isTabletChanged) {
            enforceIsTabletCheck(context);
        }

        return isTabletChanged;
    }

    /**
     * @return True if the device is a tablet.
     */
    public static boolean isTablet(Context context) {
        // A null context yields phone behaviour and leaves the cache untouched.
        if (context == null) {
            return false;
        }

        if (isTablet == null) {
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
        }
        return isTablet;
    }

    /**
     * @return True if the device is a phone.
     */
    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /**
     * @return True if the current orientation is landscape.
     */
    public static boolean isLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return True if the device is a tablet and the current orientation is landscape.
     */
    public static boolean isLandscapeTablet(Context context) {
        return isLandscape(context) && isTablet(context);
    }

    /**
     * @return The current value of the device orientation.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * @return The requested orientation for the current device.
     */
    public static int getRequestedOrientationForDevice(Context context) {
        // Tablets may rotate by user choice; phones are locked to portrait.
        return isTablet(context) ? REQUESTED_ORIENTATION_TABLET : REQUESTED_ORIENTATION_MOBILE;
    }

    /**
     * Requests default screen orientation for particular screen type.
     */
    public static void requestDefaultOrientation(Activity activity) {
        requestOrientation(activity, getRequestedOrientationForDevice(activity));
    }

    /**
     * Set orientation to landscape for video player.
     * Set orientation to landscape only if no dialog is shown.
     */
    public static void requestPlayerLandscapeOrientation(Activity activity) {
        requestLandscapeOrientation(activity);
    }

    /**
     * Request landscape orientation.
     *
     * @param activity Activity which should be updated.
     */
    public static void requestLandscapeOrientation(Activity activity) {
        // While a dialog is shown the orientation is left as it is.
        if (Components.get(Navigator.class).getVisibleDialog() != null) {
            return;
        }

        requestOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Requests specific orientation.
     *
     * @param activity           App context activity.
     * @param requestedOrientation Orientation constant.
     */
    private static void requestOrientation(Activity activity, int requestedOrientation) {
        if (activity == null) {
            Log.w(TAG, "Couldn't request orientation. Activity is null");
            return;
        }

        activity.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Returns orientation constant name for orientation integer.
     *
     * @param orientation Configuration orientation constant.
     * @return Orientation constant name.
     */
    public static String getOrientationName(int orientation) {
        switch (orientation) {
            // Unknown values fall back to the raw number, e.g. 0 becomes "0".
            default:
                return String.valueOf(orientation);
            case Configuration.ORIENTATION_PORTRAIT:
                return "PORTRAIT";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "LANDSCAPE";
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is absent, and the height then stays
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the system bars in sticky immersive mode.
     */
    public static void hideActionBar(Activity activity) {
        setSystemUiVisibilityOption(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Makes the system bars visible.
     */
    public static void showActionBar(Activity activity) {
        setSystemUiVisibilityOption(activity, View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Change system ui options for the current window.
     */
    private static void setSystemUiVisibilityOption(Activity activity, int option) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }
}
