/*
 * Base for a hardware service exposed over Binder. Each final entry point clears the caller's
 * Binder identity, runs a subclass hook, restores the identity in finally, and passes any
 * exception to BinderExceptionHandler instead of letting it reach the caller. mount should come
 * first: it stores the config that the enable check reads, and it caches the command list that
 * onMount returns. startInspect, reset and both command paths run their hooks only while the
 * service is enabled, but upgrade runs either way. The optional remote methods have inert defaults
 * that a subclass may override.
 */
package com.qualefen.coreservice.client.hardware;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.IHWService;
import com.qualefen.coreservice.IInspectCallBack;
import com.qualefen.coreservice.bean.Command;
import com.qualefen.coreservice.client.exception.BinderExceptionHandler;
import com.qualefen.coreservice.config.ServiceConfig;

import java.util.List;

public abstract class HWService extends IHWService.Stub {
    /**
     * The tag uses the runtime subclass name, so log lines show the concrete service rather than
     * this base class.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set only after onMount returns normally. It is volatile so that a thread entering mount sees
     * a mount finished on another thread.
     */
    private volatile boolean isMounted = false;
    /**
     * Holds the list from the first successful onMount, and every later mount call returns it
     * again.
     */
    private List<Command> commands;
    private ServiceConfig config;

    @Override
    public final List<Command> mount(String processName, ServiceConfig config) throws RemoteException {
        // Later mounts ignore the new process name and config and return the cached list.
        if (isMounted) {
            return commands;
        }

        long identity = Binder.clearCallingIdentity();
        try {
            // The config is stored before onMount runs, so the enable check uses it even if
            // onMount throws. In that case isMounted stays false, and the next mount calls onMount
            // again.
            this.config = config;
            commands = onMount(processName, config);
            isMounted = true;
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        // If onMount threw, this returns whatever commands held before, which is null on a first
        // attempt.
        return commands;
    }

    @Override
    public final void startInspect(IInspectCallBack cb) throws RemoteException {
        long identity = Binder.clearCallingIdentity();
        try {
            if (isEnable()) {
                onInspectStart(cb);
            } else {
                Log.d(TAG, "Service is disabled : start inspect");
            }
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public final void reset() throws RemoteException {
        long identity = Binder.clearCallingIdentity();
        try {
            if (isEnable()) {
                onReset();
            } else {
                Log.d(TAG, "Service is disabled : reset");
            }
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public final void startUpgrade(String codeDir, String buildId) throws RemoteException {
        long identity = Binder.clearCallingIdentity();
        // Upgrade skips the enable check, so it also runs on a disabled service, and the boolean
        // from onUpgrade is dropped.
        try {
            onUpgrade(codeDir, buildId);
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    @Override
    public final String exeSyncCommand(String cmdType, String cmdValue, String param) throws RemoteException {
        long identity = Binder.clearCallingIdentity();
        try {
            if (isEnable()) {
                Log.d(TAG, "Exe sync command : " + cmdType + "  " + cmdValue);
                return onSyncCommand(cmdType, cmdValue, param);
            } else {
                Log.d(TAG, "Service is disabled : " + cmdType + "  " + cmdValue);
            }
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        // Reached when the service is disabled, or after an exception once the handler returns, so
        // the caller gets null in both cases.
        return null;
    }

    @Override
    public final void exeAsyncCommand(String cmdType, String cmdValue, String param) throws RemoteException {
        long identity = Binder.clearCallingIdentity();
        try {
            if (isEnable()) {
                // TextUtils.isEmpty treats null and "" alike, so either one is logged and dropped
                // without calling the hook. The sync path has no such check.
                if (!TextUtils.isEmpty(cmdType)) {
                    Log.d(TAG, "Exe async command : " + cmdType + "  " + cmdValue);
                    onAsyncCommand(cmdType, cmdValue, param);
                } else {
                    Log.d(TAG, "Invalid  command type");
                }
            } else {
                Log.d(TAG, "Service is disabled : " + cmdType + "  " + cmdValue);
            }
        } catch (Exception e) {
            BinderExceptionHandler.handle(e);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    private boolean isEnable() {
        // A null config counts as enabled, so before mount every gated hook may run. For example,
        // startInspect before mount still reaches onInspectStart.
        return config == null || config.isEnable();
    }

    @Override
    public boolean startStatusSocket(String action, int port) throws RemoteException {
        // The socket and descriptor methods below return false, null or nothing until a subclass
        // overrides them.
        return false;
    }

    @Override
    public boolean closeStatusSocket(String action, int port) throws RemoteException {
        return false;
    }

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor(String key, String name) throws RemoteException {
        return null;
    }

    @Override
    public boolean setParcelFileDescriptor(String key, ParcelFileDescriptor pfd, String name)
        throws RemoteException {
        return false;
    }

    @Override
    public void releaseParcelFileDescriptor(String key) throws RemoteException {

    }

    public abstract boolean onUpgrade(String codeDir, String buildId);

    /**
     * This class never calls it, but subclasses must still implement it.
     */
    public abstract boolean isNeedUpgrade(String codeDir, String buildId) throws RemoteException;

    public abstract void onInspectStart(IInspectCallBack cb);

    public abstract List<Command> onMount(String processName, ServiceConfig config);

    public abstract void onReset();

    public abstract String onSyncCommand(String cmdType, String cmdValue, String param);

    public abstract void onAsyncCommand(String cmdType, String cmdValue, String param);

    @Override
    public abstract String getVersion(String codeDir) throws RemoteException;

    @Override
    public void switchAppControl(String newCustomPkg, String lastCustomPkg) {
    	
    }
    
    @Override
    public void setLanguage(String language) {
        
    }
    
    @Override
    public abstract String getBoardName() throws RemoteException;
    
    @Override
    public int getHWStatus() throws RemoteException {
        // Returns the fixed status 2 unless a subclass overrides it.
        return 2;
    }
}
