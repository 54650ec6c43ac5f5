/*
 * Binder callback that turns text playback events into TextMessage objects posted with code 3 to a
 * DispatchHandler for a TextListener. onStart leaves the dispatcher bound. Stop, error and
 * complete each end its use and return it to a static pool.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.listener.TextListener;
import com.qualefen.coreservice.listener.ITextListener;

public class TextDispatcher extends ITextListener.Stub implements IRecyclable {
    private static final String TAG = TextDispatcher.class.getSimpleName();
    private TextListener mListener;
    private DispatchHandler mDispatchHandler;
    private static RecyclablePool<TextDispatcher> sPool = new RecyclablePool<>();

    private TextDispatcher(DispatchHandler handler, TextListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    /**
     * Pooled instances are rebound here; a fresh one is built only when the pool is empty.
     */
    static TextDispatcher obtain(DispatchHandler handler, TextListener listener) {
        TextDispatcher dispatcher = sPool.obtain();
        if (dispatcher == null) {
            dispatcher = new TextDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }

        return dispatcher;
    }

    @Override
    public void onStart() {
        TextListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(3,
                    new TextMessage(TextMessage.TYPE_START, listener)));
        }
    }

    @Override
    public void onStop() {
        TextListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            // The new TextMessage holds its own listener reference, so clearing this dispatcher
            // afterward does not affect the queued message.
            handler.sendMessage(handler.obtainMessage(3,
                    new TextMessage(TextMessage.TYPE_STOP, listener)));
        }
        // Runs even when nothing was posted. For example, onComplete posts TYPE_COMPLETE and
        // recycles. A later onStop then finds both fields null, posts nothing and recycles again,
        // and if the instance is still pooled, the contains check keeps it from being added twice.
        sPool.recycle(this);
    }

    @Override
    public void onError() {
        TextListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(3,
                    new TextMessage(TextMessage.TYPE_ERROR, listener)));
        }
        sPool.recycle(this);
    }

    @Override
    public void onComplete() {
        TextListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        if (listener != null && handler != null) {
            handler.sendMessage(handler.obtainMessage(3,
                    new TextMessage(TextMessage.TYPE_COMPLETE, listener)));
        }
        sPool.recycle(this);
    }

    @Override
    public void recycle() {
        mDispatchHandler = null;
        mListener = null;
    }
}
