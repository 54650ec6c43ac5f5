/*
 * Binder callback that forwards surface-share errors and status updates to a SurfaceShareListener,
 * as pooled SurfaceShareMessage objects posted with code 9 to a DispatchHandler. An error ends the
 * dispatcher's use: it is recycled right after posting. Status updates leave it bound. Once
 * cleared, further callbacks are only logged.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.os.RemoteException;
import android.util.Log;

import com.qualefen.coreservice.client.surfaceshare.SurfaceShareListener;
import com.qualefen.coreservice.listener.ISurfaceShareListener;

public class SurfaceShareDispatcher extends ISurfaceShareListener.Stub implements IRecyclable {
    private static final String TAG = SurfaceShareDispatcher.class.getSimpleName();
    private SurfaceShareListener mListener;
    private DispatchHandler mDispatchHandler;
    private static RecyclablePool<SurfaceShareDispatcher> sPool = new RecyclablePool<>();

    private SurfaceShareDispatcher(DispatchHandler handler, SurfaceShareListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    static SurfaceShareDispatcher obtain(DispatchHandler handler, SurfaceShareListener listener) {
        SurfaceShareDispatcher dispatcher = sPool.obtain();
        if (dispatcher == null) {
            dispatcher = new SurfaceShareDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }

        return dispatcher;
    }

    @Override
    public void onError(int status, String data) throws RemoteException {
        // The message captures the listener before recycle clears the fields, so the queued error
        // still reaches it.
        DispatchHandler handler = mDispatchHandler;
        SurfaceShareListener listener = mListener;
        if (handler != null && listener != null) {
            handler.sendMessage(handler.obtainMessage(9,
                    SurfaceShareMessage.obtain(listener, SurfaceShareMessage.MsgType.error, data,
                            status)));
            // Recycling clears the handler and listener, so any later onError or onStatusUpdate on
            // this binder falls to the log branch.
            sPool.recycle(this);
        } else {
            // Reached when the dispatcher was never bound or was already recycled. The event is
            // lost apart from this log line.
            Log.e(TAG, "onError status = " + status + "; data = " + data);
        }
    }

    @Override
    public void onStatusUpdate(int status, String data) throws RemoteException {
        DispatchHandler handler = mDispatchHandler;
        SurfaceShareListener listener = mListener;
        // Unlike onError, there is no recycle here, so a dispatcher keeps receiving status updates
        // until an error arrives.
        if (handler != null && listener != null) {
            handler.sendMessage(handler.obtainMessage(9,
                    SurfaceShareMessage.obtain(listener, SurfaceShareMessage.MsgType.status, data,
                            status)));
        } else {
            Log.e(TAG, "onStatusUpdate status = " + status + "; data = " + data);
        }
    }

    @Override
    public void recycle() {
        mDispatchHandler = null;
        mListener = null;
    }
}
