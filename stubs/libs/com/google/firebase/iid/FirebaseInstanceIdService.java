// Stand-in for Firebase instance id's service (not served; Firebase Cloud Messaging cannot be
// reached). The platform tells the app of a new token by starting its service with the action
// com.google.firebase.INSTANCE_ID_EVENT: here that intent may carry the new token in the extra
// "token" (without it a new one is issued), which is stored before onTokenRefresh is called.
// onTokenRefresh runs in onStartCommand, on the thread that starts the service (the platform uses
// a worker thread), and the service then stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    public static final String EXTRA_TOKEN = "token";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            FirebaseInstanceId.getInstance().setToken(token != null ? token : "fcm-" + UUID.randomUUID().toString());
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
