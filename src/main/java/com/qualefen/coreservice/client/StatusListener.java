package com.qualefen.coreservice.client;

import android.os.RemoteException;

import com.qualefen.coreservice.IStatusListener;

/**
 * Receives the status updates of the types it is registered for. The id is the last one the
 * service gave it.
 */
public class StatusListener extends IStatusListener.Stub {
    private String mId;

    public String getId() {
        return mId;
    }

    /**
     * RobotApi unregisters by the ids it recorded itself, not by this field.
     */
    public void setId(String id) {
        mId = id;
    }

    @Override
    public void onStatusUpdate(String type, String data) throws RemoteException {
    }
}
