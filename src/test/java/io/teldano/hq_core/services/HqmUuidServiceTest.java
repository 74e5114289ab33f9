/*
 * Resolves the service that the manifest exports for the GET_UUID action and binds it. It checks
 * that the binder hands out a well-formed UUID that stays the same between calls. The check runs
 * both locally and through the AIDL proxy that another process would get.
 */
package io.teldano.hq_core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import io.teldano.hq_core.IHqmUuid;
import io.teldano.hq_core.Props;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HqmUuidServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Binds the service that the manifest registers for GET_UUID, as another app's bind reaches it. */
    @SuppressWarnings("unchecked")
    private IBinder bind() throws Exception {
        Intent intent = new Intent(Props.UUID_SERVICE).setPackage(app.getPackageName());
        // Resolving through the package manager tests the manifest entry itself: the action
        // filter, the exported flag and the class name.
        ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        assertTrue(info.exported);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
        // Builds the service from the resolved class name and binds it with the same intent, as a
        // bind from another app would.
        return Robolectric.buildService(type, intent).create().get().onBind(intent);
    }

    @Test
    public void boundServiceGivesThisAppsUuid() throws Exception {
        IHqmUuid service = IHqmUuid.Stub.asInterface(bind());
        String uuid = service.getUuid();

        // Going through UUID.fromString and back shows that the value is in canonical UUID form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, service.getUuid());
    }

    @Test
    public void remoteCallsGoThroughTheProxy() throws Exception {
        IBinder local = bind();
        // Not local: asInterface wraps it in a Proxy, whose transaction reaches the Stub.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Passing each transaction on to the real binder makes the pair behave like a call
                // across processes, so both the Proxy's parcel writing and the Stub's onTransact
                // run.
                return local.transact(code, data, reply, flags);
            }
        };
        IHqmUuid proxy = IHqmUuid.Stub.asInterface(remote);

        assertEquals(IHqmUuid.Stub.asInterface(local).getUuid(), proxy.getUuid());
        // asBinder returns the wrapper binder, which shows that asInterface built a Proxy rather
        // than returning the local Stub.
        assertEquals(remote, proxy.asBinder());
    }
}
