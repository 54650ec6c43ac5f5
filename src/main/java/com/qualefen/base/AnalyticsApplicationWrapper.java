package com.qualefen.base;

import android.content.Context;

/**
 * Holds the context QualeFenAnalytics.init is given, for the analytics parts that are reached
 * without one (the events' network state, the public data). Null until init.
 */
public class AnalyticsApplicationWrapper {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        // Replaces any earlier context; passing null clears it again.
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
