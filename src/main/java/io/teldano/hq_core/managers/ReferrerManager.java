/*
 * Entry point that fans out to per-provider managers. enableReferrerTracking starts six referrer
 * listeners in a fixed order. saveId records the advertising id, the Firebase app instance id and
 * each provider's id. The advertising and Firebase ids here are sent through HQSdk.logEvent, gated
 * by Utils.doIfDiffer.
 */
package io.teldano.hq_core.managers;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.teldano.hq_core.HQSdk;
import io.teldano.hq_core.Props;
import io.teldano.hq_core.Utils;
import io.teldano.hq_core.clients.AdvertisingIdClient;
import io.teldano.hq_core.main.TelemetryManager;

import java.util.HashMap;
import java.util.Map;

public class ReferrerManager {
    /**
     * A private constructor; the class is used only through its static methods.
     */
    private ReferrerManager() {
    }

    public static void saveAid(Context context) {
        try {
            // Any throw, including from the advertising id client, is caught below and reported
            // under "AIDTracker".
            final String aid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            Utils.ld("GAID id received");
            Utils.doIfDiffer(context, Props.HQM_AID, aid, () -> {
                Map<String, Object> map = new HashMap<>();
                map.put("aid", aid);
                HQSdk.logEvent(Props.HQM_AID, map);
            });
        } catch (Throwable th) {
            Utils.handleException(th);
            TelemetryManager.report("AIDTracker", "AID failed", th.toString());
        }
    }

    public static void saveFid(Context context) {
        try {
            // All three classes must resolve, or the method returns with only a debug log.
            FirebaseAnalytics.class.getSimpleName();
            OnSuccessListener.class.getSimpleName();
            Task.class.getSimpleName();
        } catch (Throwable th) {
            Utils.ld("FirebaseAnalytics not installed");
            return;
        }

        try {
            final FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
            instance.getAppInstanceId().addOnSuccessListener(fbid -> {
                // The send is gated by Utils.doIfDiffer under Props.FB_ID_SAVED, with the app
                // instance id as the compared value.
                Utils.doIfDiffer(context, Props.FB_ID_SAVED, fbid, () -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("fbaid", fbid);//firebase analytics instance id
                    try {
                        // Wrapped in its own try, so a failure drops only "fbiid" and the event is
                        // still sent with "fbaid".
                        map.put("fbiid", instance.getFirebaseInstanceId());//"standard firebase instance id"
                    } catch (Throwable th) {
                        Utils.handleException(th);
                    }
                    Utils.ld("Firebase id received");
                    HQSdk.logEvent(Props.FB_SWSDK_USER_ID, map);
                });
            });
        } catch (Throwable th) {
            Utils.handleException(th);
            TelemetryManager.report("FATracker", "FirebaseAnalytics failed", th.toString());
        }
    }


    /**
     * Calls run in order on the caller's thread. The Google, Kochava and Tenjin setups shown catch
     * their own errors, so a failure there does not stop the later calls.
     */
    public static void enableReferrerTracking(Context context) {
        AppsFlyerManager.setupAFReferrerReceiver(context);
        GoogleReferrerManager.setupListener(context);
        AdJustManager.setupListener(context);
        BranchManager.setupListener(context);
        TenjinManager.setupListener(context);
        KochavaManager.setupListener(context);
    }

    /**
     * Each id is saved independently. saveAid and saveFid catch their own failures before the
     * provider calls run.
     */
    public static void saveId(Context context) {
        saveAid(context);
        saveFid(context);
        AppsFlyerManager.saveId(context);
        AdJustManager.saveId(context);
        BranchManager.saveId(context);
        TenjinManager.saveId(context);
        KochavaManager.saveId(context);
    }

}
