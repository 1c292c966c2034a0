// Stand-in for Crashlytics (Fabric's crash reporting), which is not served: it keeps no reports
// and sends nothing, it only writes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "setUserIdentifier " + identifier);
    }
}
