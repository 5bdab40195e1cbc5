/*
 * Defines a one-method Binder interface that lets another component send a chosen complaint
 * category back to the requester, with an optional ResultReceiver for the answer. Stub is the
 * receiving side: it decodes incoming transactions and calls the subclass's sendRequest. Proxy is
 * the sending side and encodes the same call into a Parcel for a remote Binder. asInterface picks
 * between the two, so callers in the same process skip marshalling.
 */
package com.tencent.kapu.complain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * 发起举报请求
 */
public interface IComplainRequest extends IInterface {

    void sendRequest(int categoryId, String categoryName, ResultReceiver callback) throws RemoteException;

    abstract class Stub extends Binder implements IComplainRequest {

        /**
         * The descriptor is written as the interface token by Proxy and checked by onTransact, so
         * both sides must agree on it exactly.
         */
        private static final java.lang.String DESCRIPTOR = "com.tencent.kapu.complain.IComplainRequest";
        static final int TRANSACTION_sendRequest = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface on this
            // Binder returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IComplainRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryed = binder.queryLocalInterface(DESCRIPTOR);
            // A local object is used as it is; any other Binder, such as one from another process,
            // is wrapped in a Proxy.
            if (queryed != null && queryed instanceof IComplainRequest) {
                return (IComplainRequest) queryed;
            } else {
                return new Proxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    // Rejects a Parcel whose interface token does not match the descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int categoryId;
                    categoryId = data.readInt();
                    java.lang.String categoryName;
                    categoryName = data.readString();
                    ResultReceiver callback;
                    // A leading int flags whether a ResultReceiver follows: nonzero means present
                    // and zero means null, matching how Proxy writes it.
                    if ((0 != data.readInt())) {
                        callback = ResultReceiver.CREATOR.createFromParcel(data);
                    } else {
                        callback = null;
                    }
                    this.sendRequest(categoryId, categoryName, callback);
                    // Tells the caller the call completed without an exception, which Proxy checks
                    // with readException.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown transaction codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IComplainRequest {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendRequest(int categoryId, String categoryName, ResultReceiver callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order (token, categoryId, categoryName, presence flag, receiver)
                    // must match the read order in onTransact exactly.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(categoryId);
                    data.writeString(categoryName);
                    if (callback != null) {
                        data.writeInt(1);
                        callback.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call that blocks until the remote side has
                    // written its reply.
                    remote.transact(Stub.TRANSACTION_sendRequest, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both pooled Parcels are recycled in finally, so they go back to the pool
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}
