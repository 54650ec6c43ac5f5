/*
 * A plain mutable holder for one process's warning settings: name, threshold array, sample rate
 * and sample count. The fields are public and are also reachable through matching getters and
 * setters.
 */
package com.qualefen.base.config;

public class WarnConfig {
    public String processName;

    public int[] warnThreshold;

    public long warnSampleRate;

    public int warnSampleCount;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int[] getWarnThreshold() {
        return warnThreshold;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through
     * getWarnThreshold.
     */
    public void setWarnThreshold(int[] warnThreshold) {
        this.warnThreshold = warnThreshold;
    }

    public long getWarnSampleRate() {
        return warnSampleRate;
    }

    public void setWarnSampleRate(long warnSampleRate) {
        this.warnSampleRate = warnSampleRate;
    }

    public int getWarnSampleCount() {
        return warnSampleCount;
    }

    public void setWarnSampleCount(int warnSampleCount) {
        this.warnSampleCount = warnSampleCount;
    }
}
