package com.qualefen.coreservice.client.messagedispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the callbacks that the dispatchers post from binder threads on one looper. The message's
 * what only tells the kinds apart; obj is always an IMsgHandle.
 */
class DispatchHandler extends Handler {

    DispatchHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        ((IMsgHandle) msg.obj).handleMessage();
    }
}
