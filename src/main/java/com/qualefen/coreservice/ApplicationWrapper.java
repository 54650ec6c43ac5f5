package com.qualefen.coreservice;

import android.content.Context;

/**
 * Holds the context the SDK was given when it connected, for calls that take none.
 */
public class ApplicationWrapper {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Null until RobotApi.connectServer sets the application context.
     */
    public static Context getContext() {
        return sContext;
    }
}
