/*
 * Forwards Kochava data when that SDK is on the classpath. setupListener schedules getReferrer on
 * a Timer after maxWaitTime. getReferrer parses the attribution string, then logs the install
 * referrer fields as "ko_ref", gated by Utils.doIfDiffer under "kochavaIRR" with the referrer
 * string. saveId logs the Kochava device id through the "kochava_id" gate.
 */
package io.teldano.hq_core.managers;

import android.content.Context;

import com.kochava.base.InstallReferrer;
import com.kochava.base.Tracker;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.main.HQApi;
import io.teldano.hq_core.main.TelemetryManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class KochavaManager {
    /**
     * Delay in milliseconds for Timer.schedule, so the read runs on the timer's background thread
     * four seconds after setup.
     */
    private static final long maxWaitTime = 4000L;

    static void setupListener(Context context) {
        try {
            Tracker.Configuration.class.getSimpleName();
        } catch (Throwable th) {
            Utils.ld("[KochavaManager]: Kochava not installed");
            return;
        }

        Utils.ld ("[KochavaManager]: Kochava detected");

        try {
            // A new Timer per call. The cancel in finally ends its thread after the single run,
            // whether the run succeeds or throws.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        getReferrer(context);
                    } catch (Throwable th) {
                        Utils.handleException(th);
                    } finally {
                        timer.cancel();
                    }
                }
            }, maxWaitTime);
        } catch (Throwable th) {
            Utils.handleException(th);
            TelemetryManager.report("KoTracker", "Kochava failed", th.toString());
        }
    }

    private static void getReferrer(Context context) {
        final String attribution = Tracker.getAttribution();
        // Null, an empty string, or exactly {"attribution":"false"} all take the else branch and
        // are only logged.
        if(attribution!= null && !attribution.isEmpty() && !"{\"attribution\":\"false\"}".equals(attribution)) {
            Utils.parseKochavaAttribution(context, attribution);
            Utils.ld("[KochavaManager]: Kochava attribution received");
        } else {
            Utils.ld(String.format("[KochavaManager]: Invalid Kochava attribution: %s", attribution));
        }

        Utils.ld ("[KochavaManager]: Requesting Kochava installReferrer...");
        // The install referrer is requested even when the attribution was rejected; the two reads
        // are independent.
        final InstallReferrer installReferrer = Tracker.getInstallReferrer();
        if(installReferrer != null) {
            Utils.ld("[KochavaManager]: Kochava installReferrer received");

            Utils.doIfDiffer(context, "kochavaIRR", installReferrer.referrer, () -> {
                // The double-brace map is an anonymous HashMap subclass whose initializer fills
                // it.
                HQApi.logEvent("ko_ref", new HashMap<String, Object>(){{
                    put("attemptCount", installReferrer.attemptCount);
                    put("duration", installReferrer.duration);
                    put("installBeginTime", installReferrer.installBeginTime);
                    put("isLegacy", installReferrer.isLegacy);
                    put("referrerClickTime", installReferrer.referrerClickTime);
                    put("status", installReferrer.status);
                    put("referrer", installReferrer.referrer);
                }});
            });
        }
    }

    public static void saveId(Context context) {
        try {
            // Unlike setupListener, a missing SDK returns here without logging anything.
            Tracker.Configuration.class.getSimpleName();
        } catch (Throwable th) {
            return;
        }

        try {
            String kochavaId = Tracker.getDeviceId();
            if (kochavaId != null && !kochavaId.isEmpty()) {
                Utils.ld("[KochavaManager]: Kochava id received");
                // The device id is logged through Utils.doIfDiffer under the key "kochava_id".
                Utils.doIfDiffer(context, "kochava_id", kochavaId, () -> {
                    HQApi.logEvent("kochava_id", new HashMap<String, Object>() {{
                        put("id", kochavaId);
                    }});
                });
            }
        } catch (Throwable th) {
            Utils.handleException(th);
        }
    }
}
