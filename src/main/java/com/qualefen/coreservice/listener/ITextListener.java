/*
 * Defines a Binder callback interface with four argument-free notifications (start, stop, error,
 * complete) that can cross process boundaries. A caller obtains an ITextListener through
 * Stub.asInterface, which returns the local object when the binder lives in the same process and
 * otherwise a Proxy that writes the interface token and sends a one-way transaction. On the
 * receiving side, Stub.onTransact checks the token and maps each transaction code to the matching
 * method. One process-wide default implementation can be installed as the fallback for Proxy calls
 * whose transact returns false.
 */
package com.qualefen.coreservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITextListener extends IInterface {
    void onComplete() throws RemoteException;

    void onError() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    public static abstract class Stub extends Binder implements ITextListener {
        /**
         * Token written first by every Proxy call and checked by enforceInterface in onTransact,
         * and also the answer to INTERFACE_TRANSACTION, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.qualefen.coreservice.listener.ITextListener";
        /**
         * Codes shared by Proxy and onTransact (onStart 1, onStop 2, onError 3, onComplete 4);
         * changing a value on one side only would route a call to a different method.
         */
        static final int TRANSACTION_onComplete = 4;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onStop = 2;

        private static class Proxy implements ITextListener {
            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy of this interface; only setDefaultImpl
             * writes it.
             */
            public static ITextListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onStart() throws RemoteException {
                // The parcel comes from the shared pool and goes back through recycle in finally,
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // FLAG_ONEWAY: no reply parcel is passed and the call returns
                    // without waiting; the fallback runs only if transact returns false.
                    if (this.mRemote.transact(Stub.TRANSACTION_onStart, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onStart();
                } finally {
                    _data.recycle();
                }
            }

            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onStop, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onStop();
                } finally {
                    _data.recycle();
                }
            }

            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onError();
                } finally {
                    _data.recycle();
                }
            }

            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onComplete, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onComplete();
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a binder in this process registered under this
         * descriptor yields the Stub itself, so calls run directly without parceling; any other
         * binder is wrapped in a new Proxy.
         */
        public static ITextListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ITextListener)) {
                return new Proxy(obj);
            }
            return (ITextListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code verifies the token before calling the method, so a parcel carrying
         * another descriptor fails there and never reaches the implementation; unknown codes go to
         * Binder's own handling, which decides the return value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    onStop();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    return true;
                case INTERFACE_TRANSACTION:
                    // The only place a reply is written, since the four callbacks are one-way and
                    // return nothing.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Accepts one non-null implementation per process: any later call throws, even with null,
         * while a first call with null sets nothing and returns false.
         */
        public static boolean setDefaultImpl(ITextListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ITextListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as the fallback for setDefaultImpl
     * or wherever a listener is required but no notification matters.
     */
    class Default implements ITextListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onStart() throws RemoteException {
        }

        @Override
        public void onStop() throws RemoteException {
        }

        @Override
        public void onError() throws RemoteException {
        }

        @Override
        public void onComplete() throws RemoteException {
        }
    }
}
