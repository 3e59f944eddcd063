/*
 * Defines a one-method binder callback that carries a single Bitmap, possibly null, across
 * processes. Stub is the receiving side: it unpacks incoming transactions and calls the subclass's
 * getBitmapSuccess. Proxy is the calling side: it packs the bitmap into a Parcel and sends it to a
 * remote binder as transaction code 1. asInterface chooses between the local object and a Proxy,
 * so callers hold one IBitmapCallback reference wherever the object lives.
 */
package com.heytap.smarthome.iot.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBitmapCallback extends IInterface {
    void getBitmapSuccess(Bitmap bitmap) throws RemoteException;

    public static abstract class Stub extends Binder implements IBitmapCallback {
        private static final String DESCRIPTOR = "com.heytap.smarthome.iot.aidl.IBitmapCallback";
        /**
         * Both sides must use the same code, 1: Proxy.getBitmapSuccess sends it and onTransact
         * dispatches on it.
         */
        public static final int TRANSACTION_getBitmapSuccess = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself. asInterface relies on that to skip the proxy when caller and callee share a
            // process.
            attachInterface(this, "com.heytap.smarthome.iot.aidl.IBitmapCallback");
        }

        public static IBitmapCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process returns its attached local object here. A remote binder
            // returns null and is wrapped in a Proxy.
            IInterface localInterface = binder.queryLocalInterface("com.heytap.smarthome.iot.aidl.IBitmapCallback");
            if (localInterface == null || !(localInterface instanceof IBitmapCallback)) {
                return new Proxy(binder);
            }
            return (IBitmapCallback) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1 and the descriptor query fall through to Binder's default
            // handling. The query is answered with the descriptor string alone.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.smarthome.iot.aidl.IBitmapCallback");
                return true;
            }
            // enforceInterface checks the token written by writeInterfaceToken before any argument
            // is read.
            data.enforceInterface("com.heytap.smarthome.iot.aidl.IBitmapCallback");
            // The leading int is the flag the proxy writes: 0 means a null bitmap, anything else
            // means bitmap data follows.
            getBitmapSuccess(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IBitmapCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // com.heytap.smarthome.iot.aidl.IBitmapCallback
            public void getBitmapSuccess(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBitmapCallback");
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(1, data, reply, 0);
                    // readException rethrows on this side any exception the remote reported in
                    // place of writeNoException.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are recycled in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.smarthome.iot.aidl.IBitmapCallback";
            }
        }
    }
}
