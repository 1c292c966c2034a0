// Stand-in for the Facebook SDK 4.x login (served; its sign-in needs Facebook's servers): the
// members the app calls. The sign-in itself is done by the stand-in FacebookActivity, which issues
// the token.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Hands activity results to the callbacks registered for their request codes.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
