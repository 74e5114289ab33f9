package io.teldano.hq_core.main;

import io.teldano.hq_core.BuildConfig;
import io.teldano.hq_core.Utils;
import io.teldano.hq_core.models.SWEvent;

import java.util.Map;

public class HQApi {
    public static boolean isDebug = BuildConfig.DEBUG;

    /**
     * Puts the event into the silo of the database that DB.getInstance opened, on the SDK's pool.
     * With none open the event is dropped.
     */
    public static void logEvent(String name, String data) {
        final DB.AppDatabase db = DB.instance;
        if (db == null) {
            Utils.handleError(String.format("logEvent: no database, %s dropped", name));
            return;
        }
        Utils.bg(() -> {
            try {
                db.siloDao().put(new SWEvent(name, data));
            } catch (Throwable th) {
                Utils.handleException(th);
            }
        });
    }

    public static void logEvent(String name, Map<String, Object> data) {
        logEvent(name, Utils.gson.toJson(data));
    }
}
