/*
 * Stand-in for SafeDK's com.safedk.android.internal.DexBridge, an ad SDK's instrumentation hook. It
 * instruments nothing; it only logs the call.
 */
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Log.d("DexBridge", "appClassOnCreateBefore " + context.getClass().getName());
    }
}
