/*
 * Gives one HandlerThread, named and started lazily, shared by every caller in the process.
 */
package com.qualefen.base.util;

import android.os.HandlerThread;

/**
 * The SDK's shared background thread, started on first use.
 */
public class OrionBaseHandlerThread {
    private static HandlerThread sDefaultHandlerThread;

    /**
     * Synchronized, so two first callers at once cannot start two threads.
     */
    public static synchronized HandlerThread getDefaultHandlerThread() {
        if (sDefaultHandlerThread == null) {
            sDefaultHandlerThread = new HandlerThread("orionbase.default.thread");
            sDefaultHandlerThread.start();
        }
        return sDefaultHandlerThread;
    }
}
