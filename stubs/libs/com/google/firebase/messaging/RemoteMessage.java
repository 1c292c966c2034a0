// Stand-in for Firebase Cloud Messaging's message (not served; FCM cannot be reached), read from
// the extras the platform delivers, with the platform's keys: "from"; the notification in
// "gcm.notification.title", "gcm.notification.body" and "gcm.notification.click_action"; every
// other key not starting with "google." or "gcm." is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /**
     * Null when the message carries no notification, only data.
     */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String clickAction;

        Notification(Bundle bundle) {
            this.title = bundle.getString(NOTIFICATION_PREFIX + "title");
            this.body = bundle.getString(NOTIFICATION_PREFIX + "body");
            this.clickAction = bundle.getString(NOTIFICATION_PREFIX + "click_action");
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getTitle() {
            return title;
        }
    }
}
