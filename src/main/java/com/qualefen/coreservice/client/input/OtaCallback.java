/*
 * No-op implementation of the IOtaCallback stub for subclasses to override selectively: each query
 * returns null or false and each notification does nothing.
 */
package com.qualefen.coreservice.client.input;

import android.os.Bundle;
import android.os.RemoteException;

import com.qualefen.coreservice.IOtaCallback;

/**
 * An instance is what OtaApi.registerCallBack passes to the registry, so any method left
 * unoverridden answers the service with these defaults.
 */
public class OtaCallback extends IOtaCallback.Stub {

    @Override
    public String onOtaGetDescription() throws RemoteException {
        return null;
    }

    @Override
    public void installPatch(Bundle extra) throws RemoteException {

    }

    @Override
    public boolean onOtaCancelDownload() throws RemoteException {
        return false;
    }

    @Override
    public void onOtaInterrupted(String why) throws RemoteException {

    }

    @Override
    public boolean onOtaUpgradeStart(boolean isForce) throws RemoteException {
        return false;
    }

    @Override
    public boolean onOtaRollbackStart() throws RemoteException {
        return false;
    }

    @Override
    public void onCmdResponse(int reqId, String cmd, String result) throws RemoteException {

    }
}
