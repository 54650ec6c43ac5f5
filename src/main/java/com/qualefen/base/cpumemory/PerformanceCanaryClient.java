/*
 * Holds the single CPUMemoryCanaryCore used by the plugin and forwards warning listeners and reset
 * calls to it. start builds a fresh core from the plugin's application context and config. The
 * other public methods, except stop, use mCore without checking it, so they need a successful
 * start first.
 */
package com.qualefen.base.cpumemory;

import android.content.Context;

import com.qualefen.base.cpumemory.config.CPUMemoryConfig;
import com.qualefen.base.cpumemory.core.CPUMemoryCanaryCore;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;

public class PerformanceCanaryClient {

    private static class LazyHolder {
        private static final PerformanceCanaryClient INSTANCE = new PerformanceCanaryClient();
    }

    public static PerformanceCanaryClient Instance() {
        return LazyHolder.INSTANCE;
    }
    private CPUMemoryCanaryCore mCore;

    public PerformanceCanaryClient() {
    }

    public void resetCPUMemoryWarnCount() {
        mCore.resetCPUMemoryWarnCount();
    }

    public void cleanCpuMemoryConfig() {
        mCore.cleanCpuMemoryConfig();
    }

    public void start(CPUMemoryCanaryPlugin plugin) {
        if (plugin != null) {
            Context context = plugin.getApplicationContext();
            if (context == null) {
                return;
            }
            CPUMemoryConfig config =plugin.getConfig();
            if (config == null) {
                return;
            }
            // Each successful start replaces mCore with a new core; a null plugin, context or
            // config returns without touching it.
            mCore=new CPUMemoryCanaryCore(context);
            mCore.setConfig(config);
        }
    }
    public void stop(CPUMemoryCanaryPlugin plugin){
        if(mCore!=null){
            mCore.stop();
        }
    }

    private void init(Context context) {

    }

    private void setConfig() {
    }

    public void setCpuWarningListener(ICpuWarnListener listener) {
        if (listener != null) {
            // A null listener is ignored and does not start the warning; otherwise the callback is
            // installed before the warning is started.
            mCore.setCpuCallback(listener);
            mCore.startCpuWarn();
        }
    }
    public void setMemoryWarningListener(IMemoryWarnListener listener){
        if(listener!=null){
            mCore.setMemoryCallback(listener);
            mCore.startMemoryWarn();
        }
    }
}
