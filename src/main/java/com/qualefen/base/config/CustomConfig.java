/*
 * An IDynamicConfig that answers lookups for a small set of CPU and memory option names, using
 * values stored by its setters. Each typed get overload compares the requested name with the
 * name() of a CPUMemoryConfig.ExptEnum constant and returns the stored value on a match. Any other
 * name, or a reference field that is still null, returns the caller's default. The boolean and
 * float lookups return the default for every name.
 */
package com.qualefen.base.config;

import com.qualefen.base.cpumemory.config.CPUMemoryConfig;
import com.qualefen.base.plugin.IDynamicConfig;

import java.util.List;

public class CustomConfig implements IDynamicConfig {
    private int[] mMemoryWarnThreshold;
    private int[] mCpuWarnThreshold;
    private int mWarnSampleCount;
    private Long mWarnSampleRate;
    private String mProcessName;
    private List<String> mProcessNames;
    private List<WarnConfig> mWarnMemoryConfigs;
    private List<WarnConfig> mWarnCpuConfigs;

    public CustomConfig() {
    }

    @Override
    public String get(String name, String defaultValue) {
        // The null check makes an unset process name fall back to the caller's default.
        if (mProcessName != null && CPUMemoryConfig.ExptEnum.orionbase_cpu_memory_processname.name().equals(name)) {
            return mProcessName;
        }
        return defaultValue;
    }

    @Override
    public int get(String name, int defaultValue) {
        // No unset check here: the int field starts at 0, so this name returns 0 until
        // setWarnSampleCount is called, never the default.
        if (CPUMemoryConfig.ExptEnum.orionbase_warn_sample_count.name().equals(name)) {
            return mWarnSampleCount;
        }
        return defaultValue;
    }


    @Override
    public int[] get(String name, int[] defaultValue) {
        // The CPU threshold is checked before the memory threshold; the stored array itself is
        // returned, not a copy.
        if (mCpuWarnThreshold != null && CPUMemoryConfig.ExptEnum.orionbase_cpu_warn_threshold.name().equals(name)) {
            return mCpuWarnThreshold;
        } else if (mMemoryWarnThreshold != null && CPUMemoryConfig.ExptEnum.orionbase_memory_warn_threshold.name().equals(name)) {
            return mMemoryWarnThreshold;
        } else {
            return defaultValue;
        }
    }

    @Override
    public boolean get(String name, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public long get(String name, long defaultValue) {
        // The field is a boxed Long so that null can mean unset; on a match it is unboxed on
        // return.
        if (mWarnSampleRate != null && CPUMemoryConfig.ExptEnum.orionbase_warn_sample_rate.name().equals(name)) {
            return mWarnSampleRate;
        }
        return defaultValue;
    }


    @Override
    public List get(String name, List defaultValue) {
        if (mProcessNames != null && CPUMemoryConfig.ExptEnum.orionbase_cpu_memory_processnames.name().equals(name)) {
            return mProcessNames;
        }
        if (mWarnMemoryConfigs != null && CPUMemoryConfig.ExptEnum.orionbase_warn_memory_configs.name().equals(name)) {
            return mWarnMemoryConfigs;
        }
        if (mWarnCpuConfigs != null && CPUMemoryConfig.ExptEnum.orionbase_warn_cpu_configs.name().equals(name)) {
            return mWarnCpuConfigs;
        }
        return defaultValue;
    }

    @Override
    public float get(String name, float defaultValue) {
        return defaultValue;
    }


    public void setMemoryWarnThreshold(int[] mMemoryWarnThreshold) {
        this.mMemoryWarnThreshold = mMemoryWarnThreshold;
    }

    public void setCpuWarnThreshold(int[] mCpuWarnThreshold) {
        this.mCpuWarnThreshold = mCpuWarnThreshold;
    }

    /**
     * Boxes the long into the Long field, so after any call the sample rate is no longer null and
     * always wins over the default.
     */
    public void setWarnSampleRate(long mWarnSampleRate) {
        this.mWarnSampleRate = mWarnSampleRate;
    }

    public void setWarnSampleCount(int warnSampleCount) {
        this.mWarnSampleCount = warnSampleCount;
    }

    public void setProcessName(String mProcessName) {
        this.mProcessName = mProcessName;
    }

    public void setMemoryWarnConfigs(List<WarnConfig> configs) {
        mWarnMemoryConfigs = configs;
    }

    public void setCpuWarnConfigs(List<WarnConfig> configs) {
        mWarnCpuConfigs = configs;
    }

    public void setProcessNames(List<String> processNames) {
        this.mProcessNames = processNames;
    }

}
