/*
 * Receives push messages and turns each one that carries a notification payload into a system
 * notification that opens the main activity with the message's asset ID and type as extras.
 * Data-only messages are dropped, and so are messages that arrive while the post-notifications
 * permission is missing. Each shown notification takes a fresh ID from a shared static counter,
 * and that ID is also the request code of its pending intent. When the message names an image URL,
 * the image is downloaded and used as the large icon and as an expanded big picture; otherwise the
 * app logo is the large icon.
 */
package tv.caldelio.threeready.ui.push_notification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.R;

public class FirebaseService extends FirebaseMessagingService {

    private static final String TAG = FirebaseService.class.getName();

    /**
     * Channel creation and the builder share this ID; a different ID would make the device
     * register a separate channel.
     */
    private final String CHANNEL_ID = "elisa_channel_id";
    private final String CHANNEL_NAME = "Main notification channel";
    /**
     * The activity is addressed by a class name string, so renaming that class is not caught at
     * compile time.
     */
    private final String TARGET_CLASS_PATH = "tv.caldelio.threeready.ui.elisa.MainActivityElisa";

    // Unique ID for notification messages. If a new message is received with the same ID the
    // previous notification will be replaced. Increment ID for every message received.
    private static final AtomicInteger NOTIFICATION_ID_GENERATOR = new AtomicInteger(0);

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            // Data messages are not used for now.
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The extras use the same keys as the data payload. A missing key stores a null extra,
        // which NotificationUtils.isOpenDetailPagePushNotificationIntent then treats as not a
        // detail-page intent.
        Intent intentDetail = new Intent();
        intentDetail.setClassName(this, TARGET_CLASS_PATH);
        intentDetail.putExtra(FirebaseMessageDataConstants.P_ASSET_ID, remoteMessage.getData().get(FirebaseMessageDataConstants.P_ASSET_ID));
        intentDetail.putExtra(FirebaseMessageDataConstants.P_ASSET_TYPE, remoteMessage.getData().get(FirebaseMessageDataConstants.P_ASSET_TYPE));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        int notificationId = NOTIFICATION_ID_GENERATOR.incrementAndGet();
        // Using the notification ID as the request code keeps each pending intent distinct.
        // Intents that differ only in their extras would otherwise match, and FLAG_CANCEL_CURRENT
        // would cancel the earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intentDetail, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        int smallIcon = R.drawable.ic_logo_elamus_notification;
        boolean defaultImage = true;
        // The default large icon is decoded from the small icon's resource. It stays in place when
        // there is no image URL or when the download throws IOException.
        Bitmap largePicture = BitmapFactory.decodeResource(getApplicationContext().getResources(), smallIcon);

        try {
            if (notification.getImageUrl() != null) {
                // The image is downloaded synchronously through a Firebase Performance
                // instrumented connection, so the request is tracked as a network trace.
                largePicture = BitmapFactory.decodeStream(((URLConnection) FirebasePerfUrlConnection.instrument(new URL(notification.getImageUrl().toString()).openConnection())).getInputStream());
                defaultImage = false;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load image for the notification.", e);
        }
        int notificationColor = getResources().getColor(R.color.app_icon_blue_background);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // This runs for every message; creating a channel whose ID already exists does not add a
        // second channel.
        notificationManager.createNotificationChannel(notificationChannel);

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largePicture)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setColor(notificationColor)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_RECOMMENDATION);
        // The big picture style is only applied to a downloaded image, so the logo is never shown
        // expanded.
        if (!defaultImage) {
            builder.setStyle(new Notification.BigPictureStyle()
                            .bigPicture(largePicture));
        }
        builder.setChannelId(CHANNEL_ID);

        Notification notif = builder.build();
        // Distinct IDs from the counter, starting at 1, mean a new message never replaces an
        // earlier notification that is still shown.
        notificationManager.notify(notificationId, notif);
    }

}
