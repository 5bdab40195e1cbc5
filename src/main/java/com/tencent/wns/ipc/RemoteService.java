/*
 * Declares the calls the app makes on the WNS service: ping, client info, commands answered
 * through a callback, account login and logout, extra settings and push acks. Each call can throw
 * RemoteException, as binder calls do. Stub is the base the service extends: it registers itself
 * under DESCRIPTOR and acts as its own binder, and asInterface finds it again through
 * queryLocalInterface.
 */
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The WNS service's binder interface, in the AIDL layout. The service here runs in the app's
 * process, so asInterface hands back the service's own object.
 */
public interface RemoteService extends IInterface {

    String DESCRIPTOR = "com.tencent.wns.ipc.RemoteService";

    abstract class Stub extends Binder implements RemoteService {
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object; without it asInterface gives null.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder or one that is not a RemoteService of this process. */
        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteService ? (RemoteService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // A local Stub is its own binder, so no proxy stands between caller and service.
            return this;
        }
    }

    boolean ping() throws RemoteException;

    int setClientInfo(Bundle data) throws RemoteException;

    /** Runs command commandCode on the request bundle; the answer goes to callback. */
    void invoke(int commandCode, Bundle request, IRemoteCallback callback) throws RemoteException;

    Map<Long, String> fetchConnectionMap() throws RemoteException;

    void setExtraInfos(String key, Bundle values) throws RemoteException;

    void setExtraParams(String key, String value) throws RemoteException;

    void setExtraValue(String group, String key, String value) throws RemoteException;

    boolean verifyAccount(long uin, String a2) throws RemoteException;

    boolean loginAccount(long uin, String a2) throws RemoteException;

    boolean refreshAccount(long uin, String a2) throws RemoteException;

    boolean logoutAccount(long uin, String a2) throws RemoteException;

    void ackPush(long wnsNotifyId, long uin) throws RemoteException;
}
