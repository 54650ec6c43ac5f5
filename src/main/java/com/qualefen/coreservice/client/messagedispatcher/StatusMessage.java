/*
 * Pooled carrier of one status update, its type and data, for a StatusListener. handleMessage
 * delivers it and then returns it to the pool.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.os.RemoteException;

import com.qualefen.coreservice.client.StatusListener;

class StatusMessage implements IMsgHandle, IRecyclable {
    private static RecyclablePool<StatusMessage> sPool = new RecyclablePool<>();
    private String type;
    private String data;
    private StatusListener listener;

    private StatusMessage(String type, String data, StatusListener listener) {
        this.type = type;
        this.data = data;
        this.listener = listener;
    }

    static StatusMessage obtain(String type, String data, StatusListener listener) {
        StatusMessage msg = sPool.obtain();
        if (msg == null) {
            msg = new StatusMessage(type, data, listener);
        } else {
            msg.type = type;
            msg.data = data;
            msg.listener = listener;
        }

        return msg;
    }

    @Override
    public void recycle() {
        type = null;
        data = null;
        listener = null;
    }

    @Override
    public void handleMessage() {
        // A RemoteException from the listener is swallowed so that the recycle below still runs.
        // After this call the instance is cleared and may already be reused, so it must not be
        // touched again.
        try {
            listener.onStatusUpdate(type, data);
        } catch (RemoteException e) {
        }
        sPool.recycle(this);
    }
}
