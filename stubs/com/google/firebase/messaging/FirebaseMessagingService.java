/*
 * Stand-in for the Firebase Cloud Messaging SDK (not the real one): a plain Service base whose
 * message and token hooks the app overrides. Nothing delivers messages by itself; a caller (e.g. a
 * test) hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
