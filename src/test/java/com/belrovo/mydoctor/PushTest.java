/*
 * Drives the app's Firebase messaging services directly. Each event intent is resolved to the
 * service the app declares for it, and that service is started with the intent. Token events must
 * store the token under "tokenFCM" in the "userData" preferences, and for a signed-in user also
 * register it on the server as code_terminal_app. Message events must post notification 0, whose
 * content intent opens the consultation named by register_id or, failing that, MainActivity.
 * IntroActivity must pass the consultation id on, whether it is reached by a launcher intent or by
 * a browsable consultation link.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belrovo.mydoctor.activities.ConsultationActivity;
import com.belrovo.mydoctor.activities.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * setPackage limits resolution to this app, so the class found is the app's own service.
     * buildService then creates that service and runs onStartCommand with the event, with flags 0
     * and start id 1.
     */
    private static void deliver(Intent event) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo service = app.getPackageManager().resolveService(event.setPackage(app.getPackageName()), 0);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), event)
                .create().startCommand(0, 1);
    }

    /**
     * The extras follow the notification payload keys. register_id is left out when null, which
     * gives a message that names no consultation.
     */
    private static Intent message(String title, String body, String registerId) {
        Intent m = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        return registerId == null ? m : m.putExtra("register_id", registerId);
    }

    private static String terminal(Activity a) throws IOException {
        return api(a, "GET", "/api/user/patient/show", null).getAsJsonObject("user").get("code_terminal_app").getAsString();
    }

    /**
     * The question is placed in the JSON without escaping, so it must not contain a double quote
     * or a backslash. The call returns the id of the created consultation.
     */
    private static int consultation(Activity a, String question) throws IOException {
        return api(a, "POST", "/api/user/patient/consultation/store", jsonBody("{\"patient_id\":"
                + storedUser(a).getPatient().getId() + ",\"consultation_type_id\":1,\"medical_speciality_id\":1,"
                + "\"question\":\"" + question + "\"}")).getAsJsonObject("consultation").get("id").getAsInt();
    }

    /**
     * The test checks the target class and then actually starts that intent, waiting until the
     * consultation loads the expected question.
     */
    private static void showsQuestion(Intent opened, String question) {
        assertEquals(ConsultationActivity.class.getName(), opened.getComponent().getClassName());
        ConsultationActivity c = start(ConsultationActivity.class, opened);
        waitUntil(() -> question.equals(text(c, R.id.textViewQuestion)));
    }

    // A token refresh stores the token and registers it for a signed-in user, once
    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Before sign-in the token can only be stored locally; the sign-in that follows is
        // expected to register it as the terminal code.
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-first"));
        assertEquals("fcm-first", app.getSharedPreferences("userData", 0).getString("tokenFCM", ""));
        MainActivity main = signIn();
        assertEquals("fcm-first", terminal(main));
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-second"));
        assertEquals("fcm-second", terminal(main));
        // Another device then takes over the terminal code. Delivering the same "fcm-second" token
        // again must not register it a second time, so "other-device" remains.
        api(main, "PUT", "/api/user/registercodeterminal", jsonBody("{\"code_terminal_app\":\"other-device\"}"));
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-second"));
        assertEquals("other-device", terminal(main));

        // With the session expired, a new token must still be stored locally.
        backend.expireToken(email(main));
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-third"));
        assertEquals("fcm-third", app.getSharedPreferences("userData", 0).getString("tokenFCM", ""));
    }

    // A message shows a notification that opens its consultation, or MainActivity without one; a data-only one shows none
    @Test
    public void messageNotificationOpensItsConsultation() throws Exception {
        MainActivity main = signIn();
        int id = consultation(main, "Rash on the arm");
        deliver(message("Your doctor answered", "Open the app to read it", String.valueOf(id)));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Your doctor answered", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open the app to read it", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.contentIntent.send();
        showsQuestion(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "Rash on the arm");

        // A missing register_id and "0" both lead to a notification that opens MainActivity.
        for (String none : new String[]{null, "0"}) {
            deliver(message("News", "A new post", none));
            shadowOf(manager).getNotification(0).contentIntent.send();
            assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
        // A data-only message has no title or body, so notification 0 still shows the previous
        // "News" title.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("register_id", "" + id));
        assertEquals("News", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    // With a stored user the launcher opens MainActivity, forwarding the push or link consultation
    @Test
    public void launcherForwardsThePushOrLinkConsultation() throws Exception {
        MainActivity signedIn = signIn();
        int id = consultation(signedIn, "Fever since Monday");
        // A launcher intent with register_id goes through MainActivity, which then starts the
        // consultation.
        IntroActivity pushed = start(IntroActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("register_id", String.valueOf(id)));
        MainActivity main = next(pushed, MainActivity.class);
        showsQuestion(shadowOf(main).getNextStartedActivity(), "Fever since Monday");

        // A browsable link ending in the consultation id must resolve to IntroActivity, which
        // passes the id on as the int extra "idConsultation".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.health-portal.example/patient/consultation/" + id))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(IntroActivity.class.getName(), signedIn.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        IntroActivity linked = start(IntroActivity.class, link);
        assertEquals(id, shadowOf(linked).getNextStartedActivity().getIntExtra("idConsultation", 0));
    }
}
