/*
 * Each obtain method gets a dispatcher from its type's obtain and binds it to a DispatchHandler.
 * They all share one handler on the main looper, except the setting overload that takes a Looper.
 * Status dispatchers are released by the id the service gave, not by listener.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.os.Looper;

import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.listener.ActionListener;
import com.qualefen.coreservice.client.listener.TextListener;
import com.qualefen.coreservice.client.listener.ToneListener;
import com.qualefen.coreservice.client.robotsetting.RobotSettingListener;

/**
 * Hands out the binder-side dispatchers for client listeners; their callbacks run on the main
 * thread, or on the looper given.
 */
public class MessageDispatcher {
    /**
     * One handler per instance, so callbacks it runs go through the main thread's queue in the
     * order they were posted.
     */
    private final DispatchHandler mDispatchHandler = new DispatchHandler(Looper.getMainLooper());

    public StatusDispatcher obtainStatusDispatcher(StatusListener listener) {
        return StatusDispatcher.obtain(mDispatchHandler, listener);
    }

    public void unregisterStatusDispatcher(String id) {
        // Keyed by the service's id, so no listener is needed here.
        StatusDispatcher.unregister(id);
    }

    public ActionDispatcher obtainActionDispatcher(ActionListener listener) {
        return ActionDispatcher.obtain(mDispatchHandler, listener);
    }

    public RobotSettingDispatcher obtainRobotSettingDispatcher(RobotSettingListener listener) {
        return RobotSettingDispatcher.obtain(mDispatchHandler, listener);
    }

    /**
     * The listener hears its changes on the given looper's thread.
     */
    public RobotSettingDispatcher obtainRobotSettingDispatcher(Looper looper,
                                                               RobotSettingListener listener) {
        // Builds a new handler for each call; the caller's looper must keep running for changes to
        // be heard.
        return RobotSettingDispatcher.obtain(new DispatchHandler(looper), listener);
    }

    public TextDispatcher obtainTextDispatcher(TextListener listener) {
        return TextDispatcher.obtain(mDispatchHandler, listener);
    }

    public ToneDispatcher obtainToneDispatcher(ToneListener listener) {
        return ToneDispatcher.obtain(mDispatchHandler, listener);
    }
}
