/*
 * Callback base whose two memory-warning hooks are empty, so subclasses override only the overload
 * they use.
 */
package com.qualefen.base.listener;

public class IMemoryWarnListener {

    public void memoryWarn(int currentState, int totalMemory, double currentCpuRate) {
    }

    public void memoryWarn(String packageName, int currentState, int totalMemory, double currentCpuRate) {
    }
}
