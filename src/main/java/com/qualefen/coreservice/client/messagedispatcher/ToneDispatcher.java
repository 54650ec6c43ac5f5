/*
 * Binder callback that relays tone events to a ToneListener by posting ToneMessage objects, with
 * code 4, to a DispatchHandler. Start keeps the dispatcher bound. Stop, error and complete each
 * post their message when bound and then recycle it into a static pool, which nulls the handler
 * and listener.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.listener.ToneListener;
import com.qualefen.coreservice.listener.IToneListener;

public class ToneDispatcher extends IToneListener.Stub implements IRecyclable {
    private static final String TAG = ToneDispatcher.class.getSimpleName();
    private ToneListener mListener;
    private DispatchHandler mDispatchHandler;
    private static RecyclablePool<ToneDispatcher> sPool = new RecyclablePool<>();

    private ToneDispatcher(DispatchHandler handler, ToneListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    /**
     * Takes a pooled instance if there is one and rebinds it, or else constructs one. Either way,
     * the result is bound to the given handler and listener.
     */
    static ToneDispatcher obtain(DispatchHandler handler, ToneListener listener) {
        ToneDispatcher dispatcher = sPool.obtain();
        if (dispatcher == null) {
            dispatcher = new ToneDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }

        return dispatcher;
    }

    @Override
    public void onStart() {
        // Reading both fields into locals means the check and the post use the same pair even if
        // recycle runs in between.
        ToneListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(4,
                    new ToneMessage(ToneMessage.TYPE_START, listener)));
        }
    }

    @Override
    public void onStop() {
        ToneListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(4,
                    new ToneMessage(ToneMessage.TYPE_STOP, listener)));
        }
        // Recycling happens whether or not a message was posted. After any end event, this
        // instance reports nothing more until obtain rebinds it.
        sPool.recycle(this);
    }

    @Override
    public void onError() {
        ToneListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(4,
                    new ToneMessage(ToneMessage.TYPE_ERROR, listener)));
        }
        sPool.recycle(this);
    }

    @Override
    public void onComplete() {
        ToneListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(4,
                    new ToneMessage(ToneMessage.TYPE_COMPLETE, listener)));
        }
        sPool.recycle(this);
    }

    @Override
    public void recycle() {
        mDispatchHandler = null;
        mListener = null;
    }
}
