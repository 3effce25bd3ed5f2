/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages with a notification part become a
 * system notification whose tap launches the main screen. New registration tokens are written to
 * preferences through PreferenceHelper. Each notification is built from scratch, and on Android O
 * and later its channel is created just before posting.
 */
package in.live.radiofm.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.live.radiofm.R;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.ui.activities.BottomNavigationActivity;

/**
 * Posts one fixed-id notification per message with a notification payload, which opens
 * BottomNavigationActivity, and stores refreshed FCM tokens locally.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * One fixed id means each new notification replaces the one still showing rather than
     * stacking.
     */
    private static final int MESSAGE_ID = 111;

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Data-only messages have no notification part, so they post nothing.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Runs whenever Firebase issues or rotates the token, so the stored value tracks the
        // latest one.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String fcmKey) {
        // A null or empty token is dropped so it never overwrites a stored one.
        if(TextUtils.isEmpty(fcmKey)){
            return;
        }
        PreferenceHelper.setUserFCMId(getApplicationContext(), fcmKey);
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, BottomNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_ONE_SHOT lets the intent fire once; a later notification builds
        // a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.notification_channel);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_app_notification_icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel takes its visible name from the description string; re-creating an
            // existing channel id on each message does not reset its settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.notification_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(MESSAGE_ID, notificationBuilder.build());
    }
}
