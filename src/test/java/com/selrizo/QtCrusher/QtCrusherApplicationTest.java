/*
 * Starts the application that the test manifest names and checks the order of its start-up steps
 * through the log lines they leave.
 */
package com.selrizo.QtCrusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class QtCrusherApplicationTest {
    /**
     * Only logs under these five tags are kept, so framework logging during the run stays out of
     * the compared trace.
     */
    private static final Set<String> STAND_INS =
            Set.of("SafeDK", "DexBridge", "QtApplication", "FirebaseApp", "FirebaseCrashlytics");

    @Test
    public void startRunsTheQtBaseThenFirebaseAndCrashlytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QtCrusherApplication);

        // ShadowLog holds every log written since the run began, including those from
        // Application.onCreate, which Robolectric calls before the test body runs.
        List<String> trace = ShadowLog.getLogs().stream()
                .filter(log -> STAND_INS.contains(log.tag))
                .map(log -> log.tag + ": " + log.msg)
                .collect(Collectors.toList());
        // The trace must match in full and in order: the two hook lines, then the base class's
        // onCreate, then Firebase initialisation, then enabling crash collection.
        assertEquals(List.of(
                "SafeDK: SafeDK|SafeDK: App> Lcom/selrizo/QtCrusher/QtCrusherApplication;->onCreate()V",
                "DexBridge: appClassOnCreateBefore com.selrizo.QtCrusher.QtCrusherApplication",
                "QtApplication: onCreate",
                "FirebaseApp: initializeApp com.selrizo.crush",
                "FirebaseCrashlytics: setCrashlyticsCollectionEnabled true"), trace);
    }
}
