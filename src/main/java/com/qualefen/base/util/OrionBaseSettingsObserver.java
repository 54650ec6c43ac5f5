/*
 * Reacts to settings changes. When the changed URI's last path segment names the robot platform
 * setting, it rereads that value from Settings.Global and hands it to LocalUtils.setRobotPlatform.
 * getGlobalSettings falls back to the caller's default when its input is missing or the stored
 * value is empty.
 */
package com.qualefen.base.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.ApplicationWrapper;

/**
 * settings ContentObserver
 */
public class OrionBaseSettingsObserver extends ContentObserver {
    private static final String TAG = "SettingsObserver:OB";
    public static final String ROBOT_SETTING_PLATFORM_NAME = "robot_setting_platform_name";
    private static final String AUTHORITY = "settings";
    private static final String TABLE = "global";
    public static final Uri CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY + "/" + TABLE);

    public OrionBaseSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Log.i(TAG, "onChange: " + "host:" + uri.getHost()
                + " path:" + uri.getLastPathSegment()
        );
        // The last segment names the changed setting. A URI with no path gives nothing to dispatch
        // on.
        String settingsItem = uri.getLastPathSegment();
        if (TextUtils.isEmpty(settingsItem)) {
            Log.w(TAG, "onChange: settingsItem is empty");
            return;
        }
        switch (settingsItem) {
            case ROBOT_SETTING_PLATFORM_NAME:
                // The value is reread rather than taken from the notification. A missing or empty
                // setting becomes "", which is still passed to setRobotPlatform.
                String platform = getGlobalSettings(ApplicationWrapper.getApplicationContext(),
                        settingsItem, "");
                Log.i(TAG, "onChange: platform=" + platform);
                LocalUtils.setRobotPlatform(platform);
                break;
            default:
                Log.w(TAG, "onChange: settingsItem" + settingsItem);
                break;
        }
    }

    public static String getGlobalSettings(Context context, String key, String defaultValue) {
        if (TextUtils.isEmpty(key) || context == null) {
            return defaultValue;
        }
        String result = Settings.Global.getString(context.getContentResolver(), key);
        // Empty stored values count as absent, so both return the default.
        if (!TextUtils.isEmpty(result)) {
            defaultValue = result;
        }
        return defaultValue;
    }
}
