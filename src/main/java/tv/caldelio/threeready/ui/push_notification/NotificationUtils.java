package tv.caldelio.threeready.ui.push_notification;

import android.content.Intent;
import android.os.Bundle;

/**
 * This class contains different utility methods for notifications
 */
public class NotificationUtils {
    /**
     * Boolean extra that marks a launch intent as already handled, so the same push is not acted
     * on twice.
     */
    public static final String FCM_PROCESSED_KEY = "fcm_processed";

    /**
     * Check whether the intent holds information to open a detail page item based on push notification data.
     */
    public static boolean isOpenDetailPagePushNotificationIntent(Intent intent) {
        // Intent data.
        Bundle extras = intent.getExtras();
        // An intent without extras cannot carry push data.
        if (extras == null) {
            return false;
        }

        // Check if intent has the required data.
        return extras.getString(FirebaseMessageDataConstants.P_ASSET_ID) != null
                && extras.getString(FirebaseMessageDataConstants.P_ASSET_TYPE) != null;
    }

    /**
     * Check whether the given intent belongs to an already processed notification
     */
    public static boolean isNotificationProcessed(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing key reads as false, so intents never marked count as unprocessed.
        return extras != null && extras.getBoolean(FCM_PROCESSED_KEY);
    }

    /**
     * Set the intent's state (closed/open)
     */
    public static void setNotificationProcessed(Intent intent, boolean processed) {
        intent.putExtra(FCM_PROCESSED_KEY, processed);
    }
}
