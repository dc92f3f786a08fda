/*
 * Starts the app signed in, grants the notification permission, and then delivers remote messages
 * to FirebaseService directly. It checks the notifications through Robolectric's
 * NotificationManager shadow, and fires the first notification's content intent. The started
 * intent is then passed to the running activity, which must open that movie's detail page. The
 * notification image is fetched from the test backend's own port.
 */
package tv.caldelio.threeready.ui.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/** A push message shows a notification whose tap opens the content in the running app. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void pushMessageShowsNotificationAndItsTapOpensTheMovieDetailPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivityElisa> controller = Start.launch();
        Start.signIn("user", "pass");
        // The person allows notifications when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // The push sender stand-in: the host hands the message to the app's messaging service.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New movie");
        message.putString("gcm.n.body", "Watch it now");
        // The image URL uses the port the backend rule's server listens on, so the picture is
        // fetched from it.
        message.putString("gcm.n.image", "http://127.0.0.1:" + backend.server().getAddress().getPort() + "/images/harbour.png");
        // The asset id and type are what the tap later opens.
        message.putString(FirebaseMessageDataConstants.P_ASSET_ID, "m-harbour");
        message.putString(FirebaseMessageDataConstants.P_ASSET_TYPE, FirebaseMessageDataConstants.V_TYPE_MOVIE);
        // setupService creates the service, and the message goes straight to onMessageReceived
        // with no real delivery.
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New movie", notification.extras.getString(Notification.EXTRA_TITLE));
        // A picture in the extras shows the image was downloaded and attached.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // A second message, handed to a new instance of the service as the host may do, is shown
        // beside the first instead of replacing it.
        Bundle second = new Bundle(message);
        second.putString("gcm.n.title", "Another movie");
        second.putString(FirebaseMessageDataConstants.P_ASSET_ID, "m-frost");
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(second));
        // Two notifications prove the second did not reuse the first one's id.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // The person taps it: the host starts the single-task activity again, which gets the intent.
        notification.contentIntent.send();
        // Reads the activity intent that the pending intent started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityElisa.class.getName(), opened.getComponent().getClassName());
        // newIntent hands the intent to the existing activity instead of creating a second one.
        controller.newIntent(opened);
        Start.runFor(3000);

        // The detail page shows the movie behind asset id m-harbour.
        assertEquals("Harbour Lights", ((TextView) Start.find("detail_overview_title")).getText().toString());
    }
}
