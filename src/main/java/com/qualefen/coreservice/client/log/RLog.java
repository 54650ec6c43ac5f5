package com.qualefen.coreservice.client.log;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.qualefen.coreservice.client.receiver.LogBroadcastReceiver;

/**
 * The SDK's log: a message is logged only when its priority (android.util.Log's, DEBUG to
 * ERROR) is at least the level, which LogBroadcastReceiver sets at run time.
 */
public class RLog {
    /**
     * Volatile, since the receiver sets it on the main thread while any thread logs.
     */
    private static volatile int sLevel = Log.DEBUG;

    /**
     * Registers a LogBroadcastReceiver, so that a broadcast of its action sets the level.
     */
    public static void initRLog(Context context) {
        // Each call registers another receiver, so call it once per context.
        IntentFilter filter = new IntentFilter(LogBroadcastReceiver.ACTION);
        // Sent from outside the app (adb or another app).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver must state whether it is exported. Before that, it is
            // exported by default.
            context.registerReceiver(new LogBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new LogBroadcastReceiver(), filter);
        }
    }

    /**
     * Any int is taken. A value above Log.ERROR silences all four methods.
     */
    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // Example: with the level at Log.WARN (5), d (3) and i (4) are dropped, while w (5) and e
        // (6) are printed.
        if (priority >= sLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
