/*
 * Binder interface for a one-method callback that carries a CPU frequency report as a string. Stub
 * is the receiving side: asInterface picks either a direct reference or a Proxy, and onTransact
 * unpacks incoming calls. Proxy is the sending side; it packs the string into a Parcel and calls
 * transact on the remote binder.
 */
package com.qualefen.base.cpumemory.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICpuFreMonitorCallback extends android.os.IInterface {
    void cpuFreMonitor(String cpuFreMonitorInfo) throws RemoteException;

    abstract class Stub extends Binder implements com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback {
        private static final String DESCRIPTOR = "com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback";
        static final int TRANSACTION_cpuFreMonitor = 1;

        public Stub() {
            // Attaching this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when the caller and the Stub share a process.
            this.attachInterface(this, "com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback");
        }

        public static ICpuFreMonitorCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parcelling; across
            // processes it returns null and the binder is wrapped in a Proxy.
            android.os.IInterface anInterface = iBinder.queryLocalInterface("com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback");
            if (anInterface != null && anInterface instanceof com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback) {
                return ((ICpuFreMonitorCallback) anInterface);
            }
            return new com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_cpuFreMonitor:
                    // Throws a SecurityException unless the token written by Proxy matches this
                    // descriptor; the string must then be read in the same order it was written.
                    data.enforceInterface("com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback");
                    this.cpuFreMonitor(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback";
            }

            @Override
            public void cpuFreMonitor(String info) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback");
                    parcel.writeString(info);
                    this.mRemote.transact(TRANSACTION_cpuFreMonitor, parcel, reply, 0);
                    // Rethrows on this side any exception the receiving Stub wrote into the reply;
                    // both parcels are recycled in finally even if transact throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
