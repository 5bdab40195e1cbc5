/*
 * Hand-written Binder interface that carries one call, onCallback with an optional Bundle, across
 * processes. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in a Proxy. The proxy writes the interface token, a presence flag and the
 * bundle into a parcel and sends transaction 1; the Stub's onTransact reads them back in the same
 * order and calls the local onCallback. Both sides must agree on the descriptor string and the
 * transaction code.
 */
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface {
    abstract class Stub extends Binder implements IRemoteCallback {
        private static class Proxy implements IRemoteCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCallback(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.tencent.wns.ipc.IRemoteCallback");
                    if (bundle != null) {
                        // 1 marks that a bundle follows; onTransact reads this int before deciding
                        // whether to unparcel one.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes a blocking two-way call; readException rethrows any exception
                    // the remote side wrote into the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();

                } finally {
                    // Both parcels go back to the pool whether or not transact threw.
                    reply.recycle();
                    data.recycle();
                }

            }

        }

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it within
            // the same process.
            attachInterface(this, "com.tencent.wns.ipc.IRemoteCallback");
        }

        /**
         * Cast an IBinder object into an IRemoteCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.tencent.wns.ipc.IRemoteCallback");
            // A binder from the same process is used directly, with no parceling.
            if (iin != null && iin instanceof IRemoteCallback) {
                return (IRemoteCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the system's query for the interface descriptor.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.tencent.wns.ipc.IRemoteCallback");
                return true;
            case 1:
                // Rejects a parcel whose interface token does not match the descriptor.
                data.enforceInterface("com.tencent.wns.ipc.IRemoteCallback");
                Bundle arg;
                if (data.readInt() != 0) {
                    arg = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arg = null;
                }
                this.onCallback(arg);
                reply.writeNoException();
                return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void onCallback(Bundle bundle) throws RemoteException;
}
