/*
 * A base for a sub-API that BaseApi connects with the binder pool and context and later
 * disconnects. startNewThread creates and starts one HandlerThread the first time it is called.
 */
package com.qualefen.coreservice.client;

import android.content.Context;
import android.os.HandlerThread;

import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.messagedispatcher.MessageDispatcher;

public abstract class BaseSubApi {

    protected MessageDispatcher mMessageDispatcher = new MessageDispatcher();
    protected HandlerThread mHandlerThread;

    public abstract void onConnect(IRobotBinderPool robotBinderPool, Context context);

    public void onDisconnect() {
    }

    protected void startNewThread(String name) {
        // Later calls keep the first thread and ignore their name argument.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(name);
            mHandlerThread.start();
        }
    }
}
