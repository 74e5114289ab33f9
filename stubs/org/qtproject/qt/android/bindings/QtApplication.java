/*
 * Stand-in for Qt's org.qtproject.qt.android.bindings.QtApplication, the engine host that the game
 * runs in. It starts no Qt engine; it only logs that the application base was created.
 */
package org.qtproject.qt.android.bindings;

import android.app.Application;
import android.util.Log;

public class QtApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("QtApplication", "onCreate");
    }
}
