/*
 * Base class for setting-change callbacks that also holds the dispatcher and key list
 * RobotSettingApi assigns at registration and clears at unregistration. Subclasses override
 * onRobotSettingChanged, while the final bookkeeping methods stop them from changing how that
 * state is kept.
 */
package com.qualefen.coreservice.client.robotsetting;

import com.qualefen.coreservice.client.messagedispatcher.RobotSettingDispatcher;

import java.util.List;

/**
 * 机器人配置变化监听
 */
public class RobotSettingListener {
    private RobotSettingDispatcher mDispatcher = null;
    /**
     * Null until registered; after a re-registration it is the merged list built by
     * RobotSettingApi.
     */
    private List<String> mKeyList;

    /**
     * 注册成功后会回调这个方法
     *
     * @param dispatcher 消息分发器
     * @param keyList    监听键列表
     */
    final public void onRegistered(RobotSettingDispatcher dispatcher, List<String> keyList) {
        this.mDispatcher = dispatcher;
        this.mKeyList = keyList;
    }

    /**
     * 注销成功后会回调这个方法
     */
    final public void onUnRegistered() {
        this.mDispatcher = null;
        this.mKeyList = null;
    }

    /**
     * 获取消息分发器
     *
     * @return 消息分发器
     */
    final public RobotSettingDispatcher getDispatcher() {
        return mDispatcher;
    }

    /**
     * 获取已注册的监听键列表
     *
     * @return 注册的监听列表
     */
    final public List<String> getKeyList() {
        return mKeyList;
    }

    /**
     * 监听机器人设置更新，子类需要重写
     *
     * @param key 变化的设置键名
     */
    public void onRobotSettingChanged(String key) {
    }

}
