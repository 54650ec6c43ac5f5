/*
 * obtain fills a pooled or new message with listener, type, data and status. The looper calls
 * handleMessage, which picks onError or onStatusUpdate by type and then returns the message to the
 * pool, so the message must not be posted twice or used after it runs.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.surfaceshare.SurfaceShareListener;

/**
 * Pooled message carrying a surface-share error or status to the listener; it returns itself to
 * the pool once handled.
 */
class SurfaceShareMessage implements IMsgHandle, IRecyclable {
    enum MsgType {
        error, status
    }

    private static RecyclablePool<SurfaceShareMessage> sPool = new RecyclablePool<>();
    private SurfaceShareListener listener;
    private MsgType type;
    private String data;
    private int status;

    static SurfaceShareMessage obtain(SurfaceShareListener listener, MsgType type, String data,
                                      int status) {
        SurfaceShareMessage msg = sPool.obtain();
        // An empty pool gives null, so a new message is built.
        if (msg == null) {
            msg = new SurfaceShareMessage();
        }
        msg.listener = listener;
        msg.type = type;
        msg.data = data;
        msg.status = status;
        return msg;
    }

    @Override
    public void recycle() {
        // status is not reset here, because obtain always overwrites it.
        listener = null;
        type = null;
        data = null;
    }

    @Override
    public void handleMessage() {
        if (type == MsgType.error) {
            listener.onError(status, data);
        } else {
            listener.onStatusUpdate(status, data);
        }
        sPool.recycle(this);
    }
}
