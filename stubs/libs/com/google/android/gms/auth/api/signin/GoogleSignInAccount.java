// Stand-in for Google Sign-In (play-services-auth is served; its sign-in needs Google Play services
// on the device): the signed-in account, with the ID token issued by the stand-in
// SignInHubActivity.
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
