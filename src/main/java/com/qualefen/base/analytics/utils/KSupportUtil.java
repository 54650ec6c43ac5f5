package com.qualefen.base.analytics.utils;

import android.content.Context;

import com.qualefen.base.util.CommonUtils;

import java.io.File;

/**
 * The analytics cache folders, under the app's cache dir, and the network check.
 */
public class KSupportUtil {

    /** The folder name under the cache dir, made if absent; null when it can't be made. */
    public static File getExistOrCreate_CACHE_DIR(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // mkdirs is false for a folder that already exists, so isDirectory covers it; null when a
        // file holds that name.
        return dir.mkdirs() || dir.isDirectory() ? dir : null;
    }

    /** The folder name under the cache dir; null when it doesn't exist. */
    public static File getExisted_CACHE_DIR(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // Never creates the folder.
        return dir.isDirectory() ? dir : null;
    }

    public static boolean isNetworkActive(Context context) {
        return CommonUtils.canTryConnection(context);
    }
}
