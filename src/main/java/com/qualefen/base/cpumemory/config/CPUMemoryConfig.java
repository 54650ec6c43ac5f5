/*
 * Reads the CPU and memory warning settings from an IDynamicConfig, passing a built-in default to
 * each lookup. Each getter forwards one key to the dynamic config and returns its result
 * unchanged. Instances can only be made through the nested Builder, which holds the dynamic config
 * until build() is called.
 */
package com.qualefen.base.cpumemory.config;

import com.qualefen.base.plugin.IDynamicConfig;
import com.qualefen.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class CPUMemoryConfig {

    /**
     * Each constant's name() is used verbatim as the lookup key in the getters below, so renaming
     * a constant changes which setting is read.
     */
    public enum ExptEnum{
        orionbase_cpu_warn_threshold,
        orionbase_memory_warn_threshold,
        orionbase_warn_sample_rate,
        orionbase_warn_sample_count,
        orionbase_cpu_memory_threshold,
        orionbase_cpu_memory_processname,
        orionbase_cpu_memory_processnames,
        orionbase_warn_memory_configs,
        orionbase_warn_cpu_configs
    }

    /**
     * DEFAULT_REPORT_THRESHOLD is 5*60*1000 = 300000, so this default is 300000 / 5 = 60000, and
     * the sample-rate default below reuses it.
     */
    private static final long DEFAULT_THRESHOLD = SharePluginInfo.DEFAULT_REPORT_THRESHOLD/5;
    private static final long DEFAULT_WARN_SAMPLE_RATE = DEFAULT_THRESHOLD;
    private static final int DEFAULT_WARN_COUNT = 1;
    private static final int[] DEFAULT_CPU_WARN_THRESHOLD = new int[]{50, 90};
    /**
     * The two entries work out to 61440 and 102400.
     */
    private static final int[] DEFAULT_MEMORY_WARN_THRESHOLD = new int[]{60*1024, 100*1024};
    /**
     * One shared instance is passed as the default for all three list lookups.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<>();
    private final IDynamicConfig mDynamicConfig;

    private CPUMemoryConfig(final IDynamicConfig dynamicConfig){
        this.mDynamicConfig = dynamicConfig;
        Logger.i("CPUMemoryConfig()");
    }

    public long getThreshold(){
        return mDynamicConfig.get(ExptEnum.orionbase_cpu_memory_threshold.name(), DEFAULT_THRESHOLD);
    }

    public long getWarnSampleRate(){
        return mDynamicConfig.get(ExptEnum.orionbase_warn_sample_rate.name(),DEFAULT_WARN_SAMPLE_RATE);
    }

    public int getWarnSampleCount(){
        return mDynamicConfig.get(ExptEnum.orionbase_warn_sample_count.name(),DEFAULT_WARN_COUNT);
    }

    public int[] getCPUWarnThreshold(){
        return mDynamicConfig.get(ExptEnum.orionbase_cpu_warn_threshold.name(),DEFAULT_CPU_WARN_THRESHOLD);
    }

    public int[] getMemoryWarnThreshold(){
        return mDynamicConfig.get(ExptEnum.orionbase_memory_warn_threshold.name(),DEFAULT_MEMORY_WARN_THRESHOLD);
    }

    public String getProcessName(){
        return mDynamicConfig.get(ExptEnum.orionbase_cpu_memory_processname.name(),"");
    }

    /**
     * Returned as a raw List, which CPUMemoryCanaryCore iterates as List<String>; the two
     * warn-config lists below are iterated there as List<WarnConfig>.
     */
    public List getProcessNames(){
        return mDynamicConfig.get(ExptEnum.orionbase_cpu_memory_processnames.name(),EMPTY_LIST);
    }

    public List getMemoryWarnConfigs(){
        return mDynamicConfig.get(ExptEnum.orionbase_warn_memory_configs.name(),EMPTY_LIST);
    }

    public List getCpuWarnConfigs(){
        return mDynamicConfig.get(ExptEnum.orionbase_warn_cpu_configs.name(),EMPTY_LIST);
    }

    public static final class Builder {
        private IDynamicConfig dynamicConfig;

        public Builder() {
        }

        public Builder dynamicConfig(final IDynamicConfig val) {
            dynamicConfig = val;
            return this;
        }

        /**
         * Call dynamicConfig() before build(), because the getters dereference the stored config
         * without a null check.
         */
        public CPUMemoryConfig build() {
            return new CPUMemoryConfig(dynamicConfig);
        }
    }
}
