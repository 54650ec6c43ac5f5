package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.robotsetting.RobotSettingListener;

/**
 * Tells a listener, on the dispatcher's looper, which watched setting changed.
 */
class RobotSettingMessage implements IMsgHandle {
    private final String key;
    private final RobotSettingListener listener;

    /**
     * Each change gets its own message; these are not pooled.
     */
    RobotSettingMessage(String key, RobotSettingListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void handleMessage() {
        // Only the changed key is delivered, not the setting's new value.
        listener.onRobotSettingChanged(key);
    }
}
