// Stand-in for Google Sign-In (play-services-auth, not served): the signed-in account, with the
// ID token issued by the stand-in SignInHubActivity.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Null unless the options asked for an ID token.
     */
    public String getIdToken() {
        return idToken;
    }
}
