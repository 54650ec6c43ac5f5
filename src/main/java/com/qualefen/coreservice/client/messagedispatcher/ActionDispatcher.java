/*
 * A pooled binder stub: obtain reuses a recycled instance when the pool has one and rebinds it to
 * the new handler and listener. Each binder callback wraps the matching listener call in an
 * IMsgHandle and posts it to the DispatchHandler, whose looper runs it. A terminating callback
 * then clears the dispatcher and returns it to the pool.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.os.RemoteException;

import com.qualefen.coreservice.client.listener.ActionListener;
import com.qualefen.coreservice.listener.IActionListener;

/**
 * Passes an action's callbacks to its ActionListener on the handler's looper. A result or an
 * error ends the action and returns this dispatcher to the pool; a status update does not.
 */
public class ActionDispatcher extends IActionListener.Stub implements IRecyclable {
    /**
     * Static, so every MessageDispatcher draws on this one pool.
     */
    private static RecyclablePool<ActionDispatcher> sPool = new RecyclablePool<>();
    private ActionListener mListener;
    private DispatchHandler mDispatchHandler;

    private ActionDispatcher(DispatchHandler handler, ActionListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    static ActionDispatcher obtain(DispatchHandler handler, ActionListener listener) {
        ActionDispatcher dispatcher = sPool.obtain();
        // A null from the pool means none is free, so a new one is built.
        if (dispatcher == null) {
            dispatcher = new ActionDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }
        return dispatcher;
    }

    @Override
    public void onResult(int status, String responseString) {
        post(listener -> listener.onResult(status, responseString), true);
    }

    @Override
    public void onStatusUpdate(int status, String data) {
        // false: after a status update the dispatcher stays bound for further callbacks.
        post(listener -> listener.onStatusUpdate(status, data), false);
    }

    @Override
    public void onError(int errorCode, String errorString) {
        post(listener -> listener.onError(errorCode, errorString), true);
    }

    @Override
    public void onResultWithExtraData(int status, String responseString, String extraData) {
        post(listener -> listener.onResult(status, responseString, extraData), true);
    }

    @Override
    public void onStatusUpdateWithExtraData(int status, String data, String extraData) {
        post(listener -> listener.onStatusUpdate(status, data, extraData), false);
    }

    @Override
    public void onErrorWithExtraData(int errorCode, String errorString, String extraData) {
        post(listener -> listener.onError(errorCode, errorString, extraData), true);
    }

    private void post(Callback callback, boolean ends) {
        // The locals keep the check and the post consistent if a last callback recycles this
        // dispatcher on another binder thread.
        ActionListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            // The message captures the listener and the callback, not this dispatcher, so it still
            // reaches the right listener if the dispatcher is recycled or reused before the looper
            // runs it.
            IMsgHandle msg = () -> {
                try {
                    callback.call(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            };
            // DispatchHandler ignores what; only obj, the IMsgHandle, is used.
            handler.sendMessage(handler.obtainMessage(1, msg));
        }
        if (ends) {
            // Recycling comes after posting, so clearing the fields cannot affect the message
            // already queued.
            sPool.recycle(this);
        }
    }

    @Override
    public void recycle() {
        // With both fields null, post delivers nothing until obtain rebinds this instance.
        mDispatchHandler = null;
        mListener = null;
    }

    private interface Callback {
        void call(ActionListener listener) throws RemoteException;
    }
}
