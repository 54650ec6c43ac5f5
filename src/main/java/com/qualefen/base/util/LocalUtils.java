package com.qualefen.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The app's and the robot's identity, read from the package and from the Android global
 * settings that the robot's system keeps.
 */
public class LocalUtils {
    private static final String SETTINGS_GLOBAL_CORP_UUID = "corp_uuid";
    private static final String SETTINGS_GLOBAL_ROBOT_UUID = "robot_uuid";
    private static final String SETTINGS_GLOBAL_VOICE_CORP_ID = "voice_corp_id";
    /** "0" turns crash and ANR uploads off; unset leaves them on. */
    private static final String SETTINGS_GLOBAL_AUTO_COLLECT_CRASH_LOG = "auto_collect_crash_log";

    public static String getAutoCollectCrashLog(Context context) {
        // Unlike the other global settings, unset comes back as null rather than "", so unset can
        // be told from an empty value.
        return Settings.Global.getString(context.getContentResolver(), SETTINGS_GLOBAL_AUTO_COLLECT_CRASH_LOG);
    }

    public static String getCorpUUID(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_CORP_UUID);
    }

    public static String getRobotUUID(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_ROBOT_UUID);
    }

    public static String getVoiceCorpId(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_VOICE_CORP_ID);
    }

    /** The version set by setAppVersion, else the package's versionCode. */
    public static String getVersionCode(Context context) {
        // A version set here wins over the package's, even an empty one.
        if (sAppVersion != null) {
            return sAppVersion;
        }
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Empty when the package cannot be found.
            return "";
        }
    }

    private static String getGlobalSettings(Context context, String key) {
        String value = Settings.Global.getString(context.getContentResolver(), key);
        // An unset setting reads as an empty string.
        return value == null ? "" : value;
    }

    // The app's metadata as the host sets it through OrionBase; null where it sets none.
    private static String sJsRole;
    private static String sJsScene;
    private static String sPackageName;
    private static String sAppName;
    private static String sAppVersion;
    private static String sOptJson;
    private static String sModel;
    private static String sChannelNumber;
    private static String sRobotPlatform;

    /**
     * The values are static, so the last one set holds for the whole process.
     */
    public static void setJsRole(String jsRole) {
        sJsRole = jsRole;
    }

    public static String getJsRole() {
        return sJsRole;
    }

    public static void setJsScene(String jsScene) {
        sJsScene = jsScene;
    }

    public static String getJsScene() {
        return sJsScene;
    }

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    /** The name set by setPackageName, else the app's package. */
    public static String getPackageName(Context context) {
        // Only null means unset; an empty name that is set is returned as it is.
        return sPackageName != null ? sPackageName : context.getPackageName();
    }

    public static void setAppName(String appName) {
        sAppName = appName;
    }

    /** The name set by setAppName, else the app's label. */
    public static String getAppName(Context context) {
        // Only null means unset; otherwise the label is loaded from the package manager on each
        // call.
        return sAppName != null ? sAppName
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void setAppVersion(String appVersion) {
        sAppVersion = appVersion;
    }

    public static void setOptJson(String optJson) {
        sOptJson = optJson;
    }

    public static String getOptJson() {
        return sOptJson;
    }

    public static void setModel(String model) {
        sModel = model;
    }

    public static void setChannelNumber(String channelNumber) {
        sChannelNumber = channelNumber;
    }

    /** The robot's platform (the global setting robot_setting_platform_name). */
    public static void setRobotPlatform(String robotPlatform) {
        sRobotPlatform = robotPlatform;
    }
}
