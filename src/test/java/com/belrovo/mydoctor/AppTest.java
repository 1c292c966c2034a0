package com.belrovo.mydoctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.CompleteProfileActivity;
import com.belrovo.mydoctor.activities.LoginActivity;
import com.belrovo.mydoctor.activities.NewConsultationActivity;
import com.belrovo.mydoctor.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs on 127.0.0.1 and the server setting points
 * the app at it before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend backend = startBackend();

    private static Backend startBackend() {
        Backend started = new Backend();
        try {
            started.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("mydoctor.server", started.baseUrl());
        System.setProperty("mydoctor.blog", started.baseUrl());
        return started;
    }

    private static int users;

    /**
     * Signs a new user (a copy of the seed user) in through the login screen and returns the
     * MainActivity that the login opens, as it opens from the launcher.
     */
    protected static MainActivity signIn() {
        String email = "user" + (++users) + "." + System.nanoTime() + "@mydoctor.example";
        backend.addUser(email);
        return signIn(email);
    }

    /** Logs an existing account (password Demo1234) in through the login screen; returns the MainActivity it opens. */
    protected static MainActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPwd, "Demo1234");
        login.findViewById(R.id.buttonLogin).performClick();
        return nextOnceStarted(login, MainActivity.class);
    }

    /**
     * Registers and verifies a new account, as its mail's link does, and signs it in. With
     * firstStep, the first step of the profile (place of birth, civil status) is already stored.
     */
    protected static MainActivity signInRegistered(boolean firstStep) throws Exception {
        String email = "new." + System.nanoTime() + "@mydoctor.example";
        http("POST", "/api/public/user/register", null, jsonBody("{\"name\":\"Ana\",\"surname1\":\"Ruiz\",\"email\":\""
                + email + "\",\"password\":\"Demo1234\",\"password_confirmation\":\"Demo1234\",\"accept_contract\":\"1\"}"));
        http("PUT", "/api/public/user/verification", null, jsonBody("{\"id\":" + backend.verificationMail(email).id
                + ",\"token\":\"" + backend.verificationMail(email).token + "\",\"email\":\"" + email + "\"}"));
        if (firstStep) {
            JsonObject login = http("PUT", "/api/public/user/login", null,
                    jsonBody("{\"email\":\"" + email + "\",\"password\":\"Demo1234\"}")).getAsJsonObject("body");
            http("PUT", "/api/user/patient/update/" + login.getAsJsonObject("user").getAsJsonObject("patient").get("id"),
                    "Bearer " + login.get("token").getAsString(),
                    jsonBody("{\"place_of_birth\":\"Madrid\",\"civil_status_id\":1}"));
        }
        return signIn(email);
    }

    /**
     * The new-consultation check of a profile short of the minimum: a speciality, a question and
     * the consent are sent, and CompleteProfileActivity opens with its sex choices.
     */
    protected static CompleteProfileActivity completeProfileForm(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        NewConsultationActivity consultation = nextOnceStarted(main, NewConsultationActivity.class);
        assertTrue(consultation.getIntent().getBooleanExtra("completeProfile", false));
        Spinner specialities = consultation.findViewById(R.id.spinnerSpeciality);
        waitUntil(() -> specialities.getAdapter() != null && specialities.getAdapter().getCount() > 1);
        specialities.setSelection(1);
        type(consultation, R.id.editTextConsultation, "Tengo tos desde hace una semana");
        ((CheckBox) consultation.findViewById(R.id.checkbox)).setChecked(true);
        consultation.findViewById(R.id.buttonSend).performClick();
        CompleteProfileActivity form = next(consultation, CompleteProfileActivity.class);
        waitUntil(() -> spinner(form, R.id.spinnerSex).getCount() == 2);
        return form;
    }

    /**
     * An address step (the profile's or a child's), filled in from the stored Madrid address: it
     * refuses an empty address, then goes on with "Calle Sol 2" in the province's third city.
     */
    protected static void editAddress(Activity address) {
        waitUntil(() -> spinner(address, R.id.spinnerCity).getCount() == 3);
        assertEquals("Calle Mayor 1", text(address, R.id.editTextAddress));
        assertEquals("Madrid", spinner(address, R.id.spinnerProvince).getSelectedItem());
        assertEquals("Madrid", spinner(address, R.id.spinnerCity).getSelectedItem());
        type(address, R.id.editTextAddress, "");
        refuses(address, R.id.imageViewNext, R.string.AddressRequired);
        type(address, R.id.editTextAddress, "Calle Sol 2");
        select(address, R.id.spinnerCity, 2);
        address.findViewById(R.id.imageViewNext).performClick();
    }

    /** Runs the main looper until the condition holds: the app's calls answer on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for half a second: dialogs, spinners and snackbars settle. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Creates, starts and resumes the activity with the intent. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    /** Waits until the activity starts another (after the app's calls answer) and returns that intent. */
    protected static Intent started(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another (after the app's calls answer) and starts it, as next does. */
    protected static <T extends Activity> T nextOnceStarted(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Hands the finished activity's result to the one that started it. */
    protected static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle();
    }

    /** The texts that the views under root show, in layout order. */
    protected static void visibleTexts(View root, List<String> texts) {
        if (!root.isShown()) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                visibleTexts(((ViewGroup) root).getChildAt(i), texts);
            }
        }
    }

    /** The texts that the views under root show, as a list. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        return texts;
    }

    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The views under root with the id, in layout order, added to found. */
    protected static List<View> viewsWithId(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                viewsWithId(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    /** The text of the activity's snackbar once it settled, or null without one. */
    protected static String snackbar(Activity activity) {
        settle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the button and checks that the activity shows the message in a snackbar and goes nowhere. */
    protected static void refuses(Activity activity, int button, int message) {
        activity.findViewById(button).performClick();
        assertEquals(activity.getString(message), snackbar(activity));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the image view under root shows. */
    protected static int picture(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static List<Object> selectedItems(Activity activity, int... ids) {
        List<Object> items = new ArrayList<>();
        for (int id : ids) {
            items.add(spinner(activity, id).getSelectedItem());
        }
        return items;
    }

    protected static void select(Activity activity, int id, int position) {
        spinner(activity, id).setSelection(position);
        settle();
    }

    /** Taps the date field and sets the date in the picker it opens (month from 0). */
    protected static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The user stored on sign-in. */
    protected static User storedUser(Activity activity) {
        return new Gson().fromJson(activity.getSharedPreferences("userData", 0).getString("userInfo", ""), User.class);
    }

    protected static String email(Activity activity) {
        return storedUser(activity).getEmail();
    }

    /** Calls the backend with the token (none if null); answers {"status": its code, "body": its JSON}. */
    protected static JsonObject http(String method, String path, String token, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(backend.baseUrl() + path).method(method, body);
        if (token != null) {
            request.header("Authorization", token);
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", response.code());
            answer.add("body", new JsonParser().parse(response.body().string()));
            return answer;
        }
    }

    /** Calls the backend as the user signed in on the activity; the answer must be 200; returns its JSON. */
    protected static JsonObject api(Activity activity, String method, String path, RequestBody body) throws IOException {
        JsonObject answer = http(method, path, activity.getSharedPreferences("userData", 0).getString("token", ""), body);
        assertEquals(200, answer.get("status").getAsInt());
        return answer.getAsJsonObject("body");
    }

    protected static RequestBody jsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }
}
