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

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String getGlobalSettings(Context context, String key) {
        String value = Settings.Global.getString(context.getContentResolver(), key);
        return value == null ? "" : value;
    }
}
