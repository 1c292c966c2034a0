// Stand-in for the Facebook SDK 4.x login (served; its sign-in needs Facebook's servers).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
