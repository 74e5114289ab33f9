/*
 * Checks that the referrer client binds the store's referrer service by its bind action and
 * package, then sends its own package name in a Bundle. It should return the install_referrer
 * string from the reply and unbind afterwards.
 */
package io.teldano.hq_core.clients;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleReferrerClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheInstallReferrerOverThePlayStoresBinder() throws Throwable {
        // The test's own binder in place of the Play Store's referrer service, a device service.
        Binder playStore = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the request in the order the client writes it: the interface token, a
                // non-null marker int, then the request Bundle that carries package_name.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                data.readInt();
                Bundle request = Bundle.CREATOR.createFromParcel(data);
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=play&for=" + request.getString("package_name"));
                // Writes the reply in the shape an AIDL proxy reads back: no exception, a non-null
                // marker, then the Bundle; any transaction code other than 1 is reported as not
                // handled.
                reply.writeNoException();
                reply.writeInt(1);
                answer.writeToParcel(reply, 0);
                return code == 1;
            }
        };
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "ReferrerService"), playStore);

        // getReferrer blocks until the bind callback arrives, so it runs on another thread while
        // OffMainThread drives the main looper; the result shows the request carried this app's
        // package name.
        assertEquals("utm_source=play&for=com.selrizo.crush",
                OffMainThread.call(() -> GoogleReferrerClient.getReferrer(app)));
        // One released connection shows that the client unbound the service after reading from it.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
