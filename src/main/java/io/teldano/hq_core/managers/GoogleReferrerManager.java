/*
 * Reads the install referrer through GoogleReferrerClient and passes it to Utils.parseReferrer
 * tagged "_google_lib". On any failure it reports telemetry and logs a timestamped "g_ref_failed"
 * event through Utils.doOnce.
 */
package io.teldano.hq_core.managers;

import android.content.Context;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.clients.GoogleReferrerClient;
import io.teldano.hq_core.main.HQApi;
import io.teldano.hq_core.main.TelemetryManager;

import java.util.HashMap;
import java.util.Map;

class GoogleReferrerManager {

    static void setupListener(Context context) {
        try {
            Utils.parseReferrer(context, GoogleReferrerClient.getReferrer(context), "_google_lib");
        } catch (Throwable th) {
            Utils.handleException(th);
            TelemetryManager.report("GoogleRefTracker", "GoogleRef failed", th.toString());
            // handleException and the telemetry report run on every failure, while the event goes
            // through Utils.doOnce under the key "g_ref_failed".
            Utils.doOnce(context, "g_ref_failed", new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("utc", System.currentTimeMillis());

                    HQApi.logEvent("g_ref_failed", map);
                }
            });
        }
    }
}
