/*
 * Every callback has an overload with extraData and one without, all empty by default;
 * ActionDispatcher calls whichever matches the binder method the service used, on its handler's
 * looper.
 */
package com.qualefen.coreservice.client.listener;

import android.os.RemoteException;

/**
 * Result, progress and error of an action; override what is needed.
 */
public class ActionListener {

    /**
     * RobotApi's command adapter calls both onResult forms for one result.
     */
    public void onResult(int status, String responseString) throws RemoteException {
    }

    public void onResult(int status, String responseString, String extraData) throws RemoteException {
    }

    public void onStatusUpdate(int status, String data) throws RemoteException {
    }

    public void onStatusUpdate(int status, String data, String extraData) throws RemoteException {
    }

    public void onError(int errorCode, String errorString) throws RemoteException {
    }

    public void onError(int errorCode, String errorString, String extraData) throws RemoteException {
    }
}
