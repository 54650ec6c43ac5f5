/*
 * Defines seven calls that cross processes over Android Binder and wait for an answer. A client's
 * Proxy writes each call's arguments into a Parcel under a code counted from
 * IBinder.FIRST_CALL_TRANSACTION, waits for the reply, and reads back an int, a String, a boolean
 * or nothing. The receiving Stub subclass reads the same values in the same order in onTransact,
 * runs its own method and writes the result after the no-exception header. Listeners travel as
 * binders, so calls the receiver makes on them run in the process that created them. A fallback
 * for the whole process, set once through Stub.setDefaultImpl, serves calls the remote object
 * leaves unhandled.
 */
package com.qualefen.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qualefen.coreservice.listener.IActionListener;

/**
 * Through a Proxy every method blocks the calling thread until the receiver returns, and an
 * exception thrown by the receiver is rethrown to the caller.
 */
public interface IFirstConfigRegistry extends IInterface {

    int sendFirstConfigRequest(String type, String param) throws RemoteException;

    int sendFirstConfigCommand(String cmdType, String param) throws RemoteException;

    /**
     * The listener is written as a binder, or as a null binder when it is null.
     */
    int startAction(int reqId, int actionId, String param, IActionListener listener) throws RemoteException;

    /**
     * reset crosses as an int, 1 for true and 0 for false, and is read back as true for any
     * non-zero value.
     */
    int stopAction(int reqId, int force, boolean reset) throws RemoteException;

    /**
     * The id is written with writeString and read with readString, so a null id from the receiver
     * reaches the caller as null.
     */
    @SuppressWarnings("UnusedReturnValue")String registerStatusListener(String type, IStatusListener listener) throws RemoteException;

    /**
     * The boolean crosses as the int 1 or 0.
     */
    @SuppressWarnings("UnusedReturnValue")boolean unregisterStatusListener(String id) throws RemoteException;

    /**
     * Returns nothing, but unlike a one-way call it still waits for the reply, so the receiver's
     * exceptions reach the caller.
     */
    void startInspection(int reqId, IActionListener listener) throws RemoteException;

    /**
     * Receiving side: a service subclasses this, implements the seven methods, and gets incoming
     * codes through onTransact.
     */
    abstract class Stub extends Binder implements IFirstConfigRegistry {
        /**
         * Both ends must use this exact string; writeInterfaceToken puts it at the head of each
         * request and enforceInterface rejects a mismatch.
         */
        private static final String DESCRIPTOR = "com.qualefen.coreservice.IFirstConfigRegistry";

        /**
         * Codes rise by one in declaration order; for example, startAction is
         * FIRST_CALL_TRANSACTION + 2, which is 3.
         */
        static final int TRANSACTION_sendFirstConfigRequest = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_sendFirstConfigCommand = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startAction = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopAction = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerStatusListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterStatusListener = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_startInspection = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * attachInterface stores this object under DESCRIPTOR, so asInterface can hand it back
         * directly inside the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local object implementing this interface is returned as is, and any
         * other binder is wrapped in a new Proxy.
         */
        public static IFirstConfigRegistry asInterface(IBinder obj) {
            //noinspection ConstantConditions
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                //noinspection ConstantConditions
                return (iIn != null && iIn instanceof IFirstConfigRegistry) ?
                        (IFirstConfigRegistry) iIn : new Proxy(obj);
            }
        }

        /**
         * Each case checks the token, reads the arguments in the Proxy's write order, calls the
         * implementation, then writes the exception header followed by any result.
         */
        public boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Returns the interface name without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendFirstConfigRequest:
                    data.enforceInterface(DESCRIPTOR);

                    String type = data.readString();
                    String param = data.readString();

                    int response = sendFirstConfigRequest(type, param);

                    // The int follows the header, matching the Proxy, which reads the header first
                    // and then the int.
                    reply.writeNoException();
                    reply.writeInt(response);
                    return true;
                case TRANSACTION_sendFirstConfigCommand:
                    data.enforceInterface(DESCRIPTOR);

                    String cmdType = data.readString();
                    String cmdParam = data.readString();

                    int status = sendFirstConfigCommand(cmdType, cmdParam);

                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_startAction:
                    data.enforceInterface(DESCRIPTOR);

                    int reqId = data.readInt();
                    int actionId = data.readInt();
                    String actionParam = data.readString();
                    // The listener binder becomes an IActionListener proxy so the implementation
                    // can call back into the client's process.
                    IActionListener listener = IActionListener.Stub.asInterface(data.readStrongBinder());

                    int result = startAction(reqId, actionId, actionParam, listener);

                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_stopAction:
                    data.enforceInterface(DESCRIPTOR);

                    int stopReqId = data.readInt();
                    int force = data.readInt();
                    // Example: a Proxy call stopAction(7, 1, true) writes 7, 1 and 1; here
                    // stopReqId is 7, force is 1 and reset is true, since 1 != 0.
                    boolean reset = data.readInt() != 0;

                    int stopResult = stopAction(stopReqId, force, reset);

                    reply.writeNoException();
                    reply.writeInt(stopResult);
                    return true;
                case TRANSACTION_registerStatusListener:
                    data.enforceInterface(DESCRIPTOR);

                    String statusType = data.readString();
                    IStatusListener statusListener = IStatusListener.Stub.asInterface(data.readStrongBinder());

                    String listenerId = registerStatusListener(statusType, statusListener);

                    reply.writeNoException();
                    // A null id is written as null and read back as null by the Proxy.
                    reply.writeString(listenerId);
                    return true;
                case TRANSACTION_unregisterStatusListener:
                    data.enforceInterface(DESCRIPTOR);

                    String id = data.readString();

                    boolean unregistered = unregisterStatusListener(id);

                    reply.writeNoException();
                    // The Proxy decodes any non-zero int as true.
                    reply.writeInt(unregistered ? 1 : 0);
                    return true;
                case TRANSACTION_startInspection:
                    data.enforceInterface(DESCRIPTOR);

                    int inspectionReqId = data.readInt();
                    IActionListener inspectionListener = IActionListener.Stub.asInterface(data.readStrongBinder());

                    startInspection(inspectionReqId, inspectionListener);

                    reply.writeNoException();
                    // No result follows the header, so the Proxy reads only the exception header.
                    return true;
                default:
                    // Binder.onTransact answers the platform's own codes and returns false for any
                    // other code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Succeeds once per process: a second call after a non-null impl was stored throws
         * IllegalStateException. Passing null returns false and stores nothing.
         */
        public static boolean setDefaultImpl(IFirstConfigRegistry impl) {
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

        public static IFirstConfigRegistry getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calling side: each method writes the token and arguments, transacts with mRemote and
         * reads the reply; only when transact returns false does it turn to sDefaultImpl.
         */
        private static class Proxy implements IFirstConfigRegistry {
            private IBinder mRemote;

            /**
             * Static and apart from IDumpRegistry's fallback, so one object serves every Proxy of
             * this interface in the process.
             */
            public static IFirstConfigRegistry sDefaultImpl;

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
            public int sendFirstConfigRequest(String type, String param) throws RemoteException {
                // Pooled Parcels, recycled in the finally block even when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(type);
                    data.writeString(param);

                    // Flag 0 makes the call synchronous; reply is filled by the time transact
                    // returns.
                    boolean handled = mRemote.transact(TRANSACTION_sendFirstConfigRequest, data, reply, 0);

                    // An unhandled code with a fallback returns the fallback's result; with no
                    // fallback the method still reads reply.
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().sendFirstConfigRequest(type, param);
                        }
                    }

                    // The header must be read before the int, because writeNoException put it
                    // first.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendFirstConfigCommand(String cmdType, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(cmdType);
                    data.writeString(param);

                    boolean handled = mRemote.transact(TRANSACTION_sendFirstConfigCommand, data, reply, 0);
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().sendFirstConfigCommand(cmdType, param);
                        }
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startAction(int reqId, int actionId, String param, IActionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeInt(reqId);
                    data.writeInt(actionId);
                    data.writeString(param);
                    // asBinder cannot be called on null, so a missing listener is written as a
                    // null binder.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);

                    boolean handled = mRemote.transact(TRANSACTION_startAction, data, reply, 0);
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().startAction(reqId, actionId, param, listener);
                        }
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopAction(int reqId, int force, boolean reset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeInt(reqId);
                    data.writeInt(force);
                    // Encodes the boolean as 1 or 0 to match the stub's readInt() != 0.
                    data.writeInt(reset ? 1 : 0);

                    boolean handled = mRemote.transact(TRANSACTION_stopAction, data, reply, 0);
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().stopAction(reqId, force, reset);
                        }
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String registerStatusListener(String type, IStatusListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(type);
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);

                    boolean handled = mRemote.transact(TRANSACTION_registerStatusListener, data, reply, 0);
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().registerStatusListener(type, listener);
                        }
                    }
                    reply.readException();
                    // A null String written by the stub comes back as null here.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterStatusListener(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(id);

                    boolean handled = mRemote.transact(TRANSACTION_unregisterStatusListener, data, reply, 0);

                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().unregisterStatusListener(id);
                        }
                    }
                    reply.readException();
                    // Example: a reply int of 1 gives true and 0 gives false.
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startInspection(int reqId, IActionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeInt(reqId);
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);

                    boolean handled = mRemote.transact(TRANSACTION_startInspection, data, reply, 0);

                    // The fallback is called for its side effects and the method returns at once,
                    // skipping the reply.
                    if (!handled) {
                        //noinspection ConstantConditions
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().startInspection(reqId, listener);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing and returns 0, null or false; asBinder returns null. It can serve
     * as a base for a fallback given to Stub.setDefaultImpl.
     */
    public class Default implements IFirstConfigRegistry {

        @Override
        public int sendFirstConfigRequest(String type, String param) throws RemoteException {
            return 0;
        }

        @Override
        public int sendFirstConfigCommand(String cmdType, String param) throws RemoteException {
            return 0;
        }

        @Override
        public int startAction(int reqId, int actionId, String param, IActionListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int stopAction(int reqId, int force, boolean reset) throws RemoteException {
            return 0;
        }

        @Override
        public String registerStatusListener(String type, IStatusListener listener) throws RemoteException {
            return null;
        }

        @Override
        public boolean unregisterStatusListener(String id) throws RemoteException {
            return false;
        }

        @Override
        public void startInspection(int reqId, IActionListener listener) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
