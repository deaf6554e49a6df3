// Stand-in for Firebase Crashlytics (its servers are not to be had here): writes to Android's log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase's sends a non-fatal report; this only writes Android's log.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + " = " + value);
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
