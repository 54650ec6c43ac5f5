/*
 * Builds and keeps one process-wide JSON object of common analytics parameters. preparePublicData
 * must run first: it replaces the object and lets the config add its own fields. getPublicDataJson
 * then writes device, identity, time and setter-supplied values into that same object and returns
 * it, and addPublicDataJson merges extra keys into it. The setters store plain strings in static
 * fields, and their getters turn null or empty into "", except network type, which falls back to a
 * live query. The two object methods synchronize on the class; preparePublicData does not.
 */
package com.qualefen.base.analytics.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qualefen.base.AnalyticsApplicationWrapper;
import com.qualefen.base.analytics.interfaces.IAnalyticsConfig;
import com.qualefen.base.util.CommonUtils;
import com.qualefen.base.util.LocalUtils;
import com.qualefen.base.util.Logger;
import com.qualefen.base.util.SystemUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：公共参数
 */
public class PublicDataUtils {

    /**
     * Every caller receives this same instance, not a copy, so later puts are visible to anyone
     * already holding it.
     */
    private static JSONObject sPublicDataJson;

    private static String mNetworkType;
    private static String mPlatform;
    private static String mCharacter;
    private static String mOSType;
    private static String mRnVersion;
    private static String mOSLan;
    private static String mLan; 

    public static void preparePublicData(Context context, IAnalyticsConfig config) {
        // The reset comes before the null check, so a null config still leaves an empty, usable
        // object and drops any earlier keys.
        sPublicDataJson = new JSONObject();
        if (config == null) {
            return;
        }
        try {
            config.addPublicData(sPublicDataJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取公共参数
     *
     * @return JSONObject
     */
    public static synchronized JSONObject getPublicDataJson() {
        // In debug builds, calling this before preparePublicData fails fast; otherwise the method
        // returns null.
        if (sPublicDataJson == null && Logger.debuggable()) {
            throw new RuntimeException("Run preparePublicData firstly!!");
        }
        try {
            // Fields are rewritten on every call, so send_time reflects this call, and these keys
            // overwrite any same-named keys added by the config or by addPublicDataJson.
            if (sPublicDataJson != null) {
                // 客户端系统类型
                sPublicDataJson.put("os_type", getOSType());
                // 客户端品牌
                sPublicDataJson.put("brand", SystemUtils.getSystemBrand());
                // 客户端型号
                sPublicDataJson.put("model", SystemUtils.getSystemModel());
                // 客户端设备唯一id
                sPublicDataJson.put("rdid", SystemUtils.getSystemSerialNo());
                // 机器人uuid
                sPublicDataJson.put("ruid", LocalUtils.getRobotUUID(AnalyticsApplicationWrapper.getApplicationContext()));
                // 企业id
                sPublicDataJson.put("corpid", LocalUtils.getVoiceCorpId(AnalyticsApplicationWrapper.getApplicationContext()));
                // 系统版本号
                sPublicDataJson.put("version", SystemUtils.getSystemVersion());
                // 上报时间（Unix时间戳）
                sPublicDataJson.put("send_time", String.valueOf(System.currentTimeMillis()));
                // 网络类型
                sPublicDataJson.put("network", getNetworkType());
                // 平台标识
                sPublicDataJson.put("platform", getPlatform());
                //  rn 版本号
                sPublicDataJson.put("rn_version", getRnVersion());   
                sPublicDataJson.put("character", getCharacter());
                //  当前os语言
                sPublicDataJson.put("os_lan", getOSLan());
                //  当前客户端语言
                sPublicDataJson.put("lan", getLan());    
            }
        } catch (Exception e) {
            // An exception stops the puts at that key; keys written before it keep their new
            // values, and the object is still returned.
            e.printStackTrace();
        }
        return sPublicDataJson;
    }

    public static synchronized void addPublicDataJson(JSONObject json) {
        if (sPublicDataJson == null && Logger.debuggable()) {
            throw new RuntimeException("Run preparePublicData firstly!!");
        }
        if (json == null) {
            return;
        }
        // Existing keys with the same name are replaced, but a merged key matching a fixed field
        // is overwritten again on the next getPublicDataJson call.
        Iterator<String> keys = json.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            try {
                if (sPublicDataJson != null) {
                    sPublicDataJson.put(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting null or "" restores the live fallback in getNetworkType.
     */
    public static void setNetworkType(String networkType) {
        mNetworkType = networkType;
    }

    public static String getNetworkType() {
        // With no override, the current network state is read from CommonUtils on each call and
        // converted with String.valueOf.
        if (TextUtils.isEmpty(mNetworkType)) {
            return String.valueOf(CommonUtils.getNetworkState(AnalyticsApplicationWrapper.getApplicationContext()));
        } else {
            return mNetworkType;
        }
    }

    public static void setPlatform(String platform) {
        mPlatform = platform;
    }

    public static String getPlatform() {
        // Returning "" instead of null keeps the key present, because org.json's put with a null
        // value removes the key.
        if (TextUtils.isEmpty(mPlatform)) {
            return "";
        } else {
            return mPlatform;
        }
    }

    public static void setCharacter(String mCharacter) {
        PublicDataUtils.mCharacter = mCharacter;
    }
    
    public static String getCharacter() {
        if (TextUtils.isEmpty(mCharacter)) {
            return "";
        } else {
            return mCharacter;
        }
    }    

    public static void setOSType(String os) {
        mOSType = os;
    }

    public static String getOSType() {
        if (TextUtils.isEmpty(mOSType)) {
            return "";
        } else {
            return mOSType;
        }
    }

    public static void setRnVersion(String mRnVersion) {
        PublicDataUtils.mRnVersion = mRnVersion;
    }

    public static String getRnVersion() {
        if (TextUtils.isEmpty(mRnVersion)) {
            return "";
        } else {
            return mRnVersion;
        }
    }

    public static void setOSLan( String mOSLan){
        PublicDataUtils.mOSLan = mOSLan;
    }

    public static String getOSLan(){
        if (TextUtils.isEmpty(mOSLan)) {
            return "";
        } else {
            return mOSLan;
        }
    }

    public static void setLan( String mLan){
        PublicDataUtils.mLan = mLan;
    }

    /**
     * Follows the same empty-to-"" rule as the other getters; the value comes only from setLan.
     */
    public static String getLan(){
        if (TextUtils.isEmpty(mLan)) {
            return "";
        } else {
            return mLan;
        }
    }
    

}
