package com.qualefen.coreservice.listener;

/** A watched robot setting changed; onUnregister ends the registration. */
oneway interface IRobotSettingListener {
    void onRobotSettingChanged(String key);
    void onUnregister();
}
