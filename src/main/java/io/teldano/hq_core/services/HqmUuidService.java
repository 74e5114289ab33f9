/*
 * Bound service exposing the SDK's uuid to other components through the IHqmUuid binder; onBind
 * returns the same binder on every call.
 */
package io.teldano.hq_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.teldano.hq_core.HQSdk;
import io.teldano.hq_core.IHqmUuid;
import io.teldano.hq_core.Utils;

public class HqmUuidService extends Service {

    private final IHqmUuid.Stub binder = new IHqmUuid.Stub() {
        @Override
        public String getUuid() {
            String uuid = null;
            // Any failure in the lookup goes to Utils.handleException, and the caller gets null
            // instead of an exception.
            try {
                uuid = HQSdk.getUuid(getApplicationContext());
            } catch (Throwable e) {
                Utils.handleException(e);
            }
            return uuid;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
