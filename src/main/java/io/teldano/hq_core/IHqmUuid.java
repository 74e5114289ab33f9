/*
 * Defines a cross-process call that returns a UUID string, using Android's Binder Stub/Proxy
 * pattern. A service subclasses Stub and implements getUuid, and Stub.onTransact unpacks incoming
 * calls and writes the result into the reply parcel. Clients call Stub.asInterface. In the same
 * process this returns the service object directly. Otherwise it wraps the binder in a Proxy,
 * which packs each call into parcels and sends it. A process-wide default implementation, set
 * once, answers when the remote side does not handle the transaction.
 */
package io.teldano.hq_core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHqmUuid extends IInterface {
    public String getUuid() throws RemoteException;

    abstract class Stub extends Binder implements IHqmUuid {
        private static final String DESCRIPTOR = "io.teldano.hq_core.IHqmUuid";

        static final int TRANSACTION_getUuid = 1;


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object whose descriptor matches is returned without
         * marshalling. Any other binder is wrapped in a new Proxy.
         */
        public static IHqmUuid asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iinterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iinterface != null) && (iinterface instanceof IHqmUuid)) return (IHqmUuid) iinterface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so callers can check which interface this
                // binder speaks.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getUuid:
                    // Rejects the call unless the parcel starts with the token that Proxy writes
                    // via writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUuid();

                    // The no-exception marker must come before the string, because Proxy reads
                    // readException first and then readString.
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHqmUuid {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getUuid() throws android.os.RemoteException {
                Parcel __data = Parcel.obtain();
                Parcel __reply = Parcel.obtain();
                try {
                    __data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; only
                    // then is the default implementation asked, if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUuid, __data, __reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUuid();
                    }
                    __reply.readException();
                    return __reply.readString();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    __reply.recycle();
                    __data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * A static field, so one default serves every Proxy in the process.
             */
            public static IHqmUuid sDefaultImpl;

        }

        /**
         * Only the first non-null implementation is kept; later calls, and any call with null,
         * return false and change nothing.
         */
        public static boolean setDefaultImpl(IHqmUuid impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IHqmUuid getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    /**
     * A no-op implementation whose getUuid and asBinder both return null.
     */
    class Default implements IHqmUuid {

        @Override
        public String getUuid() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
