package com.qualefen.coreservice;

import com.qualefen.coreservice.listener.IRobotSettingListener;

/** The core service's robot settings (pool code 4): read, write and watch them by key. */
interface IRobotSettingApi {
    boolean containsRobotConfig(String key);
    boolean hasRobotSetting(String prefixKey);
    String getRobotSetting(String key);
    void setRobotSetting(String key, String value);
    void registerRobotSettingListener(in List<String> keys, IRobotSettingListener listener);
    void unregisterRobotSettingListener(IRobotSettingListener listener);
}
