/*
 * Runs CPU and memory warning monitors, one SingleProcessWarn per process name, kept in mCache.
 * Callers set a CPUMemoryConfig and the listeners first. startCpuWarn and startMemoryWarn return
 * without doing anything unless the matching listener is set. detectAppInfo then picks its targets
 * from the first source that yields any: a single process name, a list of names, or per-process
 * WarnConfig entries. Monitors made from names take the global thresholds from the config, while
 * WarnConfig entries carry their own. stop() halts every monitor but keeps them cached, and
 * cleanCpuMemoryConfig() also empties the cache.
 */
package com.qualefen.base.cpumemory.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.config.WarnConfig;
import com.qualefen.base.cpumemory.config.CPUMemoryConfig;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CPUMemoryCanaryCore {

    private static final String TAG = "CPUMemoryCanaryCore";
    /**
     * These fallbacks apply only when no config is set or reading it throws. CPUMemoryConfig's own
     * default count is 1, so -1 appears only through this path.
     */
    private static final long DEFAULT_WARN_SAMPLE_RATE = 60000;
    private static final int DEFAULT_WARN_COUNT = -1;
    private static final String TOTAL_PSS = "summary.total-pss";
    private final Context mContext;
    /**
     * One monitor per process name, shared by CPU and memory monitoring for that process.
     */
    private HashMap<String,SingleProcessWarn> mCache = new HashMap<String, SingleProcessWarn>();
    private CPUMemoryConfig mConfig;
    private ICpuWarnListener mCpuCallback;
    private IMemoryWarnListener mMemoryCallback;
    private static final int TYPE_CPU_WARN = 1;
    private static final int TYPE_MEMORY_WARN = 2;

    public CPUMemoryCanaryCore(Context context) {
        this.mContext = context;
    }

    public void stop() {
        // The new Exception is only logged, not thrown, so the log records the caller's stack
        // trace.
        Logger.d("stop cpu memory core", new Exception());
        // Entries stay cached, so a later start call reuses them with the settings they already
        // hold.
        if(mCache.size() > 0){
            Iterator<SingleProcessWarn> iterator = mCache.values().iterator();
            while (iterator.hasNext()){
                iterator.next().stop();
            }
        }
    }

    private long getWarnSampleRate(){
        try {
            if(mConfig != null){
                return mConfig.getWarnSampleRate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_WARN_SAMPLE_RATE;
    }

    private int[] getCPUWarnThreshold(){
        try {
            if(mConfig != null){
                int[] warnThreshold = mConfig.getCPUWarnThreshold();
                if(warnThreshold != null){
                    // Sorts in place into ascending order, for example {90, 50} becomes {50, 90}.
                    // Unlike the sample rate and count, this returns null rather than a default
                    // when there is no config.
                    Arrays.sort(warnThreshold);
                }
                return warnThreshold;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int[] getMemoryWarnThreshold(){
        try {
            if(mConfig != null){
                int[] warnThreshold = mConfig.getMemoryWarnThreshold();
                if(warnThreshold != null){
                    Arrays.sort(warnThreshold);
                }
                return warnThreshold;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getWarnSampleCount(){
        try {
            if(mConfig != null){
                return mConfig.getWarnSampleCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_WARN_COUNT;
    }

    private String getProcessName(){
        try {
            // There is no null check on mConfig. If setConfig was never called, the
            // NullPointerException is caught and null is returned, so detectAppInfo falls through
            // to its next source. The three list getters below behave the same way.
            return mConfig.getProcessName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List getProcessNames(){
        try {
            return mConfig.getProcessNames();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List getMemoryWarnConfigs(){
        try {
            return mConfig.getMemoryWarnConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List getCpuWarnConfigs(){
        try {
            return mConfig.getCpuWarnConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set this before startCpuWarn, which otherwise does nothing. It is copied onto each monitor
     * at start time.
     */
    public void setCpuCallback(ICpuWarnListener callback){
        this.mCpuCallback = callback;
    }

    public void setMemoryCallback(IMemoryWarnListener callback){
        this.mMemoryCallback = callback;
    }

    /**
     * Only monitors created after this call read the new values. Cached monitors keep their
     * thresholds until cleanCpuMemoryConfig clears them.
     */
    public void setConfig(CPUMemoryConfig config){
        Log.i("OrionBase","setConfig");
        this.mConfig = config;
    }

    public void resetCPUMemoryWarnCount(){
        Log.i("OrionBase","resetCPUMemoryWarnCount");
        if(mCache.size() > 0){
            Iterator<SingleProcessWarn> iterator = mCache.values().iterator();
            while (iterator.hasNext()){
                iterator.next().resetCPUMemoryWarnCount();
            }
        }
    }

    /**
     * Unlike stop(), this drops the cached monitors, so the next start builds fresh ones from the
     * current config.
     */
    public void cleanCpuMemoryConfig(){
        if(mCache.size() > 0){
            Iterator<SingleProcessWarn> iterator = mCache.values().iterator();
            while (iterator.hasNext()){
                iterator.next().stop();
            }
            mCache.clear();
        }
    }

    public void startCpuWarn() {
        if(mCpuCallback != null){
            detectAppInfo(TYPE_CPU_WARN);
        }
    }

    public void startMemoryWarn() {
        if(mMemoryCallback != null){
            detectAppInfo(TYPE_MEMORY_WARN);
        }
    }

    /**
     * Sources are tried in order. For example, if the single name is "" and the list is ["a","b"],
     * monitors for "a" and "b" are created or reused and the WarnConfig lists are never read.
     */
    private void detectAppInfo(int type) {
        String processName = getProcessName();
        // TextUtils.isEmpty is true for both null and "", which covers CPUMemoryConfig's ""
        // default and the null returned after a failed lookup.
        if(!TextUtils.isEmpty(processName)){
            SingleProcessWarn singleProcessWarn = mCache.get(processName);
            if(singleProcessWarn == null){
                singleProcessWarn = newSingleProcessWarn(processName);
                mCache.put(processName,singleProcessWarn);
            }
            if(type == TYPE_MEMORY_WARN){
                singleProcessWarn.setMemoryCallback(mMemoryCallback);
                singleProcessWarn.startMemoryWarn();
            } else if(type == TYPE_CPU_WARN){
                singleProcessWarn.setCpuCallback(mCpuCallback);
                singleProcessWarn.startCpuWarn();
            }
            // Returning here means the name list and the WarnConfig lists are ignored whenever a
            // single process name is configured.
            return;
        }

        List processNames = getProcessNames();
        if(processNames != null && processNames.size() > 0){
            // This is an unchecked cast, so a non-String element throws ClassCastException partway
            // through the loop, after earlier names were already started.
            for (String name : (List<String>)processNames) {
                SingleProcessWarn singleProcessWarn = mCache.get(name);
                if(singleProcessWarn == null){
                    singleProcessWarn = newSingleProcessWarn(name);
                    mCache.put(name,singleProcessWarn);
                }
                if(type == TYPE_MEMORY_WARN){
                    singleProcessWarn.setMemoryCallback(mMemoryCallback);
                    singleProcessWarn.startMemoryWarn();
                } else if(type == TYPE_CPU_WARN){
                    singleProcessWarn.setCpuCallback(mCpuCallback);
                    singleProcessWarn.startCpuWarn();
                }
            }
            return;
        }

        // This point is reached only when both name sources are empty.
        if(type == TYPE_MEMORY_WARN){
            List memoryWarnConfigs = getMemoryWarnConfigs();
            if(memoryWarnConfigs == null){
                return;
            }
            for (WarnConfig config : (List<WarnConfig>)memoryWarnConfigs) {
                setWarnConfig(config,TYPE_MEMORY_WARN);
            }
            return;
        }

        if(type == TYPE_CPU_WARN){
            List cpuWarnConfigs = getCpuWarnConfigs();
            if(cpuWarnConfigs == null){
                return;
            }
            for (WarnConfig config : (List<WarnConfig>)cpuWarnConfigs) {
                setWarnConfig(config,TYPE_CPU_WARN);
            }
        }
    }

    /**
     * A monitor created here gets only the settings for the given type, not the global defaults
     * that newSingleProcessWarn applies. A CPU entry and a memory entry with the same process name
     * share one cached monitor, and these values overwrite any that a name-based start already
     * set.
     */
    private void setWarnConfig(WarnConfig config,int type) {
        String processName = config.getProcessName();
        SingleProcessWarn singleProcessWarn = mCache.get(processName);
        if(singleProcessWarn == null){
            singleProcessWarn = new SingleProcessWarn(mContext);
            singleProcessWarn.setProcessName(processName);
            mCache.put(processName,singleProcessWarn);
        }
        if(type == TYPE_MEMORY_WARN){
            singleProcessWarn.setMemoryWarnThreshold(config.getWarnThreshold());
            singleProcessWarn.setMemoryWarnSampleRate(config.getWarnSampleRate());
            singleProcessWarn.setMemoryWarnSampleCount(config.getWarnSampleCount());
            singleProcessWarn.setMemoryCallback(mMemoryCallback);
            singleProcessWarn.startMemoryWarn();
        } else if(type == TYPE_CPU_WARN){
            singleProcessWarn.setCPUWarnThreshold(config.getWarnThreshold());
            singleProcessWarn.setCpuWarnSampleRate(config.getWarnSampleRate());
            singleProcessWarn.setCpuWarnSampleCount(config.getWarnSampleCount());
            singleProcessWarn.setCpuCallback(mCpuCallback);
            singleProcessWarn.startCpuWarn();
        }
    }

    /**
     * The sample count and sample rate come from the same global settings for both CPU and memory,
     * while the thresholds are read separately. Each getter reads the config again for every new
     * monitor.
     */
    private SingleProcessWarn newSingleProcessWarn(String processName) {
        SingleProcessWarn processWarn = new SingleProcessWarn(mContext);
        processWarn.setProcessName(processName);
        processWarn.setCpuWarnSampleCount(getWarnSampleCount());
        processWarn.setMemoryWarnSampleCount(getWarnSampleCount());
        processWarn.setCPUWarnThreshold(getCPUWarnThreshold());
        processWarn.setMemoryWarnThreshold(getMemoryWarnThreshold());
        processWarn.setCpuWarnSampleRate(getWarnSampleRate());
        processWarn.setMemoryWarnSampleRate(getWarnSampleRate());
        return processWarn;
    }

}
