/*
 * Binder callback that forwards robot-setting change notices to a RobotSettingListener by posting
 * RobotSettingMessage objects, with code 6, to a DispatchHandler. Instances come from a static
 * pool via obtain. onUnregister clears the handler and listener, so later notices are dropped.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.robotsetting.RobotSettingListener;
import com.qualefen.coreservice.listener.IRobotSettingListener;

public class RobotSettingDispatcher extends IRobotSettingListener.Stub implements IRecyclable {

    private static RecyclablePool<RobotSettingDispatcher> sPool = new RecyclablePool<>();
    private RobotSettingListener mListener;
    private DispatchHandler mDispatchHandler;

    private RobotSettingDispatcher(DispatchHandler handler, RobotSettingListener listener) {
        mDispatchHandler = handler;
        mListener = listener;
    }

    /**
     * Reuses a pooled instance when one exists and rebinds it to the new handler and listener;
     * otherwise it builds one.
     */
    static RobotSettingDispatcher obtain(DispatchHandler handler, RobotSettingListener listener) {
        RobotSettingDispatcher dispatcher = sPool.obtain();
        if (dispatcher == null) {
            dispatcher = new RobotSettingDispatcher(handler, listener);
        } else {
            dispatcher.mDispatchHandler = handler;
            dispatcher.mListener = listener;
        }

        return dispatcher;
    }

    @Override
    public void recycle() {
        mDispatchHandler = null;
        mListener = null;
    }

    @Override
    public void onRobotSettingChanged(String key) {
        RobotSettingListener listener = mListener;
        DispatchHandler handler = mDispatchHandler;
        // Both fields are null after recycle, which is how a cleared dispatcher ignores late
        // callbacks.
        if (listener != null && handler != null) {
            RobotSettingMessage msg = new RobotSettingMessage(key, listener);
            handler.sendMessage(handler.obtainMessage(6, msg));
        }
    }

    @Override
    public void onUnregister() {
        recycle();
    }
}
