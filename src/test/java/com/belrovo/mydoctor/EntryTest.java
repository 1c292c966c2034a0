/*
 * Robolectric tests drive the app's entry screens (intro, login, register, initial) by clicking
 * views, then check the toasts, dialogs, field errors, started activities and saved preferences
 * each flow produces. The helpers type into forms and press buttons, then poll with waitUntil,
 * because results that depend on the server arrive after the click returns. Accounts and sent
 * mails come from the backend field, and each test makes its own email address so accounts from
 * different tests don't collide. Sign-in screens requested for a result are started directly with
 * the requesting intent, and their result is fed back to the caller.
 */
package com.belrovo.mydoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrovo.mydoctor.activities.InitialActivity;
import com.belrovo.mydoctor.activities.IntroActivity;
import com.belrovo.mydoctor.activities.LoginActivity;
import com.belrovo.mydoctor.activities.RegisterActivity;
import com.belrovo.mydoctor.activities.TextActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntryTest extends AppTest {

    /**
     * Static counter behind newEmail; it keeps counting across every test in this class, so no two
     * calls share a prefix.
     */
    private static int emails;

    private static String newEmail() {
        // Combines the counter with System.nanoTime, e.g. the second call yields a local part of
        // entry2, a dot, then the current nanosecond reading, so a clash would need both parts to
        // repeat.
        return "entry" + (++emails) + "." + System.nanoTime() + "@mydoctor.example";
    }

    /**
     * True when the exact text is among what visibleTexts collects from the activity; callers wrap
     * it in waitUntil when the text appears asynchronously.
     */
    private static boolean shows(Activity a, String text) {
        return visibleTexts(a).contains(text);
    }

    private static String toastAfter(Runnable action) {
        // The count is recorded before the action so that an older toast, even one with the same
        // text, is not mistaken for the one this action shows.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        // Waits only for the count to grow, then reads the newest toast. If the action shows more
        // than one, the last one is returned.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String forgot(Activity a, String email) {
        a.findViewById(R.id.textViewForgotPwd).performClick();
        // Reads whichever alert dialog was shown last, so the click above must open it
        // synchronously.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.introduzcaEmail), shadowOf(dialog).getMessage());
        ((EditText) shadowOf(dialog).getView()).setText(email);
        return toastAfter(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    private static CharSequence login(LoginActivity login, String email, String password) {
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPwd, password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Errors are read right after the click, so only client-side checks show up here. A null
        // result means both fields passed, and the server's answer must then be awaited by the
        // caller.
        CharSequence error = ((TextInputLayout) login.findViewById(R.id.textInputEmail)).getError();
        // The email error wins; the password error is only returned when the email field has none.
        return error != null ? error : ((TextInputLayout) login.findViewById(R.id.textInputPassword)).getError();
    }

    /**
     * Fills every field and both checkboxes on each call and does not wait, so repeated calls on
     * one screen overwrite the previous input and callers wait for the outcome themselves.
     */
    private static void register(RegisterActivity r, String name, String email, String password, String password2,
                                 boolean legal, boolean privacy) {
        type(r, R.id.editTextName, name);
        type(r, R.id.editTextEmail, email);
        type(r, R.id.editTextPassword, password);
        type(r, R.id.editTextPassword2, password2);
        ((CheckBox) r.findViewById(R.id.checkboxLegalConditions)).setChecked(legal);
        ((CheckBox) r.findViewById(R.id.checkboxPrivacityPolicy)).setChecked(privacy);
        r.findViewById(R.id.buttonRegister).performClick();
    }

    private static void registered(RegisterActivity r, String email) {
        register(r, "Ana", email, "Secret12", "Secret12", true, true);
        // ShadowDialog tracks dialogs of any class, so the support-library AlertDialog type is
        // checked before its text is searched for the mail-sent message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && shows(ShadowDialog.getLatestDialog(), r.getString(R.string.MailEnviado)));
    }

    private static boolean shows(Dialog d, String text) {
        // Searches the dialog's decor view, since a dialog's texts are not part of the activity's
        // own view tree.
        return visibleTexts(d.getWindow().getDecorView()).contains(text);
    }

    private static IntroActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // addCategory changes the view intent in place, so the intent started below also carries
        // BROWSABLE. The assertion proves the link resolves to IntroActivity through the package
        // manager, not just by naming the class.
        assertEquals(IntroActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        return start(IntroActivity.class, view);
    }

    private static MainActivity mainAfter(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so the check can repeat while waiting.
        // next then takes it and returns the MainActivity.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null && MainActivity.class.getName()
                .equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return next(from, MainActivity.class);
    }

    private static void answer(Activity from, Class<? extends Activity> screen) {
        // Takes the pending for-result request; the target's class name must equal screen.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity signIn = start(screen, request.intent);
        // Hands the started screen's result code and data back to the requester, completing the
        // round trip a real sign-in screen would make.
        shadowOf(from).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /** A returning user's sign-in on the same device, after logout: the id of the account it signs in to. */
    private static int signInAgain(int button, Class<? extends Activity> screen) {
        // commit writes synchronously, so the stored session is gone before the intro starts and
        // the flow behaves as after a logout.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().clear().commit();
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        intro.findViewById(button).performClick();
        answer(intro, screen);
        return storedUser(mainAfter(intro)).getId();
    }

    // The intro pages through its six pages; its buttons open login, register and forgot password
    @Test
    public void introPagesAndOpensItsScreens() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // The page indicator has one child per page, six in all.
        assertEquals(6, ((ViewGroup) intro.findViewById(R.id.indicator)).getChildCount());
        assertFalse(shows(intro, intro.getString(R.string.intro_6)));
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(5);
        // Item 5 is the sixth page; paging settles asynchronously, so its text is awaited rather
        // than asserted at once.
        waitUntil(() -> shows(intro, intro.getString(R.string.intro_6)));
        intro.findViewById(R.id.buttonLogin).performClick();
        // Each click is followed by next before the next click, so started intents are taken in
        // the order they were queued.
        next(intro, LoginActivity.class);
        intro.findViewById(R.id.buttonRegister).performClick();
        next(intro, RegisterActivity.class);
        assertEquals(intro.getString(R.string.InvalidMail), forgot(intro, "nobody@"));
    }

    // Email login from the intro, with the form's and the server's refusals
    @Test
    public void emailLoginStoresTheSessionAndOpensMain() throws Exception {
        String email = newEmail();
        backend.addUser(email);
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // This token is stored before logging in, and the final assertion finds it on the server's
        // profile as code_terminal_app, proving login sends it.
        intro.getSharedPreferences("userData", 0).edit().putString("tokenFCM", "fcm-login").apply();
        intro.findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        // A blank email and one without a dot after the at sign both fail the email check before
        // any request.
        assertEquals(login.getString(R.string.invalidEmail), login(login, " ", "Demo1234"));
        assertEquals(login.getString(R.string.invalidEmail), login(login, "user@example", "Demo1234"));
        assertEquals(login.getString(R.string.invalidPassword), login(login, email, " "));
        // Wrong123 passes the form checks, so this refusal comes from the server and is shown as
        // text that has to be awaited.
        login(login, email, "Wrong123");
        waitUntil(() -> shows(login, "El email o la contraseña no son correctos."));
        login(login, email, "Demo1234");
        mainAfter(login);

        SharedPreferences user = login.getSharedPreferences("userData", 0);
        assertEquals(email, email(login));
        assertTrue(user.getString("token", "").startsWith("Bearer "));
        assertFalse(user.getString("refresh_token", "").isEmpty());
        // Login leaves ten entries in cataloguesData, and the one under key a contains España.
        assertEquals(10, login.getSharedPreferences("cataloguesData", 0).getAll().size());
        assertTrue(login.getSharedPreferences("cataloguesData", 0).getString("a", "").contains("España"));
        assertEquals("fcm-login", api(login, "GET", "/api/user/patient/show", null).getAsJsonObject("user")
                .get("code_terminal_app").getAsString());
    }

    // Registration rules, the mail-sent dialog, a taken email, and the terms and privacy texts
    @Test
    public void registerRefusesEachRuleAndRegisters() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        intro.findViewById(R.id.buttonRegister).performClick();
        RegisterActivity r = next(intro, RegisterActivity.class);
        String email = newEmail();
        // Each row holds name, email, password, repeated password, legal and privacy flags as 1 or
        // 0, and the expected message, breaking exactly one rule; e.g. Secret1 is one character
        // shorter than the accepted Secret12.
        String[][] refusals = {
                {" ", email, "Secret12", "Secret12", "1", "1", r.getString(R.string.NameRequired)},
                {"Ana", "ana@", "Secret12", "Secret12", "1", "1", r.getString(R.string.EmailRequired)},
                {"Ana", email, "Secret1", "Secret1", "1", "1", r.getString(R.string.PasswordCharacters)},
                {"Ana", email, "12345678", "12345678", "1", "1", r.getString(R.string.PassordAtLeastNumber)},
                {"Ana", email, "Secret12", "Secret13", "1", "1", r.getString(R.string.PasswordsNotMatch)},
                {"Ana", email, "Secret12", "Secret12", "0", "1", r.getString(R.string.MustAccept)},
                {"Ana", email, "Secret12", "Secret12", "1", "0", r.getString(R.string.MustAcceptPrivacity)}};
        for (String[] f : refusals) {
            register(r, f[0], f[1], f[2], f[3], f[4].equals("1"), f[5].equals("1"));
            // Every round reuses the same RegisterActivity and waits for that row's message before
            // the next row retypes all fields.
            waitUntil(() -> shows(r, f[6]));
        }
        // None of the refused attempts sent a verification mail; the valid registration then sends
        // one to this address.
        assertEquals(null, backend.verificationMail(email));
        registered(r, email);
        assertEquals(email, backend.verificationMail(email).email);
        // The same address a second time is refused by the server with a toast.
        assertEquals("El email ya está registrado.",
                toastAfter(() -> register(r, "Ana", email, "Secret12", "Secret12", true, true)));

        r.findViewById(R.id.textViewConditions).performClick();
        TextActivity terms = next(r, TextActivity.class);
        // The terms and the privacy policy open the same TextActivity, told apart by the title and
        // body they show.
        assertEquals(r.getString(R.string.LEGAL_CONDITIONS_N), text(terms, R.id.textViewTitle));
        assertTrue(text(terms, R.id.textView).contains("1. Use of the service."));
        r.findViewById(R.id.textViewPrivacityPolicity).performClick();
        TextActivity privacy = next(r, TextActivity.class);
        assertEquals(r.getString(R.string.POLICYTY_PRIVACITY), text(privacy, R.id.textViewTitle));
        assertTrue(text(privacy, R.id.textView).contains("What we store:"));
    }

    // Forgotten password from the intro, the login screen and InitialActivity
    @Test
    public void forgottenPasswordFromEachScreen() {
        String email = newEmail();
        backend.addUser(email);
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        LoginActivity login = start(LoginActivity.class, new Intent());
        InitialActivity initial = start(InitialActivity.class, new Intent());
        // Each screen gets a malformed address, a registered one, and an unknown one made by
        // prefixing x.
        for (Activity a : new Activity[]{intro, login, initial}) {
            assertEquals(a.getString(R.string.InvalidMail), forgot(a, "no-at-sign"));
            assertEquals(a.getString(R.string.EmailSent), forgot(a, email));
            assertEquals(a.getString(R.string.UserNotExist), forgot(a, "x" + email));
        }
        // Exactly three password mails to the registered address, one per screen; the other two
        // inputs on each screen send none.
        assertEquals(3, backend.mails().stream().filter(m -> m.kind.equals("password") && m.email.equals(email)).count());
    }

    // The registration link verifies the account through the launcher; login then succeeds
    @Test
    public void verificationLinkVerifiesAndLoginSucceeds() {
        String email = newEmail();
        registered(start(RegisterActivity.class, new Intent()), email);
        LoginActivity early = start(LoginActivity.class, new Intent());
        login(early, email, "Secret12");
        // Login before verification is refused with its own message, not the wrong-credentials
        // one.
        waitUntil(() -> shows(early, "Tu cuenta no está verificada: revisa el email que te enviamos."));

        String link = backend.verificationMail(email).link;
        // Inserting x at the start of the token value breaks it; the intro then toasts an
        // invalid-link message and starts nothing.
        IntroActivity refused = open(link.replace("token=", "token=x"));
        waitUntil(() -> "El enlace de verificación no es válido.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(refused).getNextStartedActivity());

        IntroActivity intro = open(link);
        // A valid link makes the intro start an activity; the success toast is checked once it
        // has.
        waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(intro.getString(R.string.CorrectVerification), ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(intro, LoginActivity.class);
        login(login, email, "Secret12");
        mainAfter(login);
    }

    // Facebook sign-in through its stand-in, asking again when the email permission is refused
    @Test
    public void facebookSignInAsksAgainForEmailAndOpensMain() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        intro.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(intro).getNextStartedActivityForResult();
        // The request code is asserted exactly as the Facebook login button issues it.
        assertEquals(64206, request.requestCode);
        // The first answer grants only public_profile, which makes the intro ask for the email
        // permission in an alert dialog.
        shadowOf(intro).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-refused").putExtra("granted_scopes", "public_profile"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.EmailPermissionRequired), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button, so the second
        // for-result request is queued before answer takes it.
        ShadowLooper.idleMainLooper();
        answer(intro, FacebookActivity.class);
        mainAfter(intro);
        assertTrue(intro.getSharedPreferences("userData", 0).getString("userInfo", "").contains("facebook-"));
        assertEquals(10, intro.getSharedPreferences("cataloguesData", 0).getAll().size());
        // Signing in again with the same provider after the session is cleared reaches the same
        // account id.
        assertEquals(storedUser(intro).getId(), signInAgain(R.id.login_button, FacebookActivity.class));
    }

    // Google sign-in through its stand-in
    @Test
    public void googleSignInOpensMain() {
        IntroActivity intro = start(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        intro.findViewById(R.id.sign_in_button).performClick();
        answer(intro, SignInHubActivity.class);
        mainAfter(intro);
        // As with Facebook, the stored user info names its provider, here with a google- prefix.
        assertTrue(intro.getSharedPreferences("userData", 0).getString("userInfo", "").contains("google-"));
        assertEquals(storedUser(intro).getId(), signInAgain(R.id.sign_in_button, SignInHubActivity.class));
    }

    // InitialActivity's buttons and its verification link
    @Test
    public void initialActivityButtonsAndVerificationLink() {
        InitialActivity initial = start(InitialActivity.class, new Intent());
        initial.findViewById(R.id.buttonLogin).performClick();
        next(initial, LoginActivity.class);
        initial.findViewById(R.id.buttonRegister).performClick();
        String email = newEmail();
        registered(next(initial, RegisterActivity.class), email);

        // InitialActivity also accepts the verification link as a VIEW intent, and then opens
        // login like the intro does.
        InitialActivity linked = start(InitialActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(backend.verificationMail(email).link)));
        waitUntil(() -> shadowOf(linked).peekNextStartedActivity() != null);
        assertEquals(linked.getString(R.string.CorrectVerification), ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(linked, LoginActivity.class);
        login(login, email, "Secret12");
        mainAfter(login);
    }
}
