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
         * Code 1 must match in both Stub.onTransact and Proxy.getToken.
         */
        static final int TRANSACTION_getToken = 1;

        public Stub() {
            this.attachInterface(this, "com.valrevia.aidl.GetToken");
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process. Otherwise it wraps the binder in a Proxy.
         */
        public static GetToken asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface("com.valrevia.aidl.GetToken");
            if (iInterface != null && iInterface instanceof GetToken)
                return (GetToken) iInterface;
            return new Proxy(iBinder);
        }

        public static GetToken getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept. Null returns false, and any call after
         * one is set throws, even with null.
         */
        public static boolean setDefaultImpl(GetToken getToken) {
            if (Proxy.sDefaultImpl == null) {
                if (getToken != null) {
                    Proxy.sDefaultImpl = getToken;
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

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // This code gets the descriptor string written back; every other unknown code goes
                // to Binder's default handling.
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString("com.valrevia.aidl.GetToken");
                return true;
            }
            // Rejects a call whose interface token differs from the descriptor the Proxy writes.
            parcel.enforceInterface("com.valrevia.aidl.GetToken");
            String token = getToken();
            parcel2.writeNoException();
            parcel2.writeString(token);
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
                return "com.valrevia.aidl.GetToken";
            }

            public String getToken() throws RemoteException {
                String s;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.valrevia.aidl.GetToken");
                    // Falls back to the default implementation only when the transaction is not
                    // handled and one has been set. Otherwise a remote exception is rethrown
                    // before the string is read.
                    if (!this.mRemote.transact(1, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        s = Stub.getDefaultImpl().getToken();
                        return s;
                    }
                    parcel2.readException();
                    s = parcel2.readString();
                    return s;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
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
