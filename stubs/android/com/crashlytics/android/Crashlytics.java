/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no reachable registry
 * serves: what would be reported is written to the Android log instead.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier: " + identifier);
    }
}
