/*
 * Client-side singleton wrapper around a remote robot settings interface, which it fetches from a
 * binder pool in onConnect. Numeric getters and setters go through the string forms, converting
 * values to and from text. A missing key, an unconnected interface or a RemoteException gives an
 * empty string, zero or false instead of an error. Listener registration pairs each
 * RobotSettingListener with one RobotSettingDispatcher, reusing it and merging key lists on
 * re-registration. The listener records that dispatcher, which unregistration later needs to find
 * it.
 */
package com.qualefen.coreservice.client.robotsetting;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.OrionBase;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.IRobotSettingApi;
import com.qualefen.coreservice.client.BaseSubApi;
import com.qualefen.coreservice.client.ProductInfo;
import com.qualefen.coreservice.client.messagedispatcher.RobotSettingDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RobotSettingApi extends BaseSubApi {
    public static final String TAG = RobotSettingApi.class.getSimpleName();
    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from building two instances.
     */
    private static RobotSettingApi instance;
    /**
     * Null until onConnect obtains it, and every call checks it first, so calls made before
     * connecting return defaults or do nothing.
     */
    private IRobotSettingApi mApi;

    private RobotSettingApi() {
        startNewThread(TAG);
    }

    public synchronized static RobotSettingApi getInstance() {
        if (instance == null) {
            instance = new RobotSettingApi();
        }
        return instance;
    }

    @Override
    public void onConnect(IRobotBinderPool pool, Context context) {
        Log.i(TAG, "on connect");
        try {
            // If this throws, mApi stays as it was and the environment setup below still runs,
            // reading an empty zone and a false environment flag.
            mApi = IRobotSettingApi.Stub.asInterface(pool.queryBinder(4, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // 设置OrionBase的环境
        String zone = RobotSettingApi.getInstance().getRobotString("robot_settings_cloud_server_zone");
        // The environment flag is true only when the stored value parses to 1; an empty or
        // non-numeric value parses to 0 and gives false.
        OrionBase.setDomainEnv(ProductInfo.isOverSea(), zone,
                RobotSettingApi.getInstance().getRobotInt("robot_setting_system_environment") == 1);
    }

    /**
     * 检查是否包含某项设置
     *
     * @param key 所查询设置的键名
     * @return 如果包含该键名则返回true
     */
    public boolean containsRobotConfig(String key) {
        if (!TextUtils.isEmpty(key) && mApi != null) {
            try {
                return mApi.containsRobotConfig(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 检查是否有以某项设置为前缀的功能
     *
     * @param prefixKey 需要检测的键名前缀
     * @return 存在则返回true
     */
    public boolean hasRobotSetting(String prefixKey) {
        if (TextUtils.isEmpty(prefixKey) || mApi == null) {
            return false;
        }
        try {
            return mApi.hasRobotSetting(prefixKey);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取系统设置的int值
     *
     * @param key 所查询设置的键名
     * @return 设置值，无法解析时返回0
     */
    public int getRobotInt(String key) {
        String result = getRobotString(key);
        try {
            // For example "42" gives 42, while "" or "1.5" throws NumberFormatException and maps
            // to 0.
            return Integer.valueOf(result);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取系统设置的float值
     *
     * @param key 所查询设置的键名
     * @return 设置值，无法解析时返回0
     */
    public float getRobotFloat(String key) {
        String result = getRobotString(key);
        try {
            // For example "0.5" gives 0.5f, and "" is caught and gives 0f.
            return Float.valueOf(result);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * 获取系统设置的String值
     *
     * @param key 所查询设置的键名
     * @return 设置值，获取失败时返回空字符串
     */
    public String getRobotString(String key) {
        if (!TextUtils.isEmpty(key) && mApi != null) {
            try {
                return mApi.getRobotSetting(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The same empty string is returned for a missing key, an unconnected interface and a
        // failed call, so callers cannot tell these cases from a stored empty value.
        return "";
    }

    /**
     * 设置系统设置(int)
     *
     * @param key   所查询设置的键名
     * @param value 所设置的值
     */
    public void setRobotInt(String key, int value) {
        // Stored as decimal text, so 3 becomes "3", which getRobotInt parses back.
        setRobotString(key, String.valueOf(value));
    }

    /**
     * 设置系统设置(float)
     *
     * @param key   所查询设置的键名
     * @param value 所设置的值
     */
    public void setRobotFloat(String key, float value) {
        // Stored as text, so 0.5f becomes "0.5", which getRobotFloat parses back.
        setRobotString(key, String.valueOf(value));
    }

    /**
     * 设置系统设置(String)
     *
     * @param key   所查询设置的键名
     * @param value 所设置的值
     */
    public void setRobotString(String key, String value) {
        if (!TextUtils.isEmpty(key) && mApi != null) {
            try {
                mApi.setRobotSetting(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册机器人设置变更监听
     *
     * @param listener 设置变更监听
     * @param keys     设置名称
     */
    public void registerRobotSettingListener(RobotSettingListener listener, String... keys) {
        // Only listener, keys or mApi being absent makes this a silent no-op. No error is
        // reported to the caller.
        if (listener == null || keys.length == 0 || mApi == null) {
            return;
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and keys from an earlier
        // registration may be appended below.
        List<String> keyList = new ArrayList<>(Arrays.asList(keys));
        try {
            RobotSettingDispatcher dispatcher;
            // A dispatcher already on the listener means it was registered before, so its old keys
            // are merged in. For example, old [a, b] plus new [b, c] gives [b, c, a], sent with
            // the same dispatcher.
            if (listener.getDispatcher() != null) {
                //如果以前注册过, 沿用之前的dispatcher, 拼接列表
                dispatcher = listener.getDispatcher();
                List<String> previousKeys = listener.getKeyList();
                for (String key : previousKeys) {
                    if (!keyList.contains(key)) {
                        keyList.add(key);
                    }
                }
            } else {
                //如果以前没注册过, 申请新的dispatcher
                if (this.mHandlerThread == null) {
                    dispatcher = this.mMessageDispatcher.obtainRobotSettingDispatcher(listener);
                } else {
                    dispatcher = this.mMessageDispatcher.obtainRobotSettingDispatcher(
                            this.mHandlerThread.getLooper(), listener);
                }
            }
            //注册
            listener.onRegistered(dispatcher, keyList);//回调listener保存dispatcher及监听列表
            this.mApi.registerRobotSettingListener(keyList, dispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册监听,同时清除RobotSettingListener中的dispatcher与监听列表
     *
     * @param listener 事件的回调
     */
    public void unRegisterRobotSettingListener(RobotSettingListener listener) {
        if (listener == null) {
            return;
        }
        // A listener that was never registered, or was already unregistered, has no dispatcher and
        // so nothing to remove.
        if (listener.getDispatcher() == null) {
            return;
        }
        if (mApi != null) {
            try {
                mApi.unregisterRobotSettingListener(listener.getDispatcher());
                // Cleared only after the remote call returns, so on a RemoteException or a null
                // mApi the listener keeps its dispatcher and keys.
                listener.onUnRegistered();//注销成功后回调listener,清除dispatcher
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
