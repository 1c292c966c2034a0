// Stand-in for Google Sign-In (play-services-auth is served; its sign-in needs Google Play services
// on the device): the sign-in intent opens the stand-in SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    /**
     * The stand-in keeps no signed-in account, so signing out always succeeds at once.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
