/*
 * Collects Tenjin install data after maxWaitTime on a Timer thread. It reads from two places: a
 * private getParams method on the Tenjin SDK instance, invoked by reflection, and the
 * "tenjinInstallPreferences" shared preferences. Non-null values are copied into one map and
 * passed to Utils.parseReferrer tagged "_tj". saveId does nothing.
 */
package io.teldano.hq_core.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.tenjin.android.TenjinSDK;

import io.teldano.hq_core.Utils;
import io.teldano.hq_core.main.TelemetryManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class TenjinManager {
    /**
     * Delay in milliseconds for Timer.schedule, twice the Kochava wait.
     */
    private static final long maxWaitTime = 8000L;

    static void setupListener(Context context) {
        try {
            TenjinSDK.class.getSimpleName();
        } catch (Throwable th) {
            Utils.ld("Tenjin not installed");
            return;
        }

        // Logged as soon as the SDK class resolves, before the delayed read has run.
        Utils.ld("Tenjin referrer received");
        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        getReferrer(context);
                    } catch (Throwable th) {
                        Utils.handleException(th);
                    } finally {
                        // Cancelling after the single run ends this Timer's thread whether the
                        // read succeeded or threw.
                        timer.cancel();
                    }
                }
            }, maxWaitTime);
        } catch (Throwable th) {
            Utils.handleException(th);
            TelemetryManager.report("TJTracker", "Tenjin failed", th.toString());
        }
    }

    private static void getReferrer(Context context) throws Throwable {
        TenjinSDK instance = TenjinSDK.getInstance(context, "stub-key");
        // A null instance ends the read with nothing sent.
        if(instance == null) return;

        // Tenjin's params are private, so they are read via reflection
        for (Method method : instance.getClass().getDeclaredMethods()) {
            // Only the first method named getParams is used, because the return below stops the
            // loop. If no such method exists, nothing is sent.
            if ("getParams".equals(method.getName())) {
                method.setAccessible(true);
                // An unchecked cast; a non-Map result throws ClassCastException, which the timer
                // task catches.
                Map<String, Object> params = (Map<String, Object>) method.invoke(instance);

                SharedPreferences tenjinPreferences = context.getSharedPreferences("tenjinInstallPreferences", Context.MODE_PRIVATE);
                Map<String, ?> tenjinMap = tenjinPreferences.getAll();

                Object tenjinReferenceId = null;
                Object advertisingId = null;
                if (params != null) {
                    tenjinReferenceId = params.get("tenjin_reference_id");
                    advertisingId = params.get("advertising_id");
                }
                Object tenjinReferenceId2 = null;
                Object tenjinInstallReferrer = null;
                Object googleInstallReferrer = null;
                if (tenjinMap != null) {
                    tenjinReferenceId2 = tenjinMap.get("tenjinReferenceId");
                    tenjinInstallReferrer = tenjinMap.get("tenjinInstallReferrer");
                    googleInstallReferrer = tenjinMap.get("tenjinGoogleInstallReferrer");
                }

                // Both reference-id forms are kept under distinct keys. Example: params with only
                // advertising_id "abc" and preferences with tenjinReferenceId "r1" give
                // {advertising_id: abc, tenjinReferenceId: r1}.
                Map<String, Object> map = new HashMap<>();
                if (tenjinReferenceId != null)
                    map.put("tenjin_reference_id", tenjinReferenceId);
                if (advertisingId != null)
                    map.put("advertising_id", advertisingId);
                if (tenjinReferenceId2 != null)
                    map.put("tenjinReferenceId", tenjinReferenceId2);
                if (tenjinInstallReferrer != null)
                    map.put("tenjinInstallReferrer", tenjinInstallReferrer);
                if (googleInstallReferrer != null)
                    map.put("tenjinGoogleInstallReferrer", googleInstallReferrer);

                Utils.ld("Tenjin referrer received");
                // Called even when every source was null and the map is empty.
                Utils.parseReferrer(context, map, "_tj");
                return;
            }
        }
    }

    /**
     * An empty body; ReferrerManager.saveId still calls it, with no effect.
     */
    public static void saveId(Context context) {

    }
}
