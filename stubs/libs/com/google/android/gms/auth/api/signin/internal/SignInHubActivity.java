// Stand-in for Google Sign-In (play-services-auth is served; its sign-in needs Google Play services
// on the device): the sign-in screen that the sign-in intent opens. It signs in at once, as the
// same account on one device each time, and returns the account to the activity that started it,
// with an ID token it issues ("google-" and an id kept on the device) when the options asked for one.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    /** The server client id the ID token is asked for; absent when none is asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** True in a result that carries an account. */
    public static final String EXTRA_SIGNED_IN = "signedIn";
    /** The account's ID token, in the result. */
    public static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_SIGNED_IN, true);
        if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
            result.putExtra(EXTRA_ID_TOKEN, "google-" + deviceId());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** The id kept on the device, made at its first sign-in. */
    private String deviceId() {
        SharedPreferences device = getSharedPreferences("google_sign_in_stand_in", MODE_PRIVATE);
        if (!device.contains("id")) {
            device.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        return device.getString("id", null);
    }
}
