package com.belrovo.mydoctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovo.mydoctor.activities.LoginActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("Demo1234");
        login.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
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

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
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
}
