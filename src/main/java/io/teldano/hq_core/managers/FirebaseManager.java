/*
 * Logs the device's selected segments as Firebase Analytics events. trackSegments, when enabled
 * and HQApi.isReady, runs logSegment through Utils.limit under the key "trackerFB". logSegment
 * asks getSelectedSegments for "FB" segments. Once the app instance id task succeeds, it logs an
 * event named "hq_" plus each segment code, with the segment id, through Utils.doOnce keyed by
 * that code.
 */
package io.teldano.hq_core.managers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.interfaces.HQCallback;
import io.teldano.hq_core.main.BaseManager;
import io.teldano.hq_core.main.HQApi;
import io.teldano.hq_core.main.TelemetryManager;
import io.teldano.hq_core.models.SegmentData;

import java.util.List;

public class FirebaseManager extends BaseManager {

    private static void logSegment(Context context) throws Throwable {
        try {
            // Throws when Firebase Analytics is missing from the classpath, turning a missing
            // library into a quiet return.
            FirebaseAnalytics.class.getSimpleName();
        } catch (Throwable th) {
            Utils.ld("Firebase Analytics not installed");
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        if(analytics==null) return;

        HQCallback<List<SegmentData>> callback = new HQCallback<List<SegmentData>>() {
            @Override
            public void onSuccess(List<SegmentData> result) {
                try {
                    if (result == null || result.isEmpty())
                        return;

                    // The instance id value itself is unused; segments are logged only inside this
                    // success listener, so nothing is sent if the id task fails.
                    analytics.getAppInstanceId().addOnSuccessListener(instanceId -> {
                        for (SegmentData segmentData : result) {
                            // Segments with a null or empty id or code are skipped. Example: code
                            // "vip" with id "42" logs event "hq_vip" with segment_id "42".
                            if (segmentData != null &&
                                    segmentData.getSegmentId() != null &&
                                    !segmentData.getSegmentId().isEmpty() &&
                                    segmentData.getSegmentCode() != null &&
                                    !segmentData.getSegmentCode().isEmpty()) {

                                String segmentId = segmentData.getSegmentId();
                                String segmentCode = segmentData.getSegmentCode();

                                // The once-key is the segment code alone, so a later segment with
                                // the same code but a different id is not logged again.
                                Utils.doOnce(context, segmentCode, () -> {
                                    Bundle analyticsBundle = new Bundle();
                                    analyticsBundle.putString("segment_id", segmentId);
                                    analytics.logEvent(String.format("hq_%s", segmentCode), analyticsBundle);
                                    Utils.ld(String.format("[FBManager]: sending segment: %s", segmentId));
                                });
                            }
                        }
                    });
                    // getAppInstanceId is called a second time here, and the failure listener
                    // attaches to the task that call returns.
                    analytics.getAppInstanceId().addOnFailureListener(task -> {
                        TelemetryManager.report("FirebaseManager", "analytics exception", task.toString());
                    });
                } catch (Throwable th) {
                    Utils.handleException(th);
                }
            }

            @Override
            public void onError(Throwable t) {
                Utils.handleException(t);
            }
        };
        getSelectedSegments(context.getApplicationContext(), callback, "FB", false);
    }

    public static void trackSegments(final boolean enabled, final Context context) {
        if(enabled) {
            Utils.ld("[FBManager]: Starting segments tracking...");
            if (HQApi.isReady) {
                Utils.limit("trackerFB", 10000L, () -> {
                    try {
                        logSegment(context);
                    } catch (Throwable th) {
                        Utils.handleError("[FBManager]: logSegment failed: " + th.getMessage());
                        TelemetryManager.report("FBManager", "logSegment exception", th.toString());
                    }
                });
            } else {
                // Nothing is retried here; trackSegments must be called again after HQApi.isReady
                // becomes true.
                Utils.ld(String.format("[FBManager]: failed to start. isReady: %b", HQApi.isReady));
            }
        }
    }
}
