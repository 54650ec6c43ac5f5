package com.qualefen.coreservice.client.module;

import android.os.RemoteException;

import com.qualefen.coreservice.IModuleCallback;

/**
 * The module's side of the core service: requests handed to the module, and its suspension and
 * recovery when control switches. A request is not handled unless onSendRequest says so.
 */
public class ModuleCallbackApi extends IModuleCallback.Stub {

    /**
     * By default every request is reported as not handled; a subclass returns true for the
     * requests it takes.
     */
    @Override
    public boolean onSendRequest(int reqId, String reqName, String reqContent, String from) throws RemoteException {
        return false;
    }

    /**
     * Both lifecycle callbacks do nothing unless overridden.
     */
    @Override
    public void onSuspend() throws RemoteException {
    }

    @Override
    public void onRecovery() throws RemoteException {
    }
}
