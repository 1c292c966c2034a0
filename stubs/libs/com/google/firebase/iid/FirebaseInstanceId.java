// Stand-in for Firebase instance id (not served; Firebase Cloud Messaging cannot be reached): it
// holds the device's messaging token, issued here ("fcm-" and a random id) or delivered with a
// token refresh (see FirebaseInstanceIdService).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID().toString();
        }
        return token;
    }

    synchronized void setToken(String token) {
        this.token = token;
    }
}
