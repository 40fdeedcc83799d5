/*
 * Declares a Binder IPC interface with one call, getToken, which returns a string. On the service
 * side, Stub receives transaction code 1, checks the interface token, calls the implementation and
 * writes a no-exception marker followed by the string. On the client side, asInterface hands back
 * the local object when the binder lives in the same process, or otherwise a Proxy that packs the
 * call into parcels. Default is a no-op implementation that returns null.
 */
package com.valrevia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetToken extends IInterface {

    abstract class Stub extends Binder implements GetToken {
        private static final java.lang.String DESCRIPTOR = "com.valrevia.aidl.GetToken";
        /**
         * The proxy sends this code and onTransact dispatches on it, so both sides must agree on
         * the value.
         */
        static final int TRANSACTION_getToken = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process queryLocalInterface returns the Stub itself, so calls skip
         * parceling; a null binder yields null rather than a Proxy.
         */
        public static GetToken asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof GetToken)
                return (GetToken) iInterface;
            return new Proxy(iBinder);
        }

        public static GetToken getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The fallback can be set only once: a null argument is refused with false, and a second
         * call throws.
         */
        public static boolean setDefaultImpl(GetToken impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                } else {
                    return false;
                }
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Interface-descriptor queries are answered with DESCRIPTOR; any other unknown code is
            // left to Binder's default handling.
            if (code != TRANSACTION_getToken) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Matches the writeInterfaceToken in Proxy.getToken; the no-exception marker must be
            // written before the string, because the proxy reads them in that order.
            data.enforceInterface(DESCRIPTOR);
            String token = getToken();
            reply.writeNoException();
            reply.writeString(token);
            return true;
        }

        private static class Proxy implements GetToken {
            public static GetToken sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public String getToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // When transact reports failure and a default implementation is registered,
                    // that implementation answers instead; otherwise the reply is read as usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getToken, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getToken();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool whether the call returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    java.lang.String getToken() throws RemoteException;

    class Default implements GetToken {
        public IBinder asBinder() {
            return null;
        }

        public java.lang.String getToken() throws RemoteException {
            return null;
        }
    }
}
