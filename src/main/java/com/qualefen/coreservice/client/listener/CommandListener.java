/*
 * Has the same callbacks as ActionListener, but only some declare RemoteException. RobotApi's
 * adapter passes only results on, each through both onResult overloads with empty extraData.
 */
package com.qualefen.coreservice.client.listener;

import android.os.RemoteException;

/**
 * Result, progress and error of a command; override what is needed.
 */
public class CommandListener {

    public void onResult(int result, String message) {
    }

    public void onResult(int result, String message, String extraData) {
    }

    public void onStatusUpdate(int status, String data) {
    }

    public void onStatusUpdate(int status, String data, String extraData) throws RemoteException {
    }

    public void onError(int errorCode, String errorString) throws RemoteException {
    }

    public void onError(int errorCode, String errorString, String extraData) throws RemoteException {
    }
}
