package com.qualefen.coreservice.client.messagedispatcher;

/**
 * A callback posted to a DispatchHandler, run on its looper.
 */
interface IMsgHandle {
    /**
     * DispatchHandler calls this on its looper's thread.
     */
    void handleMessage();
}
