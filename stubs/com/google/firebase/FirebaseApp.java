/*
 * Stand-in for Firebase's com.google.firebase.FirebaseApp, Google's app services host. It connects
 * to nothing; it only logs that it was initialized.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
