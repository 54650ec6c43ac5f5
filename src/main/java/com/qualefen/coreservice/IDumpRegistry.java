/*
 * Carries six calls between processes over Android Binder. On the calling side a Proxy writes each
 * call's arguments into a Parcel and sends it with a numeric code. On the receiving side a Stub
 * subclass reads them back in onTransact and runs its own implementation of the same method.
 * Registering and unregistering a callback are two-way and read back an exception header, while
 * the four send calls are one-way and return without waiting. A fallback for the whole process,
 * set at most once through Stub.setDefaultImpl, takes over calls whose code the remote object does
 * not handle.
 */
package com.qualefen.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A Parcel carries values by position, not by name, so each Proxy method must write in exactly the
 * order the matching onTransact case reads.
 */
public interface IDumpRegistry extends IInterface {

    /**
     * Two-way through a Proxy: the caller waits until the receiver has run it, and an exception
     * thrown there is rethrown to the caller. A null callback is sent as a null binder.
     */
    void registerHWCallback(String serviceName, IHWService callback) throws RemoteException;

    void unregisterHWCallback(String serviceName) throws RemoteException;

    /**
     * Through a Proxy this and the three methods below are sent with FLAG_ONEWAY, so the caller
     * gets no reply and no remote exception, and does not wait for the receiver to run it.
     */
    void sendAsyncResponse(String cmdType, int status, String message) throws RemoteException;

    void sendAsyncStatus(String cmdType, String cmdParams) throws RemoteException;

    void sendStatusReport(String serviceName, String statusType, String statusParams) throws RemoteException;

    void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams) throws RemoteException;

    /**
     * Receiving side: a service subclasses this and implements the six methods, and Binder hands
     * each incoming code and Parcel to onTransact.
     */
    abstract class Stub extends Binder implements IDumpRegistry {
        /**
         * Written first into every request by writeInterfaceToken and checked by enforceInterface;
         * both ends must use the same string or the request is rejected.
         */
        private static final String DESCRIPTOR = "com.qualefen.coreservice.IDumpRegistry";
        /**
         * The literal codes 1 to 6 equal IBinder.FIRST_CALL_TRANSACTION plus 0 to 5; changing a
         * number on one side only routes calls to the wrong method.
         */
        static final int TRANSACTION_registerHWCallback = 1;
        static final int TRANSACTION_unregisterHWCallback = 2;
        static final int TRANSACTION_sendAsyncResponse = 3;
        static final int TRANSACTION_sendAsyncStatus = 4;
        static final int TRANSACTION_sendStatusReport = 5;
        static final int TRANSACTION_sendExceptionReport = 6;

        /**
         * Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
         * asInterface find it within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local object implementing this
         * interface, it is returned directly and called without marshalling; otherwise it is
         * wrapped in a new Proxy.
         */
        public static IDumpRegistry asInterface(IBinder obj) {
            //noinspection ConstantConditions
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                //noinspection ConstantConditions
                return (iIn != null && iIn instanceof IDumpRegistry) ?
                        (IDumpRegistry) iIn : new Proxy(obj);
            }
        }

        /**
         * Each case checks the token, reads the arguments in the Proxy's write order and calls the
         * implementation. Codes it does not know go to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerHWCallback:
                    data.enforceInterface(DESCRIPTOR);

                    String serviceName = data.readString();

                    // The binder is turned back into an IHWService so the implementation can call
                    // it.
                    IHWService callback = IHWService.Stub.asInterface(data.readStrongBinder());

                    registerHWCallback(serviceName, callback);

                    // The Proxy's readException expects this header first in the reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterHWCallback:
                    data.enforceInterface(DESCRIPTOR);

                    String name = data.readString();

                    unregisterHWCallback(name);

                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendAsyncResponse:
                    data.enforceInterface(DESCRIPTOR);
                    String cmdType = data.readString();
                    int status = data.readInt();
                    String message = data.readString();
                    // No reply is written in the four one-way cases, matching the Proxy, which
                    // expects none.
                    sendAsyncResponse(cmdType, status, message);
                    return true;
                case TRANSACTION_sendAsyncStatus:
                    data.enforceInterface(DESCRIPTOR);
                    String statusCmdType = data.readString();
                    String cmdParams = data.readString();
                    sendAsyncStatus(statusCmdType, cmdParams);
                    return true;
                case TRANSACTION_sendStatusReport:
                    data.enforceInterface(DESCRIPTOR);
                    String statusService = data.readString();
                    String statusType = data.readString();
                    String statusParams = data.readString();
                    sendStatusReport(statusService, statusType, statusParams);
                    return true;
                case TRANSACTION_sendExceptionReport:
                    data.enforceInterface(DESCRIPTOR);
                    String exceptionService = data.readString();
                    String exceptionType = data.readString();
                    String exceptionParams = data.readString();
                    sendExceptionReport(exceptionService, exceptionType, exceptionParams);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Works once per process. A second call after a non-null impl was stored throws
         * IllegalStateException, while null returns false and leaves the slot empty for a later
         * call.
         */
        public static boolean setDefaultImpl(IDumpRegistry impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            //noinspection ConstantConditions
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDumpRegistry getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calling side: each method sends its code and arguments to mRemote, and uses sDefaultImpl
         * only when transact reports that the code was not handled.
         */
        private static class Proxy implements IDumpRegistry {
            private IBinder mRemote;

            /**
             * Static, so one fallback serves every Proxy of this interface in the process.
             */
            public static IDumpRegistry sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerHWCallback(String serviceName, IHWService callback)
                    throws RemoteException {
                // Both Parcels come from the platform pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(serviceName);

                    // asBinder cannot be called on null, so a missing callback is written as a
                    // null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    // Flag 0 makes the call synchronous: it returns only after the receiver has
                    // filled reply.
                    boolean handled = mRemote.transact(TRANSACTION_registerHWCallback, data, reply, 0);
                    // When the code was not handled and a fallback exists, the call goes to the
                    // fallback and the reply is never read; with no fallback the method still
                    // reads the reply.
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().registerHWCallback(serviceName, callback);
                            return;
                        }
                    }

                    // Rethrows any exception the receiver wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterHWCallback(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(serviceName);

                    boolean handled = mRemote.transact(TRANSACTION_unregisterHWCallback, data, reply, 0);
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().unregisterHWCallback(serviceName);
                            return;
                        }
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendAsyncResponse(String cmdType, int status, String message)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(cmdType);
                    data.writeInt(status);
                    data.writeString(message);

                    // With FLAG_ONEWAY and a null reply Parcel nothing comes back, which is why no
                    // readException follows.
                    boolean handled = mRemote.transact(TRANSACTION_sendAsyncResponse, data, null,
                            Binder.FLAG_ONEWAY);
                    // Only false, meaning the code was not handled, leads to the fallback; with no
                    // fallback set the method returns without effect.
                    if (handled) {
                        return;
                    }
                    //noinspection ConstantConditions
                    if (getDefaultImpl() != null) {
                        getDefaultImpl().sendAsyncResponse(cmdType, status, message);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendAsyncStatus(String cmdType, String cmdParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(cmdType);
                    data.writeString(cmdParams);
                    boolean handled = mRemote.transact(TRANSACTION_sendAsyncStatus, data, null,
                            Binder.FLAG_ONEWAY);
                    if (handled) {
                        return;
                    }
                    //noinspection ConstantConditions
                    if (getDefaultImpl() != null) {
                        getDefaultImpl().sendAsyncStatus(cmdType, cmdParams);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendStatusReport(String serviceName, String statusType, String statusParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(serviceName);
                    data.writeString(statusType);
                    data.writeString(statusParams);
                    boolean handled = mRemote.transact(TRANSACTION_sendStatusReport, data, null,
                            Binder.FLAG_ONEWAY);
                    if (handled) {
                        return;
                    }
                    //noinspection ConstantConditions
                    if (getDefaultImpl() != null) {
                        getDefaultImpl().sendStatusReport(serviceName, statusType, statusParams);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(serviceName);
                    data.writeString(exceptionType);
                    data.writeString(exceptionParams);
                    boolean handled = mRemote.transact(TRANSACTION_sendExceptionReport, data, null,
                            Binder.FLAG_ONEWAY);
                    if (handled) {
                        return;
                    }
                    //noinspection ConstantConditions
                    if (getDefaultImpl() != null) {
                        getDefaultImpl().sendExceptionReport(serviceName, exceptionType, exceptionParams);
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing and asBinder returns null; it suits a fallback for
     * Stub.setDefaultImpl that overrides only the calls it needs.
     */
    public class Default implements IDumpRegistry {

        @Override
        public void registerHWCallback(String serviceName, IHWService callback) throws RemoteException {

        }

        @Override
        public void unregisterHWCallback(String serviceName) throws RemoteException {

        }

        @Override
        public void sendAsyncResponse(String cmdType, int status, String message) throws RemoteException {

        }

        @Override
        public void sendAsyncStatus(String cmdType, String cmdParams) throws RemoteException {

        }

        @Override
        public void sendStatusReport(String serviceName, String statusType, String statusParams) throws RemoteException {

        }

        @Override
        public void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
