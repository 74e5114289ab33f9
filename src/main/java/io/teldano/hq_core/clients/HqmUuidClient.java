/*
 * Looks for a UUID published by another installed app that exposes the Props.UUID_SERVICE action.
 * getUuid asks the package manager for every matching service and skips the calling app's own
 * package. It binds to each remaining service in turn with a fresh HqmUuidSharerConnection, and
 * HqmUuidSharerInterface makes one transaction on the returned binder. The first non-empty answer
 * ends the search, and each binding is released before the next one is tried. Waiting on the
 * connection callback means it cannot be called from the main thread.
 */
package io.teldano.hq_core.clients;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import io.teldano.hq_core.IHqmUuid;
import io.teldano.hq_core.Props;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class HqmUuidClient {

    public static String getUuid(Context context) throws Throwable {
        String storedUuid = null;

        // The binder arrives through onServiceConnected on the main thread, so blocking that
        // thread here would deadlock.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        Intent intent = new Intent(Props.UUID_SERVICE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        String packageName = context.getPackageName();
        // simple cases when no services are currently enabled or no services beside this one
        if ((services.isEmpty()) || ((services.size() == 1) && packageName.equals(services.get(0).serviceInfo.packageName))) {
            return null;
        }

        // Services are tried in the order queryIntentServices returned them; with A answering
        // empty and B answering "x", the result is "x" and any later services are never contacted.
        for (ResolveInfo service : services) {
            //skip this one
            String servicePackageName = service.serviceInfo.packageName;
            if (packageName.equals(servicePackageName)) {
                continue;
            }

            // a connection hands out its binder only once, so each service gets its own
            HqmUuidSharerConnection connection = new HqmUuidSharerConnection();
            // Setting the package pins the bind to the app visited in this iteration, not to
            // whichever app resolves the action.
            Intent serviceIntent = new Intent(Props.UUID_SERVICE)
                    .setPackage(servicePackageName);
            try {
                //skip non-existent or unavailable services
                if (context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                    HqmUuidSharerInterface hqmUuid = new HqmUuidSharerInterface(connection.getBinder());
                    String uuid = hqmUuid.getUuid();
                    // Null and empty both count as no UUID, so the loop moves on to the next
                    // service.
                    if (uuid != null && !uuid.isEmpty()) {

                        storedUuid = uuid;

                        break;
                    }
                }
            }  finally {
                // This finally block runs before the break leaves the loop, so the service that
                // supplied the UUID is unbound too.
                context.unbindService(connection);
            }
        }
        // Null when every other service failed to bind or answered null or empty.
        return storedUuid;
    }

    private final static class HqmUuidSharerConnection implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        boolean retrieved = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // One binder per connection; a second call throws IllegalStateException.
            if (retrieved) throw new IllegalStateException();
            retrieved = true;
            return this.queue.take();
        }
    }


    private final static class HqmUuidSharerInterface implements IInterface {
        private IBinder binder;

        HqmUuidSharerInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        String getUuid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result = null;
            try {
                // The interface token is IHqmUuid's canonical class name, so it changes if that
                // class is renamed or moved. The request carries only the token, and the reply is
                // an exception header followed by one string.
                data.writeInterfaceToken(IHqmUuid.class.getCanonicalName());
                binder.transact(1, data, reply, 0);
                reply.readException();
                result = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }
}
