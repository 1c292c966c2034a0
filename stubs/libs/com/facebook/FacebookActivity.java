// Stand-in for the Facebook SDK 4.x login (served; its sign-in needs Facebook's servers): the
// sign-in screen that LoginManager starts. It signs in at once, as the same account on one device
// each time: it issues a token ("fb-" and an id kept on the device), grants the permissions asked
// for and returns them, as the extras LoginManager reads, to the activity that started it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
        Intent result = new Intent();
        result.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-" + deviceId());
        result.putExtra(LoginManager.EXTRA_GRANTED_SCOPES, permissions == null ? "" : TextUtils.join(",", permissions));
        setResult(RESULT_OK, result);
        finish();
    }

    /** The id kept on the device, made at its first sign-in. */
    private String deviceId() {
        SharedPreferences device = getSharedPreferences("facebook_stand_in", MODE_PRIVATE);
        if (!device.contains("id")) {
            device.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        return device.getString("id", null);
    }
}
