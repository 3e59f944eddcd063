/*
 * Defines a binder interface with one call, sendDevices, that carries a single string across
 * processes. Stub decodes transaction code 1 into a call on the subclass's sendDevices. Proxy
 * encodes the string and sends it over its remote binder. asInterface returns the local object or
 * a Proxy. IBreenoIotBindManage.setBreenoSenderBinder passes an object of this type, which gives
 * the holder a channel for pushing device strings back.
 */
package com.heytap.smarthome.iot.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBreenoIotSender extends IInterface {
    void sendDevices(String devices) throws RemoteException;

    public static abstract class Stub extends Binder implements IBreenoIotSender {
        private static final String DESCRIPTOR = "com.heytap.smarthome.iot.aidl.IBreenoIotSender";
        public static final int TRANSACTION_sendDevices = 1;

        public Stub() {
            attachInterface(this, "com.heytap.smarthome.iot.aidl.IBreenoIotSender");
        }

        public static IBreenoIotSender asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The local object is returned only when it really implements this interface.
            // Otherwise the binder is wrapped in a Proxy.
            IInterface localInterface = binder.queryLocalInterface("com.heytap.smarthome.iot.aidl.IBreenoIotSender");
            if (localInterface == null || !(localInterface instanceof IBreenoIotSender)) {
                return new Proxy(binder);
            }
            return (IBreenoIotSender) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // An unknown code goes to Binder's default handler. The descriptor query replies with
            // the descriptor string and reads no arguments.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.smarthome.iot.aidl.IBreenoIotSender");
                return true;
            }
            // A mismatched interface token makes enforceInterface throw before the string is read.
            data.enforceInterface("com.heytap.smarthome.iot.aidl.IBreenoIotSender");
            sendDevices(data.readString());
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IBreenoIotSender {
            /**
             * mRemote is set once in the constructor and is what asBinder returns, so passing a
             * Proxy onward forwards the original remote binder.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.smarthome.iot.aidl.IBreenoIotSender";
            }

            @Override // com.heytap.smarthome.iot.aidl.IBreenoIotSender
            public void sendDevices(String devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.smarthome.iot.aidl.IBreenoIotSender");
                    // A null devices string is written as a null marker and comes back as null
                    // from readString.
                    data.writeString(devices);
                    // transact blocks until the remote onTransact finishes. readException then
                    // raises any exception it reported.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
