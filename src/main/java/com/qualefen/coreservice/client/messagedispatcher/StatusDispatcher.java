/*
 * Receives status updates over binder and posts each one to a DispatchHandler for its
 * StatusListener, as a pooled StatusMessage with code 2. Dispatchers come from a static pool.
 * register files one under an id in a shared map. unregister, given that id, removes it and
 * returns it to the pool, where recycle clears its fields.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.os.RemoteException;
import android.text.TextUtils;

import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.client.StatusListener;

import java.util.concurrent.ConcurrentHashMap;

public class StatusDispatcher extends IStatusListener.Stub implements IRecyclable {
    private static RecyclablePool<StatusDispatcher> sPool = new RecyclablePool<>();
    /**
     * Maps each id to its registered dispatcher. The map is shared by all instances and used only
     * by register and unregister.
     */
    private static ConcurrentHashMap<String, StatusDispatcher> sRegisterListener
            = new ConcurrentHashMap<>();
    private StatusListener mListener;
    private String mId;
    private DispatchHandler mDispatchHandler;

    private StatusDispatcher(DispatchHandler handler, StatusListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    static StatusDispatcher obtain(DispatchHandler handler, StatusListener listener) {
        StatusDispatcher dispatcher = sPool.obtain();
        if (dispatcher == null) {
            dispatcher = new StatusDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }
        return dispatcher;
    }

    static void unregister(String id) {
        // Null or empty ids are ignored. An unknown id finds nothing, so nothing is recycled.
        if (!TextUtils.isEmpty(id)) {
            StatusDispatcher dispatcher = sRegisterListener.remove(id);
            if (dispatcher != null) {
                sPool.recycle(dispatcher);
            }
        }
    }

    /**
     * Needs a non-null listener. put replaces any dispatcher already filed under the same id.
     */
    public void register(String id) {
        mId = id;
        mListener.setId(id);
        sRegisterListener.put(id, this);
    }

    @Override
    public void onStatusUpdate(String type, String data) throws RemoteException {
        StatusListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(2,
                    StatusMessage.obtain(type, data, listener)));
        }
    }

    @Override
    public void recycle() {
        mDispatchHandler = null;
        mListener = null;
        mId = null;
    }
}
