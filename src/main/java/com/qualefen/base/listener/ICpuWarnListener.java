/*
 * Callback base whose two CPU-warning hooks do nothing, so subclasses override only what they
 * need.
 */
package com.qualefen.base.listener;

public class ICpuWarnListener {

    public void cpuWarn(int currentState, double currentCpuRate, int totalMemory) {
    }

    public void cpuWarn(String packageName, int currentState, double currentCpuRate, int totalMemory) {
    }
}
