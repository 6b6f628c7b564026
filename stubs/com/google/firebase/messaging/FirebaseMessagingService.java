// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not
// served here): only the members the app overrides. Nothing delivers messages; a test or try calls
// onMessageReceived / onNewToken itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
