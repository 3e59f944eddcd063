/*
 * Declares a binder interface with four calls: fetch a bitmap for a source string, hand over an
 * IBreenoIotSender binder, pass a device string to ignore, and signal that a half-screen alert
 * finished. Stub receives transactions and routes each code to the abstract method a subclass
 * implements. Proxy writes the interface token and the arguments into a Parcel, sends the matching
 * code over the remote binder and waits for the reply. The two binder-typed arguments give the
 * receiving side objects it can call back into the caller's process. getBitmap returns nothing and
 * carries an IBitmapCallback for that purpose.
 */
package com.heytap.smarthome.iot.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBreenoIotBindManage extends IInterface {
    void alertHalfScreenFinish() throws RemoteException;

    void getBitmap(String source, IBitmapCallback callback) throws RemoteException;

    void ignoreDevices(String devices) throws RemoteException;

    void setBreenoSenderBinder(IBreenoIotSender sender) throws RemoteException;

    public static abstract class Stub extends Binder implements IBreenoIotBindManage {
        private static final String DESCRIPTOR = "com.heytap.smarthome.iot.aidl.IBreenoIotBindManage";
        /**
         * The transaction codes are part of the wire contract. Proxy and onTransact must agree on
         * every value, and changing one breaks any peer that still uses the other numbering.
         */
        public static final int TRANSACTION_alertHalfScreenFinish = 4;
        public static final int TRANSACTION_getBitmap = 1;
        public static final int TRANSACTION_ignoreDevices = 3;
        public static final int TRANSACTION_setBreenoSenderBinder = 2;

        public Stub() {
            attachInterface(this, "com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
        }

        public static IBreenoIotBindManage asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A same-process binder yields its local object here. Otherwise the binder is wrapped
            // in a Proxy that marshals every call.
            IInterface localInterface = binder.queryLocalInterface("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
            if (localInterface == null || !(localInterface instanceof IBreenoIotBindManage)) {
                return new Proxy(binder);
            }
            return (IBreenoIotBindManage) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The nested checks map codes 1 to 4 onto getBitmap, setBreenoSenderBinder,
            // ignoreDevices and alertHalfScreenFinish. Each handled call writes a no-exception
            // header, so the proxy's readException returns normally.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                            return true;
                        }
                        data.enforceInterface("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                        alertHalfScreenFinish();
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                    ignoreDevices(data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                // The strong binder read here becomes an IBreenoIotSender again. A null binder
                // gives null, a same-process binder gives the local object, and any other binder
                // gives a Proxy.
                setBreenoSenderBinder(IBreenoIotSender.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
            // Arguments are read in the order the proxy wrote them, string first and then binder.
            // Reading them in another order would misread the parcel.
            getBitmap(data.readString(), IBitmapCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IBreenoIotBindManage {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // com.heytap.smarthome.iot.aidl.IBreenoIotBindManage
            public void alertHalfScreenFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                    // No arguments follow the token. Flag 0 makes this a two-way call that blocks
                    // until the remote replies.
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.heytap.smarthome.iot.aidl.IBreenoIotBindManage
            public void getBitmap(String source, IBitmapCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                    data.writeString(source);
                    // A null callback is sent as a null binder, which the receiving asInterface
                    // turns back into null.
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    // With source "a" and a callback, the parcel holds the token, then "a", then
                    // the callback's binder, and goes out as code 1.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.heytap.smarthome.iot.aidl.IBreenoIotBindManage
            public void ignoreDevices(String devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                    data.writeString(devices);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.heytap.smarthome.iot.aidl.IBreenoIotBindManage
            public void setBreenoSenderBinder(IBreenoIotSender sender) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBreenoIotBindManage");
                    // The sender's own binder crosses the process boundary, so the receiver can
                    // later call sendDevices back into this process through it.
                    data.writeStrongBinder(sender != null ? sender.asBinder() : null);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.smarthome.iot.aidl.IBreenoIotBindManage";
            }
        }
    }
}
