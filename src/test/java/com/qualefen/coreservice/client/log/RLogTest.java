/*
 * Checks that RLog, once initialized with the application, obeys a log-level broadcast. A debug
 * line written before the broadcast passes; after the broadcast sets WARN, only the warn and error
 * lines reach the log, which is read back through Robolectric's ShadowLog.
 */
package com.qualefen.coreservice.client.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.qualefen.coreservice.client.receiver.LogBroadcastReceiver;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RLogTest {

    @Test
    public void theLogLevelBroadcastStopsTheLowerLevels() {
        Application app = RuntimeEnvironment.getApplication();
        // DEBUG is set before init so the first debug line is written whatever level an earlier
        // test left behind.
        RLog.setLogLevel(Log.DEBUG);
        RLog.initRLog(app);
        RLog.d("RLogTest", "debug before");
        app.sendBroadcast(new Intent(LogBroadcastReceiver.ACTION)
                .putExtra(LogBroadcastReceiver.KEY, String.valueOf(Log.WARN)));
        // The broadcast receiver runs on the main looper, so the new level applies only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        RLog.d("RLogTest", "debug");
        RLog.i("RLogTest", "info");
        RLog.w("RLogTest", "warn");
        RLog.e("RLogTest", "error");
        assertEquals(Arrays.asList("debug before", "warn", "error"), ShadowLog.getLogsForTag("RLogTest").stream()
                .map(log -> log.msg).collect(Collectors.toList()));
    }
}
