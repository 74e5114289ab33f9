/*
 * Runs app startup: onCreate logs a trace line and calls DexBridge.appClassOnCreateBefore. It then
 * hands off to the static helper, which runs the Qt application base's onCreate before
 * initializing Firebase and turning Crashlytics collection on.
 */
package com.selrizo.QtCrusher;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.qtproject.qt.android.bindings.QtApplication;

public class QtCrusherApplication extends QtApplication {
    public static void safedk_QtCrusherApplication_onCreate_e19ffb7b57591d81d760bb38cda09fed(QtCrusherApplication app) {
        // The superclass onCreate runs first, so Firebase setup below starts only after the Qt
        // application base has initialized.
        app.super$onCreate();

        FirebaseApp.initializeApp(app);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/selrizo/QtCrusher/QtCrusherApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_QtCrusherApplication_onCreate_e19ffb7b57591d81d760bb38cda09fed(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }
}
