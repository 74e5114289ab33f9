package com.selrizo.QtCrusher;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.selrizo.crosspromo.CrossPromoBridge;
import com.selrizo.crosspromo.CrossPromoContract;

import io.teldano.hq_core.IHqmUuid;
import io.teldano.hq_core.Props;
import io.teldano.hq_core.services.HqmUuidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, from the manifest, prints its start-up trace, then does the
 * host's part: the Qt side writes a level, and the other game reads it back and asks for the UUID.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (!log.tag.equals("OverlayConfig") && !log.tag.equals("PackageParser")) {
                System.out.println("  " + log.tag + ": " + log.msg);
            }
        }

        // The Qt side writes a level through the bridge.
        CrossPromoBridge.writeProgress(app, 12, "store");

        // The other game reads this app's progress through its provider.
        try (Cursor cursor = app.getContentResolver().query(
                CrossPromoContract.progressUri(CrossPromoContract.AUTHORITY_CRUSH), null, null, null, null)) {
            cursor.moveToFirst();
            System.out.println("progress read through the provider: " + cursor.getString(0));
        }

        // The other game binds the UUID service.
        Intent intent = new Intent(Props.UUID_SERVICE).setPackage(app.getPackageName());
        IHqmUuid uuid = IHqmUuid.Stub.asInterface(
                Robolectric.buildService(HqmUuidService.class, intent).create().get().onBind(intent));
        System.out.println("UUID from the service: " + uuid.getUuid());
    }
}
