package io.teldano.hq_core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HQSdk {

    /**
     * The UUID kept in the SDK's preferences; the first call makes a random one and keeps it, so
     * every later call, and every app that asks through HqmUuidService, gets the same.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = Utils.getSP(context);
        if (sp == null) {
            Utils.handleError("getUuid: sp == null");
            return null;
        }
        String uuid = sp.getString(Props.HQM_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(Props.HQM_UUID, uuid).commit();
        }
        return uuid;
    }
}
