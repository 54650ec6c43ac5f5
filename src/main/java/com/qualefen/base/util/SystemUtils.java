package com.qualefen.base.util;

import android.os.Build;
import android.text.TextUtils;

import com.qualefen.base.config.Constants;

import java.lang.reflect.Method;

/**
 * Device facts from the system properties. Runs in Constants' static init, so nothing here
 * throws: a property that can't be read gives its default.
 */
public class SystemUtils {

    public static String getSystemBuildType() {
        return getSystemProperty("ro.build.type", "");
    }

    public static String getSystemBrand() {
        return getSystemProperty("ro.product.brand", Constants.ROBOT_BRAND);
    }

    public static String getSystemModel() {
        return getSystemProperty("ro.product.model", Constants.ROBOT_MODEL);
    }

    public static String getSystemSerialNo() {
        // Build.SERIAL is used when the robot serial property is unset.
        return getSystemProperty("ro.robot.serialno", Build.SERIAL);
    }

    public static String getSystemVersion() {
        return getSystemProperty("ro.product.releasenum", "1.100.0");
    }

    /** The heap figures of this process, for the log. */
    public static String getMemInfo() {
        // All three figures are in bytes.
        Runtime runtime = Runtime.getRuntime();
        return "max: " + runtime.maxMemory() + ", total: " + runtime.totalMemory()
                + ", free: " + runtime.freeMemory();
    }

    private static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is hidden API, so it is reached by reflection. Any failure, of any
            // Throwable type, gives the default.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An empty value also gives the default.
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
