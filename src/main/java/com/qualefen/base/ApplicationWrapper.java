package com.qualefen.base;

import android.content.Context;

/**
 * Holds the application context for the SDK parts that are reached without one (the error-info
 * resolver, the dropbox reader, the settings observer). Null until it is set.
 */
public class ApplicationWrapper {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        // OrionBaseCore.Builder.build sets this; before that, ErrorInfoResolver.insert fails on
        // the null context.
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
