/*
 * The same pattern as ILoginService. The Stub registers itself under its descriptor, and
 * asInterface returns that local object cast to this interface, so callers must be in the
 * service's process.
 */
package com.welsara.engine.platsign;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What PlatformService serves to the screens that bind it (same process).
 */
public interface IPlatformService extends IInterface {
    boolean getFullScreen() throws RemoteException;

    String getCertification() throws RemoteException;

    String getCustomIsbn() throws RemoteException;

    String getFlashID() throws RemoteException;

    String getSeries() throws RemoteException;

    abstract class Stub extends Binder implements IPlatformService {
        /**
         * attachInterface and queryLocalInterface must use this same string, or asInterface
         * returns null.
         */
        private static final String DESCRIPTOR = "com.welsara.engine.platsign.IPlatformService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlatformService asInterface(IBinder obj) {
            // Null for a null binder, and also for a binder from another process, since no proxy
            // exists.
            return obj == null ? null : (IPlatformService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
