// Stand-in for the Facebook SDK 4.x login (not served): the sign-in screen that LoginManager
// starts. It signs in at once: it issues a token ("fb-" and a random id), grants the permissions
// asked for and returns them, as the extras LoginManager reads, to the activity that started it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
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
        result.putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-" + UUID.randomUUID().toString());
        result.putExtra(LoginManager.EXTRA_GRANTED_SCOPES, permissions == null ? "" : TextUtils.join(",", permissions));
        setResult(RESULT_OK, result);
        finish();
    }
}
