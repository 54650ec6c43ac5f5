/*
 * Polls one named process's memory (total USS) and CPU usage on a shared background handler
 * thread, and tells listeners when readings keep landing in a configured threshold band. Callers
 * set the process name, sample rates, thresholds, sample counts and listeners, then call
 * startCpuWarn or startMemoryWarn. Each start fills a per-threshold countdown map and posts a
 * runnable that reposts itself. Every sample maps its reading to the lower bound of a band and
 * decrements that band's countdown, and both listener overloads fire when the countdown reaches 1.
 * Only init and reset refill the countdowns, so each band reports at most once per start or reset,
 * and stop or reset ends the polling.
 */
package com.qualefen.base.cpumemory.core;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.qualefen.base.cpumemory.utils.CpuUtils;
import com.qualefen.base.cpumemory.utils.DebugMemoryInfoUtil;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.util.DeviceUtil;
import com.qualefen.base.util.Logger;
import com.qualefen.base.util.OrionBaseHandlerThread;

import java.util.Map;
import java.util.TreeMap;

public class SingleProcessWarn {
    private static final String TAG = "CPUMemoryCanaryCore";
    private static final String TOTAL_PSS = "summary.total-pss";
    /**
     * Sentinel used for unset rates and sample counts, for a process id that cannot be found, and
     * for a reading below every threshold.
     */
    private static final int NONE = -1;
    private final Context mContext;
    /**
     * Bound to the default handler thread's looper, so every sampling runnable runs there one at a
     * time, and one removeCallbacksAndMessages call cancels them all.
     */
    private final Handler mHandler;
    private String mProcessName;
    private long mMemoryWarnSampleRate;
    private long mCpuWarnSampleRate;
    private int[] mCPUWarnThreshold;
    private int[] mMemoryWarnThreshold;
    /**
     * Maps each threshold to its remaining countdown; being a map, duplicate thresholds collapse
     * into a single key.
     */
    private Map<Integer, Integer> mCPUWarnCount = new TreeMap<>();
    private Map<Integer, Integer> mMemoryWarnCount = new TreeMap<>();
    private ICpuWarnListener mCpuCallback;
    private IMemoryWarnListener mMemoryCallback;
    // report count
    private int mMemoryWarnSampleCount = NONE;
    /**
     * Left at NONE, init makes every countdown 0, and no warning of that kind ever fires.
     */
    private int mCpuWarnSampleCount = NONE;

    public SingleProcessWarn(Context context) {
        this.mContext = context;
        this.mMemoryWarnSampleRate = NONE;
        this.mCpuWarnSampleRate = NONE;
        this.mHandler = new Handler(OrionBaseHandlerThread.getDefaultHandlerThread().getLooper());
    }

    /**
     * 开启Cpu耗时监测
     */
    public void startCpuWarn() {
        // Nothing is scheduled without a listener, so the listener must be set before starting.
        if (mCpuCallback != null) {
            initCpuWarnCount();
            detectAppCpuInfo();
        }
    }

    /**
     * 开启内存耗时监测
     */
    public void startMemoryWarn() {
        if (mMemoryCallback != null) {
            initMemoryWarnCount();
            detectAppMemoryInfo();
        }
    }

    @SuppressWarnings("unused")
    public void stop() {
        Logger.d("stop cpu memory core", new Exception());
        // Each runnable posts its successor only when it runs, so removing the single pending
        // message ends both polling chains.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setProcessName(String processName) {
        this.mProcessName = processName;
    }

    private String getProcessName() {
        return mProcessName;
    }

    public void setCpuWarnSampleRate(long cpuWarnSampleRate) {
        this.mCpuWarnSampleRate = cpuWarnSampleRate;

    }

    private long getCpuWarnSampleRate() {
        return mCpuWarnSampleRate;
    }

    public void setMemoryWarnSampleRate(long memoryWarnSampleRate) {
        this.mMemoryWarnSampleRate = memoryWarnSampleRate;
    }

    private long getMemoryWarnSampleRate() {
        return mMemoryWarnSampleRate;
    }

    public void setCPUWarnThreshold(int[] CPUWarnThreshold) {
        this.mCPUWarnThreshold = CPUWarnThreshold;
    }

    private int[] getCPUWarnThreshold() {
        return mCPUWarnThreshold;
    }

    public void setMemoryWarnThreshold(int[] memoryWarnThreshold) {
        this.mMemoryWarnThreshold = memoryWarnThreshold;
    }

    private int[] getMemoryWarnThreshold() {
        return mMemoryWarnThreshold;
    }

    public void setCpuWarnSampleCount(int cpuWarnSampleCount) {
        this.mCpuWarnSampleCount = cpuWarnSampleCount;
    }

    private int getCpuWarnSampleCount() {
        return mCpuWarnSampleCount;
    }

    public void setMemoryWarnSampleCount(int memoryWarnSampleCount) {
        this.mMemoryWarnSampleCount = memoryWarnSampleCount;
    }

    private int getMemoryWarnSampleCount() {
        return mMemoryWarnSampleCount;
    }

    /**
     * 获得CPU的占用情况
     */
    private void detectAppCpuInfo() {
        // The successor is posted after sampling even when the listener has since been cleared,
        // and a failed sample is only printed, so the chain runs until stop or reset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCpuCallback != null) {
                    try {
                        detectProcessCpuInfoImpl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                detectAppCpuInfo();
            }
        }, getCpuWarnSampleRate());
    }

    /**
     * 获得内存占用情况
     */
    private void detectAppMemoryInfo() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMemoryCallback != null) {
                    try {
                        detectProcessMemoryInfoImpl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                detectAppMemoryInfo();
            }
        }, getMemoryWarnSampleRate());
    }

    private void detectProcessMemoryInfoImpl() {
        try {
            String processName = getProcessName();
            // The reading is taken before any check, so it happens on every tick; a failure here,
            // for example with an unset process name, is caught at the end of the method.
            int totalUss = DebugMemoryInfoUtil.getTotalUss(DeviceUtil.getProcessMemory(mContext, processName));

            if (mMemoryCallback == null) {
                Log.i("OrionBase", "mMemoryCallback == null");
                return;
            }
            if (mMemoryWarnCount == null){
                Log.i("OrionBase", "mMemoryWarnCount == null");
                return;
            }

            // An empty map means no thresholds were present when the counts were last initialised,
            // so there is nothing to count.
            if (mMemoryWarnCount.size() <= 0) {
                return;
            }
            Log.i("OrionBase", "mMemoryWarnCount = " + mMemoryWarnCount);

            int[] warnThresholds = getMemoryWarnThreshold();
            if (warnThresholds == null) {
                return;
            }
            int warnValue = findWarnValue(totalUss, warnThresholds);
            // Readings below the smallest threshold give NONE, and a band whose lower bound is
            // zero or negative is also ignored.
            if (warnValue <= 0) {
                return;
            }

            if (mMemoryWarnCount.containsKey(warnValue)) {
                int currentCount = mMemoryWarnCount.get(warnValue);
                // The countdown starts at sampleCount + 1 and fires on the step that leaves 1.
                // With a sample count of 3 it goes 4, 3, 2, 1 and fires on the third reading in
                // that band, then drops to 0 and stays silent until re-initialised. A sample count
                // of 0 starts at 1 and never fires.
                if (currentCount > 0) {
                    currentCount--;
                    mMemoryWarnCount.put(warnValue, currentCount);
                    if (currentCount == 1) {
                        double usage;
                        int processId = DeviceUtil.getProcessIdByName(mContext, processName);
                        // If the process id cannot be found, the memory warning is still sent,
                        // with a CPU usage of -1.
                        if (processId == NONE) {
                            usage = -1;
                        } else {
                            usage = CpuUtils.getProcessCpuUsage(processId);
                        }
                        // Both listener overloads are called for the same warning; the second one
                        // also receives the process name.
                        mMemoryCallback.memoryWarn(warnValue, totalUss, usage);

                        mMemoryCallback.memoryWarn(processName, warnValue, totalUss, usage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void detectProcessCpuInfoImpl() {
        try {
            String processName = getProcessName();
            int pid = DeviceUtil.getProcessIdByName(mContext, processName);
            // Unlike the memory path, a process that cannot be found skips the whole sample, so no
            // countdown is used up.
            if (pid == NONE) {
                return;
            }
            double usage = CpuUtils.getProcessCpuUsage(pid);
            if (mCpuCallback == null) {
                Log.i("OrionBase", "mCpuCallback == null");
                return;
            }
            if (mCPUWarnCount == null){
                Log.i("OrionBase", "mCPUWarnCount == null");
                return;
            }

            if (mCPUWarnCount.size() <= 0) {
                return;
            }
            Log.i("OrionBase", "mCPUWarnCount = " + mCPUWarnCount);

            int[] warnThresholds = getCPUWarnThreshold();
            if (warnThresholds == null) {
                return;
            }
            int warnValue = findWarnValue(usage, warnThresholds);
            if (warnValue <= 0) {
                return;
            }

            if (mCPUWarnCount.containsKey(warnValue)) {
                int currentCount = mCPUWarnCount.get(warnValue);
                if (currentCount > 0) {
                    currentCount--;
                    mCPUWarnCount.put(warnValue, currentCount);
                    // Same countdown rule as for memory; the total USS is read only when a warning
                    // actually fires.
                    if (currentCount == 1) {
                        int totalMem = DebugMemoryInfoUtil.getTotalUss(DeviceUtil.getProcessMemory(mContext,
                                processName));
                        mCpuCallback.cpuWarn(warnValue, usage, totalMem);

                        mCpuCallback.cpuWarn(processName, warnValue, usage, totalMem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: thresholds {80, 50, 90} sort to {50, 80, 90}; a reading of 40 gives NONE, 85 gives
     * 80 and 95 gives 90. An empty array throws on index 0, and the callers' catch absorbs it.
     */
    private int findWarnValue(double current, int[] warnThresholds) {
        // Sorts in place, so the threshold array held by this object, and by whoever passed it to
        // the setter, becomes ordered too.
        warnThresholds = bubbleSort(warnThresholds);
        if (current < warnThresholds[0]) {
            return NONE;
        }
        if (current >= warnThresholds[warnThresholds.length - 1]) {
            return warnThresholds[warnThresholds.length - 1];
        }
        int result = NONE;
        // Bands are half-open, [t[i], t[i+1]), so a reading equal to a threshold belongs to the
        // band that starts at that threshold.
        for (int i = 0; i < warnThresholds.length - 1; i++) {
            if (current >= warnThresholds[i]
                    && current < warnThresholds[i + 1]) {
                result = warnThresholds[i];
            }
        }
        return result;
    }

    private int[] bubbleSort(int[] numbers) {
        int temp;
        int size = numbers.length;
        for (int i = 0; i < size - 1; i++) {
            for (int j = 0; j < size - 1 - i; j++) {
                if (numbers[j] > numbers[j + 1]) {    //交换两数的位置
                    temp = numbers[j];
                    numbers[j] = numbers[j + 1];
                    numbers[j + 1] = temp;
                }
            }
        }
        return numbers;
    }

    public void setCpuCallback(ICpuWarnListener cpuCallback) {
        this.mCpuCallback = cpuCallback;
    }

    public void setMemoryCallback(IMemoryWarnListener memoryCallback) {
        this.mMemoryCallback = memoryCallback;
    }


    /**
     * 重置 cpu 和 memory 耗时上报数据
     */
    public void resetCPUMemoryWarnCount() {
        Log.i("OrionBase", "resetCPUMemoryWarnCount");
        // Pending samples are removed first, so restarting does not leave two chains of the same
        // kind running.
        mHandler.removeCallbacksAndMessages(null);
        // The counts are refilled here as well, so they are reset even for a kind with no
        // listener, which the start methods would skip.
        initMemoryWarnCount();
        initCpuWarnCount();
        startMemoryWarn();
        startCpuWarn();
    }


    private void initCpuWarnCount() {
        mCPUWarnCount.clear();
        // Thresholds changed after this call are not keys of the map, so readings in their bands
        // are ignored until the next init.
        int resetCounter = getCpuWarnSampleCount() + 1;
        int[] warnThresholds = getCPUWarnThreshold();
        if (warnThresholds != null) {
            for (int cpuWarnThreshold : warnThresholds) {
                mCPUWarnCount.put(cpuWarnThreshold, resetCounter);
            }
        }
    }

    private void initMemoryWarnCount() {
        mMemoryWarnCount.clear();
        int resetCounter = getMemoryWarnSampleCount() + 1;
        int[] warnThresholds = getMemoryWarnThreshold();
        if (warnThresholds != null) {
            for (int memoryWarnThreshold : warnThresholds) {
                mMemoryWarnCount.put(memoryWarnThreshold, resetCounter);
            }
        }
    }
}
