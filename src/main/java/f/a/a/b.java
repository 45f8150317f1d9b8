/*
 * Declares a Binder interface with two remote calls that each return a boolean, plus a client-side
 * proxy a_2 around a remote IBinder. Each proxy method gets two Parcels, writes the interface
 * descriptor and its argument, and sends a synchronous transact with a fixed transaction code. It
 * then rethrows any remote exception and reads one int as the result, recycling both Parcels in
 * finally.
 */
package f.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b extends IInterface {
    abstract class a extends Binder implements b {
        public static final int c = 0;

        public static class a_2 implements b {
            public IBinder c;

            /**
             * Keeps the remote binder, which every call goes through and which asBinder returns.
             */
            public a_2(IBinder remoteProxy) {
                this.c = remoteProxy;
            }

            @Override
            public IBinder asBinder() {
                return this.c;
            }

            @Override
            public boolean O1(f.a.a.a callback) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The callback must be an instance of f.a.a.a.a_2, or this cast throws
                    // ClassCastException before anything is sent.
                    data.writeStrongBinder((f.a.a.a.a_2) callback);
                    // Transaction code 3 with flags 0 makes a blocking call that waits for the
                    // reply.
                    this.c.transact(3, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    // Any nonzero int means true, and only 0 gives false.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    // Both Parcels are returned to the pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean j5(long value) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(value);
                    // Transaction code 2 carries the long argument, and the reply is read the same
                    // way as in O1.
                    this.c.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean O1(f.a.a.a callback) throws RemoteException;

    boolean j5(long value) throws RemoteException;
}
