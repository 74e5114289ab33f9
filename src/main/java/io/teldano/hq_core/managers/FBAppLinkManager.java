/*
 * Reports Facebook app link data for an activity as one event. The link target, ref, promotion
 * code and the String values from several link bundles go into a map, with a different key prefix
 * for each source. log starts two paths: a deferred-link fetch whose callback fires later, and an
 * immediate read of the launching intent. Both paths end in sendToSilo. It sends only when the map
 * holds a non-empty value, gates the send under "fb_al" with the target URL, and stamps the time
 * just before logging.
 */
package io.teldano.hq_core.managers;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;

import io.teldano.hq_core.Props;
import io.teldano.hq_core.Utils;
import io.teldano.hq_core.main.DB;
import io.teldano.hq_core.main.HQApi;
import io.teldano.hq_core.main.TelemetryManager;

import java.util.HashMap;
import java.util.Map;

public class FBAppLinkManager {
    public static void log(Activity activity) {
        if (activity == null) return;

        // Touching the class throws when the Facebook SDK is missing from the classpath, so the
        // method returns early instead of failing later.
        try {
            AppLinkData.class.getSimpleName();
        } catch (Throwable t) {
            Utils.ld("AppLinks not installed");
            return;
        }

        Utils.ld("Starting AppLinks tracker...");

        // asyncLog only registers a callback, so syncLog usually runs before any deferred data
        // arrives. A throw from that registration skips syncLog entirely.
        try {
            asyncLog(activity);
            syncLog(activity);
        } catch (Throwable th) {
            Utils.handleException(th);
        }
    }

    private static void syncLog(Activity activity) {
        Map<String, Object> map = new HashMap<>();
        try {
            Uri targetUri = AppLinks.getTargetUrl(activity.getIntent());
            Bundle linkData = AppLinks.getAppLinkData(activity.getIntent());
            Bundle extras = AppLinks.getAppLinkExtras(activity.getIntent());

            // Stays empty when the intent carries no target, and the empty string is then the
            // value handed to the "fb_al" gate.
            String targetUrl = "";
            if (targetUri != null && !targetUri.toString().isEmpty()) {
                targetUrl = targetUri.toString();
                map.put("target_url", targetUrl);
            }

            // Each extraction has its own try, so a bad bundle loses only its own keys while the
            // rest of the map is still sent.
            try {
                extract(map, "ld_", linkData);
            } catch (Throwable th) {
                Utils.handleError("[FBAL] linkData extraction failed: " + th.getMessage());
                TelemetryManager.report("FBAL", "ld exception", th.toString());
            }

            try {
                extract(map, "extra_", extras);
            } catch (Throwable th) {
                Utils.handleError("[FBAL] extras extraction failed: " + th.getMessage());
                TelemetryManager.report("FBAL", "extra exception", th.toString());
            }

            sendToSilo(activity, map, targetUrl);
        } catch (Throwable th) {
            Utils.handleError("[FBAL] Failed: " + th.getMessage());
            TelemetryManager.report("FBAL", "syncLog exception" ,th.toString());
        }
    }

    private static void asyncLog(Activity activity) {
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // A null result means there is no deferred link, and nothing is logged.
                if (appLinkData == null)
                    return;

                Map<String, Object> map = new HashMap<>();
                try {
                    Bundle arguments = appLinkData.getArgumentBundle();
                    Bundle refData = appLinkData.getRefererData();
                    String ref = appLinkData.getRef();
                    String promotionCode = appLinkData.getPromotionCode();
                    Uri targetUri = appLinkData.getTargetUri();

                    String targetUrl = "";
                    if (targetUri != null && !targetUri.toString().isEmpty()) {
                        targetUrl = targetUri.toString();
                        map.put("target_url", targetUrl);
                    }
                    if (ref != null && !ref.isEmpty())
                        map.put("ref", ref);
                    if (promotionCode != null && !promotionCode.isEmpty())
                        map.put("promotionCode", promotionCode);

                    try {
                        extract(map, "arg_", arguments);
                    } catch (Throwable th) {
                        Utils.handleError("[FBAL] arg extraction failed: " + th.getMessage());
                        TelemetryManager.report("FBAL", "arg exception", th.toString());
                    }

                    try {
                        extract(map, "ref_data_", refData);
                    } catch (Throwable th) {
                        Utils.handleError("[FBAL] ref_data extraction failed: " + th.getMessage());
                        TelemetryManager.report("FBAL", "ref_data exception", th.toString());
                    }

                    sendToSilo(activity, map, targetUrl);
                } catch (Throwable t) {
                    Utils.handleError("[FBAL] Failed: " + t.getMessage());
                    TelemetryManager.report("FBAL", "asyncLog exception", t.toString());
                }
            }
        });
    }

    /**
     * Every map value is cast to String in the check below. This holds because extract and the
     * target, ref and promotion code puts store only strings. Example: a map of only {"ld_x": ""}
     * finds no value and sends nothing, while {"ref": "abc"} passes.
     */
    private static void sendToSilo(Activity activity, Map<String, Object> map, String targetUrl) {
        boolean hasValue = false;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() != null && !((String)entry.getValue()).isEmpty()) {
                hasValue = true;
                break;
            }
        }

        if (hasValue) {
            // The send is gated by Utils.doIfDiffer under the key "fb_al", with the target URL as
            // the compared value.
            Utils.doIfDiffer(activity, "fb_al", targetUrl, () -> {
                DB.getInstance(activity.getApplicationContext());
                // The Long "utc" is added only after the String-cast check has finished, so that
                // cast never sees it.
                map.put("utc", System.currentTimeMillis());

                HQApi.logEvent(Props.FB_APP_LINK, map);
            });
        }
    }

    /**
     * A null bundle adds nothing, and values that are not Strings (numbers, nested bundles) are
     * skipped. The prefix keeps sources apart: a key "campaign" becomes "ld_campaign" from link
     * data and "extra_campaign" from extras.
     */
    private static void extract(Map<String, Object> map, String prefix, Bundle outData) {
        if (outData != null) {
            for (String key : outData.keySet()) {
                Object value = outData.get(key);
                if (value instanceof String) {
                    map.put(prefix + key, value);
                }
            }
        }
    }
}
