/*
 * Checks how authenticated calls react to session and version answers from the server. The
 * new-consultation tile on MainActivity triggers the call, and the test backend's switches force
 * each case. Expected outcomes are renewal with the call repeated, logout to IntroActivity, a
 * redirect to UpdateAppActivity, or a communication-problem text when the server does not answer.
 */
package com.belrovo.mydoctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belrovo.mydoctor.activities.IntroActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.activities.UpdateAppActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

    /**
     * Clearing the recorded starts first means started(main) returns the activity started by this
     * click, not one left over from sign-in.
     */
    private static String newConsultation(MainActivity main) {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(AppResources.ResourceIds.relativeNewConsultation).performClick();
        return started(main).getComponent().getClassName();
    }

    // An expired token is renewed with the refresh token and the call repeated
    @Test
    public void expiredTokenIsRenewedAndTheCallRepeated() {
        MainActivity main = signIn();
        SharedPreferences user = main.getSharedPreferences("userData", 0);
        String token = user.getString("token", "");
        backend.expireToken(email(main));
        assertEquals(NewConsultationActivity.class.getName(), newConsultation(main));
        // The stored token must have been replaced, which proves the renewal happened and was not
        // just skipped.
        assertNotEquals(token, user.getString("token", ""));
    }

    // A refused renewal (401 or 403) and a disabled user (406) log out to the intro
    @Test
    public void refusedRenewalAndDisabledUserLogOut() {
        // Each round signs in anew. In the 401 and 403 rounds the token is expired and renewal is
        // refused. In the 0 round nothing is expired, so only the disabled user (406) applies.
        for (int refusal : new int[]{401, 403, 0}) {
            MainActivity main = signIn();
            backend.setUserDisabled(email(main), true);
            if (refusal != 0) {
                backend.setRenewalRefusal(refusal);
                backend.expireToken(email(main));
            }
            assertEquals(IntroActivity.class.getName(), newConsultation(main));
            assertEquals(main.getString(R.string.sessionExpired), ShadowToast.getTextOfLatestToast());
            // Logging out removes the token key and empties userInfo.
            assertFalse(main.getSharedPreferences("userData", 0).contains("token"));
            assertEquals("", main.getSharedPreferences("userData", 0).getString("userInfo", ""));
        }
    }

    // 409 and 505 open UpdateAppActivity
    @Test
    public void oldCompilationOrVersionOpensUpdateApp() {
        MainActivity main = signIn();
        try {
            // Raising either the minimum version string or the minimum compilation number sends
            // the call to UpdateAppActivity. The finally block restores "1.0" and 1 so that later
            // calls are not redirected.
            backend.setMinimumVersion("1.0", 65);
            assertEquals(UpdateAppActivity.class.getName(), newConsultation(main));
            backend.setMinimumVersion("1.2", 1);
            assertEquals(UpdateAppActivity.class.getName(), newConsultation(main));
        } finally {
            backend.setMinimumVersion("1.0", 1);
        }
        assertEquals(NewConsultationActivity.class.getName(), newConsultation(main));
    }

    // No answer from the server shows Communication_problem
    @Test
    public void noAnswerShowsCommunicationProblem() throws Exception {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // The port is the digits after the last colon of the base URL, so the backend can be
        // restarted on the same port.
        int port = Integer.parseInt(backend.baseUrl().substring(backend.baseUrl().lastIndexOf(':') + 1));
        backend.stop();
        try {
            // The forgot-password dialog makes a call with no server behind it, so its failure
            // must show Communication_problem on the intro screen.
            intro.findViewById(R.id.textViewForgotPwd).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("someone@mydoctor.example");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> visibleTexts(intro).contains(intro.getString(R.string.Communication_problem)));
        } finally {
            // Restarting in finally keeps the backend available even if the wait fails.
            backend.start(port);
        }
    }
}
