/*
 * Stand-in for SafeDK's com.safedk.android.utils.Logger, an ad SDK's trace logger: it writes the
 * trace line to android.util.Log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
