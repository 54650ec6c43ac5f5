package com.qualefen.base.listener;

/**
 * Gets the CPU frequency JSON of each sample; does nothing unless overridden.
 */
public class ICpuFreMonitorListener {

    /**
     * Gets the sample as a JSON string; subclasses override what they need.
     */
    public void cpuFreMonitor(String cpuFreMonitorInfo) {
    }
}
