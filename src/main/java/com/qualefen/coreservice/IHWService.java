/*
 * Defines a Binder interface for a hardware service and both ends of its calls. A caller turns an
 * IBinder into an IHWService with Stub.asInterface, which returns the service object itself when
 * it lives in the same process and a Proxy otherwise. Each Proxy method writes the interface token
 * and its arguments into a Parcel and sends them under a fixed transaction code. On the service
 * side, Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * abstract method and writes the result into the reply. If transact returns false and a
 * process-wide default has been set, the proxy calls that default instead.
 */
package com.qualefen.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.qualefen.coreservice.bean.Command;
import com.qualefen.coreservice.config.ServiceConfig;

import java.util.List;

/**
 * Contract shared by the client proxy and the service stub; every method can throw RemoteException
 * when the call crosses processes.
 */
public interface IHWService extends IInterface {
    /**
     * Service-side base class: a concrete service extends Stub, implements the interface methods
     * and is returned from its binding, while clients reach it through asInterface.
     */
    abstract class Stub extends Binder implements IHWService {
        /**
         * Written as the first item of every request and checked by enforceInterface before any
         * argument is read; also returned for INTERFACE_TRANSACTION, so both sides must hold the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.qualefen.coreservice.IHWService";
        /**
         * Transaction codes are the wire identity of each method; the seventeen values run from 1
         * to 17 with no duplicates, and changing one needs client and service rebuilt together or
         * calls reach the wrong case.
         */
        static final int TRANSACTION_closeStatusSocket = 10;
        static final int TRANSACTION_exeAsyncCommand = 8;
        static final int TRANSACTION_exeSyncCommand = 7;
        static final int TRANSACTION_getBoardName = 3;
        static final int TRANSACTION_getHWStatus = 1;
        static final int TRANSACTION_getParcelFileDescriptor = 15;
        static final int TRANSACTION_getVersion = 4;
        static final int TRANSACTION_isNeedUpgrade = 6;
        static final int TRANSACTION_mount = 2;
        static final int TRANSACTION_releaseParcelFileDescriptor = 17;
        static final int TRANSACTION_reset = 12;
        static final int TRANSACTION_setLanguage = 14;
        static final int TRANSACTION_setParcelFileDescriptor = 16;
        static final int TRANSACTION_startInspect = 11;
        static final int TRANSACTION_startStatusSocket = 9;
        static final int TRANSACTION_startUpgrade = 5;
        static final int TRANSACTION_switchAppControl = 13;

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it through
         * the remote binder it wraps.
         */
        private static class Proxy implements IHWService {
            /**
             * Static, so one fallback serves every proxy in the process; it is set only through
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static IHWService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends type then socketPort; the service answers with an int, where nonzero means
             * true, so a reply of 1 yields true and 0 yields false.
             */
            public boolean closeStatusSocket(String type, int socketPort) throws RemoteException {
                boolean closed = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(type);
                    data.writeInt(socketPort);
                    // The fallback is used only when transact reports the code was not handled and
                    // a default exists; in every other case the reply is read, even with no
                    // default set.
                    if (!this.mRemote.transact(Stub.TRANSACTION_closeStatusSocket, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        closed = Stub.getDefaultImpl().closeStatusSocket(type, socketPort);
                        return closed;
                    }
                    // Rethrows on this side an exception that the service marked in the reply, so
                    // the result int is read only after a clean header.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        closed = true;
                    }
                    return closed;
                } finally {
                    // Runs on every path, including the early return through the default and a
                    // thrown RemoteException, so both pooled Parcels are always handed back.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One-way call: no reply Parcel is obtained, so the service's result and any error it
             * raises never reach this caller.
             */
            public void exeAsyncCommand(String cmdType, String params, String language) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(cmdType);
                    data.writeString(params);
                    data.writeString(language);
                    // FLAG_ONEWAY makes the call return without waiting and pass no reply
                    // Parcel. Remote exceptions are never seen by the caller, and onTransact
                    // must not write a reply for this code.
                    if (this.mRemote.transact(Stub.TRANSACTION_exeAsyncCommand, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // Reached only when transact returned false and a default is set.
                    Stub.getDefaultImpl().exeAsyncCommand(cmdType, params, language);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The condition is the inverse form of the one in closeStatusSocket but equivalent:
             * the reply is read when transact succeeded or no default exists.
             */
            public String exeSyncCommand(String cmdType, String params, String language) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(cmdType);
                    data.writeString(params);
                    data.writeString(language);
                    if (this.mRemote.transact(Stub.TRANSACTION_exeSyncCommand, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The string is read after readException, and a null written by the
                        // service comes back as null.
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().exeSyncCommand(cmdType, params, language);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Takes no arguments, so the request holds only the interface token.
             */
            public String getBoardName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getBoardName, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getBoardName();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The status travels as a plain int; this layer gives no meaning to its values.
             */
            public int getHWStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_getHWStatus, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getHWStatus();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token that every request begins with.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends key then name; the reply carries a presence flag before the descriptor so a
             * null result can be told apart.
             */
            public ParcelFileDescriptor getParcelFileDescriptor(String key, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(name);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getParcelFileDescriptor, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getParcelFileDescriptor(key, name);
                    }
                    reply.readException();
                    ParcelFileDescriptor pfd;
                    // A flag of 0 means the service returned null and nothing follows; any other
                    // value means a descriptor follows and is rebuilt through its CREATOR.
                    if (reply.readInt() != 0) {
                        pfd = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    } else {
                        pfd = null;
                    }
                    return pfd;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getVersion(String subsystem) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(subsystem);
                    if (this.mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readString();
                    }
                    return Stub.getDefaultImpl().getVersion(subsystem);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends subsystem then version and decodes the answer from an int, nonzero meaning
             * true.
             */
            public boolean isNeedUpgrade(String subsystem, String version) throws RemoteException {
                boolean needUpgrade = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(subsystem);
                    data.writeString(version);
                    if (!this.mRemote.transact(Stub.TRANSACTION_isNeedUpgrade, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        needUpgrade = Stub.getDefaultImpl().isNeedUpgrade(subsystem, version);
                        return needUpgrade;
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        needUpgrade = true;
                    }
                    return needUpgrade;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends name, then a presence flag for serviceConfig, and reads back a list of Command
             * objects.
             */
            public List<Command> mount(String name, ServiceConfig serviceConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    // A non-null config is written as 1 followed by its own fields, a null one as
                    // a lone 0; the stub reads the flag first and builds a ServiceConfig only when
                    // it is nonzero.
                    if (serviceConfig != null) {
                        data.writeInt(1);
                        serviceConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_mount, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createTypedArrayList rebuilds each element with Command.CREATOR and
                        // gives null when the service wrote a null list.
                        return reply.createTypedArrayList(Command.CREATOR);
                    }
                    return Stub.getDefaultImpl().mount(name, serviceConfig);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One-way call that hands the service a callback binder, which the service can later
             * use to call back into this process.
             */
            public void startInspect(IInspectCallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    IBinder callBackBinder;
                    // A null callback is sent as a null binder, and the stub passes that through
                    // asInterface, which yields null again.
                    if (callBack != null) {
                        callBackBinder = callBack.asBinder();
                    } else {
                        callBackBinder = null;
                    }
                    data.writeStrongBinder(callBackBinder);
                    if (this.mRemote.transact(Stub.TRANSACTION_startInspect, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().startInspect(callBack);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Same wire layout as closeStatusSocket, type then port, with the boolean returned as
             * an int.
             */
            public boolean startStatusSocket(String type, int socketPort) throws RemoteException {
                boolean started = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(type);
                    data.writeInt(socketPort);
                    if (!this.mRemote.transact(Stub.TRANSACTION_startStatusSocket, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        started = Stub.getDefaultImpl().startStatusSocket(type, socketPort);
                        return started;
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        started = true;
                    }
                    return started;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns nothing, yet it is a two-way call: the caller blocks until the service
             * finishes, and readException surfaces any failure it reports.
             */
            public void startUpgrade(String subsystem, String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(subsystem);
                    data.writeString(params);
                    if (this.mRemote.transact(Stub.TRANSACTION_startUpgrade, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().startUpgrade(subsystem, params);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One-way call sending packageName then lastPackageName; the caller does not wait for
             * the service.
             */
            public void switchAppControl(String packageName, String lastPackageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(lastPackageName);
                    if (this.mRemote.transact(Stub.TRANSACTION_switchAppControl, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().switchAppControl(packageName, lastPackageName);
                } finally {
                    data.recycle();
                }
            }

            /**
             * One-way call; the default is used only when transact returns false and a default is
             * set.
             */
            public void setLanguage(String language) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(language);

                    if (!this.mRemote.transact(Stub.TRANSACTION_setLanguage, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLanguage(language);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Request layout is key, a presence flag with the descriptor, then name; the stub
             * reads them in exactly this order.
             */
            public boolean setParcelFileDescriptor(String key, ParcelFileDescriptor pfd, String name) throws RemoteException {
                boolean success = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);
                    if (pfd != null) {
                        data.writeInt(1);
                        // Flags of 0 write the descriptor as an argument, so the caller keeps its
                        // own copy and stays responsible for closing it.
                        pfd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(name);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setParcelFileDescriptor, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setParcelFileDescriptor(key, pfd, name);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        success = true;
                    }
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * One-way call carrying only the key, so the caller cannot learn whether a release
             * took place.
             */
            @Override
            public void releaseParcelFileDescriptor(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(key);

                    if (!this.mRemote.transact(Stub.TRANSACTION_releaseParcelFileDescriptor, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().releaseParcelFileDescriptor(key);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * One-way call with no arguments beyond the interface token.
             */
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_reset, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().reset();
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the
         * same process finds it and asInterface skips the proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is an IHWService is returned as
         * is, so calls stay direct; any other binder is wrapped in a new Proxy on every call.
         */
        public static IHWService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IHWService)) {
                return new Proxy(binder);
            }
            return (IHWService) localInterface;
        }

        /**
         * Returns the process-wide fallback, or null while none has been set.
         */
        public static IHWService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-shot setter: the first non-null impl is stored and true returned; a null impl
         * returns false and leaves the slot empty; any call after a value is stored throws, even
         * if it passes null.
         */
        public static boolean setDefaultImpl(IHWService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * The stub is itself the binder that is handed to clients.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming request by code; each case checks the token, reads arguments in
         * the proxy's order, calls the implementation and, for two-way codes, writes a
         * no-exception header before the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without a token check, which lets the peer
            // learn which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_getHWStatus:
                        // enforceInterface throws when the request's token is not DESCRIPTOR, so
                        // no argument is read from a Parcel meant for another interface.
                        data.enforceInterface(DESCRIPTOR);
                        int status = getHWStatus();
                        // The header must precede the result, because the proxy calls
                        // readException before reading the value.
                        reply.writeNoException();
                        reply.writeInt(status);
                        return true;
                    case TRANSACTION_mount:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so name is read before the
                        // presence flag, matching the proxy's write order; reordering these reads
                        // would shift every later field.
                        List<Command> commands = mount(data.readString(), data.readInt() != 0 ? ServiceConfig.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeTypedList(commands);
                        return true;
                    case TRANSACTION_getBoardName:
                        data.enforceInterface(DESCRIPTOR);
                        String boardName = getBoardName();
                        reply.writeNoException();
                        reply.writeString(boardName);
                        return true;
                    case TRANSACTION_getVersion:
                        data.enforceInterface(DESCRIPTOR);
                        String version = getVersion(data.readString());
                        reply.writeNoException();
                        reply.writeString(version);
                        return true;
                    case TRANSACTION_startUpgrade:
                        data.enforceInterface(DESCRIPTOR);
                        startUpgrade(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isNeedUpgrade:
                        data.enforceInterface(DESCRIPTOR);
                        boolean needUpgrade = isNeedUpgrade(data.readString(), data.readString());
                        reply.writeNoException();
                        // Booleans go over the wire as 1 or 0 to match the proxy's nonzero test.
                        reply.writeInt(needUpgrade ? 1 : 0);
                        return true;
                    case TRANSACTION_exeSyncCommand:
                        data.enforceInterface(DESCRIPTOR);
                        String result = exeSyncCommand(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeString(result);
                        return true;
                    // exeAsyncCommand arrives one-way, so nothing is written to the reply, not
                    // even an exception header.
                    case TRANSACTION_exeAsyncCommand:
                        data.enforceInterface(DESCRIPTOR);
                        exeAsyncCommand(data.readString(), data.readString(), data.readString());
                        return true;
                    case TRANSACTION_startStatusSocket:
                        data.enforceInterface(DESCRIPTOR);
                        boolean started = startStatusSocket(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(started ? 1 : 0);
                        return true;
                    case TRANSACTION_closeStatusSocket:
                        data.enforceInterface(DESCRIPTOR);
                        boolean closed = closeStatusSocket(data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(closed ? 1 : 0);
                        return true;
                    case TRANSACTION_startInspect:
                        data.enforceInterface(DESCRIPTOR);
                        // Turns the received binder back into a callback object; a proxy results
                        // when it comes from another process.
                        startInspect(IInspectCallBack.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    // reset, switchAppControl, setLanguage and releaseParcelFileDescriptor are
                    // also sent one-way, so their cases write no reply either.
                    case TRANSACTION_reset:
                        data.enforceInterface(DESCRIPTOR);
                        reset();
                        return true;
                    case TRANSACTION_switchAppControl:
                        data.enforceInterface(DESCRIPTOR);
                        switchAppControl(data.readString(), data.readString());
                        return true;
                    case TRANSACTION_setLanguage:
                        data.enforceInterface(DESCRIPTOR);
                        setLanguage(data.readString());
                        return true;
                    case TRANSACTION_getParcelFileDescriptor:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads key then name, the same order the proxy writes them.
                        ParcelFileDescriptor pfd = getParcelFileDescriptor(data.readString(), data.readString());
                        reply.writeNoException();
                        // The presence flag lets the proxy return null when the implementation
                        // returned null.
                        if (pfd != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE lets the descriptor close its own copy
                            // once it is written as a return value.
                            pfd.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case TRANSACTION_setParcelFileDescriptor:
                        data.enforceInterface(DESCRIPTOR);
                        // Left-to-right evaluation reads key, then the flag with the optional
                        // descriptor, then name, mirroring the proxy's layout for this code.
                        boolean success = setParcelFileDescriptor(data.readString(), data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null, data.readString());
                        reply.writeNoException();
                        reply.writeInt(success ? 1 : 0);

                        return true;
                    case TRANSACTION_releaseParcelFileDescriptor:
                        data.enforceInterface(DESCRIPTOR);
                        releaseParcelFileDescriptor(data.readString());

                        return true;

                    default:
                        // Codes outside 1 to 17 fall through to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    /**
     * Implementation that does nothing: every method returns false, null or 0, and asBinder
     * returns null. It can be passed to setDefaultImpl as the proxies' fallback.
     */
    class Default implements IHWService {
        public boolean closeStatusSocket(String type, int socketPort) throws RemoteException {
            return false;
        }

        public void exeAsyncCommand(String cmdType, String params, String language) throws RemoteException {
        }

        public String exeSyncCommand(String cmdType, String params, String language) throws RemoteException {
            return null;
        }

        public String getBoardName() throws RemoteException {
            return null;
        }

        public int getHWStatus() throws RemoteException {
            return 0;
        }

        public String getVersion(String subsystem) throws RemoteException {
            return null;
        }

        public boolean isNeedUpgrade(String subsystem, String version) throws RemoteException {
            return false;
        }

        public List<Command> mount(String name, ServiceConfig serviceConfig) throws RemoteException {
            return null;
        }

        public void startInspect(IInspectCallBack callBack) throws RemoteException {
        }

        public boolean startStatusSocket(String type, int socketPort) throws RemoteException {
            return false;
        }

        public void startUpgrade(String subsystem, String params) throws RemoteException {
        }

        /**
         * Null because this object is not backed by any binder.
         */
        public IBinder asBinder() {
            return null;
        }

        public void reset() throws RemoteException {
        }

        public void switchAppControl(String packageName, String lastPackageName) throws RemoteException {

        }

        public void setLanguage(String language) throws RemoteException {

        }

        public ParcelFileDescriptor getParcelFileDescriptor(String key, String name) throws RemoteException {
            return null;
        }

        public boolean setParcelFileDescriptor(String key, ParcelFileDescriptor pfd, String name) throws RemoteException {
            return false;
        }

        public void releaseParcelFileDescriptor(String key) throws RemoteException {
        }
    }

    /**
     * Returns whether the socket given by type and socketPort was closed, as reported by the
     * service.
     */
    boolean closeStatusSocket(String type, int socketPort) throws RemoteException;

    void exeAsyncCommand(String cmdType, String params, String language) throws RemoteException;

    String exeSyncCommand(String cmdType, String params, String language) throws RemoteException;

    String getBoardName() throws RemoteException;

    int getHWStatus() throws RemoteException;

    String getVersion(String subsystem) throws RemoteException;

    boolean isNeedUpgrade(String subsystem, String version) throws RemoteException;

    /**
     * Either argument may be null; serviceConfig travels with a presence flag and name as a
     * nullable string.
     */
    List<Command> mount(String name, ServiceConfig serviceConfig) throws RemoteException;

    void startInspect(IInspectCallBack callBack) throws RemoteException;

    boolean startStatusSocket(String type, int socketPort) throws RemoteException;

    void startUpgrade(String subsystem, String params) throws RemoteException;

    void switchAppControl(String packageName, String lastPackageName) throws RemoteException;

    void reset() throws RemoteException;

    void setLanguage(String language) throws RemoteException;

    /**
     * May return null, which travels as a 0 presence flag.
     */
    ParcelFileDescriptor getParcelFileDescriptor(String key, String name) throws RemoteException;

    /**
     * Returns the service's success flag; when a default handles the call, its answer is returned
     * instead.
     */
    boolean setParcelFileDescriptor(String key, ParcelFileDescriptor pfd, String name) throws RemoteException;

    void releaseParcelFileDescriptor(String key) throws RemoteException;
}
