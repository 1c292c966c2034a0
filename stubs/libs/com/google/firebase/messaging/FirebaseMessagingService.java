// Stand-in for Firebase Cloud Messaging's service (not served; FCM cannot be reached). The
// platform delivers a message by starting the app's service with the action
// com.google.firebase.MESSAGING_EVENT and the message in the intent's extras (see RemoteMessage
// for the keys). onMessageReceived runs in onStartCommand, on the thread that starts the service
// (the platform uses a worker thread), and the service then stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
