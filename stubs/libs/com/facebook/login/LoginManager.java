// Stand-in for the Facebook SDK 4.x login (served; its sign-in needs Facebook's servers): starts
// the stand-in FacebookActivity for result and turns its result into the registered callback's
// onSuccess, onCancel or onError, when the app passes the result to
// CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class LoginManager {

    /** The permissions asked for (a String list), in the intent that starts FacebookActivity. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** The issued token, in the result. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** The granted permissions, comma-separated, in the result. */
    public static final String EXTRA_GRANTED_SCOPES = "granted_scopes";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * The stand-in keeps no signed-in state, so there is nothing to clear.
     */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
            String scopes = data.getStringExtra(EXTRA_GRANTED_SCOPES);
            Collection<String> granted = TextUtils.isEmpty(scopes)
                    ? Collections.<String>emptyList() : Arrays.asList(scopes.split(","));
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), granted);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
