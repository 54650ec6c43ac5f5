package com.qualefen.coreservice;

import com.qualefen.coreservice.IModuleCallback;
import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.listener.IActionListener;

/** The binder the pool hands RobotApi: commands, status subscriptions and the module callback. */
interface IRobotRegistry {
    int startAction(int reqId, int actionId, String param, IActionListener listener);
    String registerStatusListener(String type, IStatusListener listener);
    boolean unregisterStatusListener(String id);
    boolean setCallback(IModuleCallback callback);
}
