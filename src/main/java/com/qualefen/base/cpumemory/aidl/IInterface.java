/*
 * Binder interface of the monitoring service, with two calls: one registers a CPU frequency
 * callback and the other a temperature callback. Inside this package the plain name IInterface
 * means this type, so the platform interface must be written out in full. Proxy sends the
 * callback's binder in a Parcel under transaction code 1 or 2. Stub.onTransact reads the binder
 * back and turns it into a callback object through that callback type's asInterface, so the
 * service's implementation gets a Proxy it can call later to push reports.
 */
package com.qualefen.base.cpumemory.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInterface extends android.os.IInterface{
    void setCpuMonitorCallback(ICpuFreMonitorCallback iCpuFreMonitorCallback) throws RemoteException;
    void setTempMonitorCallback(ITempMonitorCallback iTempMonitorCallback) throws RemoteException;
    abstract class Stub extends Binder implements com.qualefen.base.cpumemory.aidl.IInterface {

        private static final String DESCRIPTOR = "com.qualefen.base.cpumemory.aidl.IInterface";
        /**
         * Codes 1 and 2 must match between Proxy and onTransact; the callback interfaces also use
         * 1, which does not clash because each code is dispatched by its own binder's Stub.
         */
        static final int TRANSACTION_setCpuMonitorCallback = 1;
        static final int TRANSACTION_setTempMonitorCallback = 2;

        public Stub() {
            this.attachInterface(this, "com.qualefen.base.cpumemory.aidl.IInterface");
        }

        public static com.qualefen.base.cpumemory.aidl.IInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns the Stub directly when the service runs in the caller's process, and
            // otherwise wraps the binder in a Proxy; a null binder gives null.
            android.os.IInterface localInterface = iBinder.queryLocalInterface("com.qualefen.base.cpumemory.aidl.IInterface");
            if (localInterface != null && localInterface instanceof com.qualefen.base.cpumemory.aidl.IInterface) {
                return (IInterface) localInterface;
            }
            return new com.qualefen.base.cpumemory.aidl.IInterface.Stub.Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setCpuMonitorCallback:
                    data.enforceInterface("com.qualefen.base.cpumemory.aidl.IInterface");
                    // readStrongBinder yields null when the sender wrote a null callback, and
                    // asInterface then passes null on to setCpuMonitorCallback.
                    this.setCpuMonitorCallback(com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTempMonitorCallback:
                    data.enforceInterface("com.qualefen.base.cpumemory.aidl.IInterface");
                    this.setTempMonitorCallback(com.qualefen.base.cpumemory.aidl.ITempMonitorCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION is the platform's descriptor query, answered here with
                // this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.qualefen.base.cpumemory.aidl.IInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.qualefen.base.cpumemory.aidl.IInterface {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.qualefen.base.cpumemory.aidl.IInterface";
            }

            @Override
            public void setCpuMonitorCallback(ICpuFreMonitorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qualefen.base.cpumemory.aidl.IInterface");
                    // Only the callback's binder crosses the process boundary; a null callback is
                    // sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setCpuMonitorCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTempMonitorCallback(ITempMonitorCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qualefen.base.cpumemory.aidl.IInterface");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setTempMonitorCallback, data, reply, 0);
                    // Blocks until the service's setTempMonitorCallback returns, then rethrows any
                    // exception the service reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
