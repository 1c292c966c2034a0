/*
 * Handles incoming push messages: it logs the sender and payload, and picks the screen to open
 * from the "register_id" data entry. When the message has a notification part, it shows a system
 * notification that opens that screen when tapped. A missing or zero id opens MainActivity. Any
 * other id opens ConsultationActivity with that id as an extra.
 */
package com.belrovo.mydoctor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrovo.mydoctor.MainActivity;
import com.belrovo.mydoctor.R;
import com.belrovo.mydoctor.activities.ConsultationActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String notificationTag = "NOTIFICACI\u00d3N";

    /**
     * Crear y mostrar una notificacion con los datos de la recibida.
     */
    private  void showNotification(String title, String messageBody,
                                   String destino, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent that already
        // exists gets the new extras, so the latest idConsultation is delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setContentText(messageBody);

        // Crear la notificacion con las opciones
        android.app.Notification notification = mBuilder.build();
        // The vibration default is added to the built notification, on top of what the builder
        // set.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        mBuilder.setContentIntent(pendingIntent);
        // Tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The click target is set directly on the built notification, since the builder call just
        // above comes after build().
        notification.contentIntent = pendingIntent;

        // Every notification uses id 0, so each new one replaces the one shown before.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(notificationTag, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(notificationTag, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(notificationTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        int idConsult = 0;
        // Integer.valueOf throws NumberFormatException for a non-numeric "register_id", and
        // nothing here catches it. A value of "0" behaves like a missing id.
        if(remoteMessage.getData().get("register_id") != null){
           idConsult = Integer.valueOf(remoteMessage.getData().get("register_id"));
        }

        Intent intent;
        if (idConsult == 0) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ConsultationActivity.class);
            // The id is stored as an int extra under "idConsultation".
            intent.putExtra("idConsultation", idConsult);
        }

        // A data-only message carries no notification part, so nothing is shown for it.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getClickAction(), intent);
        }
    }
}
