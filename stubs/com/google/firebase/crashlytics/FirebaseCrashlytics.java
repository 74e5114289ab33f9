/*
 * Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics, Google's
 * crash-reporting service. It reports nothing; it only logs what it was asked.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d("FirebaseCrashlytics", "setCrashlyticsCollectionEnabled " + enabled);
    }
}
