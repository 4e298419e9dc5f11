/*
 * Stub ties this interface to a Binder through a descriptor. asInterface hands back the local
 * object the Stub registered, cast, so it works only in the process that created the Stub.
 */
package com.welsara.engine.platsign;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What LoginService serves to the screens that bind it (same process).
 */
public interface ILoginService extends IInterface {
    String getToken() throws RemoteException;

    void reLogin() throws RemoteException;

    abstract class Stub extends Binder implements ILoginService {
        private static final String DESCRIPTOR = "com.welsara.engine.platsign.ILoginService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoginService asInterface(IBinder obj) {
            // A null binder gives null. A binder from another process gives null too, since
            // queryLocalInterface finds no local object and no proxy is built.
            return obj == null ? null : (ILoginService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
