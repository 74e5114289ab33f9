/*
 * Reads the install referrer string for the calling app by binding to the Play Store referrer
 * service and making one raw Binder transaction on it. getReferrer binds with a
 * GoogleReferrerConnection and blocks on it until onServiceConnected hands over the IBinder. It
 * then wraps that binder in GoogleReferrerInterface, which writes the request Bundle and reads the
 * reply Bundle, and unbinds in a finally block. Because it waits on the connection callback, it
 * must run off the main thread.
 */
package io.teldano.hq_core.clients;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

public final class GoogleReferrerClient {

    public static String getReferrer(Context context) throws Throwable {
        String referrerString = null;

        // getBinder blocks until onServiceConnected runs, and that callback is delivered on the
        // main thread, so waiting here would never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        GoogleReferrerConnection connection = new GoogleReferrerConnection();
        Intent intent = new Intent(
                "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setPackage("com.android.vending");
        try {
            // If binding fails, the result stays null; if binding succeeds but the service never
            // connects, getBinder waits with no timeout.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                GoogleReferrerInterface service = new GoogleReferrerInterface(connection.getBinder());
                referrerString = service.getReferrer(context.getPackageName());
            }
        }  finally {
            // The unbind runs even when bindService returned false or the transaction threw, so
            // the binding is never left open.
            context.unbindService(connection);
        }
        return referrerString;
    }

    private final static class GoogleReferrerConnection implements ServiceConnection {
        /**
         * A capacity-one queue passes the binder from the callback thread to the waiting caller.
         */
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

        /**
         * Single use: a second call throws IllegalStateException instead of waiting on the queue
         * again.
         */
        IBinder getBinder() throws InterruptedException {
            if (retrieved) throw new IllegalStateException();
            retrieved = true;
            return this.queue.take();
        }
    }


    private final static class GoogleReferrerInterface implements IInterface {
        private IBinder binder;

        GoogleReferrerInterface(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        String getReferrer(String pPackageName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            Bundle retData = null;

            Bundle request = new Bundle();
            request.putString("package_name", pPackageName);
            // The request is written as interface token, then an int, then the Bundle holding
            // package_name; the reply below is read in the matching order of exception header,
            // int, then Bundle.
            data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            data.writeInt(1);
            request.writeToParcel(data, 0);

            try {
                binder.transact(1, data, reply, 0);
                // readException rethrows a failure reported by the remote side before any payload
                // is read.
                reply.readException();
                reply.readInt();
                retData = Bundle.CREATOR.createFromParcel(reply);
            } finally {
                reply.recycle();
                data.recycle();
            }

            // Returns null when no Bundle came back, otherwise the install_referrer entry, which
            // is itself null if the key is absent.
            return retData != null ? retData.getString("install_referrer") : null;
        }
    }
}
