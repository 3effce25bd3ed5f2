/*
 * Feeds MyFirebaseMessagingService by hand: each test builds the service with Robolectric and
 * calls onMessageReceived or onNewToken directly, then reads the NotificationManager shadow or the
 * test server's device map. The device map is keyed by messaging token with the anonymous id as
 * its value, so the token test needs a splash launch after onNewToken for registration to send it.
 */
package in.live.radiofm.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.fcm.MyFirebaseMessagingService;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.SplashActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Messages and tokens handed to the app's messaging service, as Firebase would. */
public class PushMessageTest extends AppTestBase {

    @Test
    public void notificationMessagePostsANotificationThatOpensHome() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Title and body with no data, so the service must post a notification.
        service.onMessageReceived(new RemoteMessage("Radio FM", "New stations added", null));
        // The service posts under id 111; another id would leave this lookup null.
        Notification posted = shadowOf(notifications()).getNotification(111);
        assertEquals("New stations added", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the notification's tap must target the home activity.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BottomNavigationActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNoNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // No title or body, only data, so no notification may be posted.
        service.onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("station", "3")));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsSentAsDeviceTokenByTheNextRegistration() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-42");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first wait sees the token registered; the second that it is stored against this
        // install's anonymous id.
        idleUntil(() -> server.devices().containsKey("fcm-token-42"));
        idleUntil(() -> server.devices().get("fcm-token-42")
                .equals(PreferenceHelper.getAnonymousId(RuntimeEnvironment.getApplication())));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
