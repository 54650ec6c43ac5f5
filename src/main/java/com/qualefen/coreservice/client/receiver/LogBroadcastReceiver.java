/*
 * Receives a broadcast carrying a log level as a string extra and passes the parsed number to
 * RLog.setLogLevel. Intents with another action, no extra or an empty extra leave the level
 * unchanged.
 */
package com.qualefen.coreservice.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.client.log.RLog;

public class LogBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.qualefen.coreservice.client" +
            ".LogBroadcastReceiver";
    public static final String KEY = "log_level_broadcast_receiver_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            // The level arrives as a string, not an int extra, so it is parsed below.
            String level = intent.getStringExtra(KEY);
            Log.d("LogBroadcastReceiver ", " level = " + level);
            if (!TextUtils.isEmpty(level)) {
                RLog.setLogLevel(Integer.parseInt(level));
            }
        }
    }
}
