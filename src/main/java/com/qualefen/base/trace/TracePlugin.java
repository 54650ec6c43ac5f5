package com.qualefen.base.trace;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.qualefen.base.plugin.IDynamicConfig;
import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.report.ReportData;
import com.qualefen.base.trace.util.Utils;

import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watches the main looper's messages (through its message logging): a message that runs longer
 * than BLOCK_THRESHOLD_MS is reported as a block, ReportData type 5, with the main thread's stack
 * as it was at the threshold and the share of the time that the thread was on a CPU.
 */
public class TracePlugin extends Plugin<ReportData> implements Printer {
    private static final int TYPE_BLOCK = 5;
    private static final long BLOCK_THRESHOLD_MS = 1000;

    private ScheduledExecutorService mSampler;
    private ScheduledFuture<?> mSample;
    /**
     * Written by the sampler thread and read on the main thread, hence volatile; null until the
     * threshold passes.
     */
    private volatile StackTraceElement[] mStack;
    private long mStartNanos;
    private long mStartThreadMillis;

    /** The config holds no trace setting: the threshold is fixed. */
    public TracePlugin(IDynamicConfig dynamicConfig) {
    }

    @Override
    public synchronized void start() {
        if (!isPluginStarted()) {
            super.start();
            // One thread takes the stack at the threshold, since the main thread is busy with the
            // message then.
            mSampler = Executors.newSingleThreadScheduledExecutor();
            Looper.getMainLooper().setMessageLogging(this);
        }
    }

    @Override
    public synchronized void stop() {
        if (isPluginStarted()) {
            super.stop();
            Looper.getMainLooper().setMessageLogging(null);
            // Also cancels a sample that is still waiting.
            mSampler.shutdownNow();
        }
    }

    /** Called on the main thread before (">>>>> Dispatching") and after ("<<<<< Finished") each message. */
    @Override
    public void println(String x) {
        if (x.startsWith(">>>>>")) {
            // Cleared so a stack from an earlier message is never reported with this one.
            mStack = null;
            mStartNanos = System.nanoTime();
            mStartThreadMillis = SystemClock.currentThreadTimeMillis();
            final Thread main = Thread.currentThread();
            // Fires only if the message still runs after BLOCK_THRESHOLD_MS; it takes the main
            // thread's stack, not the sampler's.
            mSample = mSampler.schedule(() -> mStack = main.getStackTrace(), BLOCK_THRESHOLD_MS, TimeUnit.MILLISECONDS);
        } else if (x.startsWith("<<<<<") && mSample != null) {
            // A sample that is already running is not interrupted; a message that ends just past
            // the threshold may have no stack and is then not reported.
            mSample.cancel(false);
            // Wall time in ms: 1500000000 ns gives 1500.
            long cost = (System.nanoTime() - mStartNanos) / 1000000;
            StackTraceElement[] stack = mStack;
            if (cost > BLOCK_THRESHOLD_MS && stack != null && mPluginHandler != null) {
                // The main thread's CPU time over the same message, in ms.
                long threadTime = SystemClock.currentThreadTimeMillis() - mStartThreadMillis;
                try {
                    ReportData data = new ReportData();
                    data.type = TYPE_BLOCK;
                    data.data = new JSONObject()
                            .put("ctime", System.currentTimeMillis())
                            .put("cost", cost)
                            .put("cpu_usage", Utils.calculateCpuUsage(threadTime, cost))
                            .put("stack", stackOf(stack));
                    mPluginHandler.handleData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The sampled stack from its top frame (the code that blocked), in Utils.getStack's format. */
    private static String stackOf(StackTraceElement[] stack) {
        StringBuilder trace = new StringBuilder(" \n");
        for (StackTraceElement frame : stack) {
            trace.append("at ").append(frame.getClassName()).append(":").append(frame.getMethodName())
                    .append("(").append(frame.getLineNumber()).append(")\n");
        }
        return trace.toString();
    }
}
