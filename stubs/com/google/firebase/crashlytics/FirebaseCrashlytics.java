// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics, not served by any registry):
// reports nothing, only writes each call to logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "setCustomKey " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException", throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }
}
