/*
 * Plugin that drives CPU and memory monitoring. It holds a CPUMemoryConfig built from a dynamic
 * config and takes the PerformanceCanaryClient singleton in init. On start and stop it drives both
 * that client and the CPUMemoryReportCanaryCore singleton. init must run before start, because
 * start uses mClient without a null check; the warning setters and reset calls pass through to the
 * client.
 */
package com.qualefen.base.cpumemory;

import android.content.Context;

import com.qualefen.base.cpumemory.config.CPUMemoryConfig;
import com.qualefen.base.cpumemory.core.CPUMemoryReportCanaryCore;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.plugin.DefaultConfig;
import com.qualefen.base.plugin.IDynamicConfig;
import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.plugin.PluginListener;
import com.qualefen.base.report.ReportData;
import com.qualefen.base.util.Logger;

/**
 * CPU内存监控的Plugin类
 */
public class CPUMemoryCanaryPlugin extends Plugin<ReportData> {
    private final CPUMemoryConfig mCPUConfig;

    private CPUMemoryReportCanaryCore mReportCore;
    private PerformanceCanaryClient mClient;

    public CPUMemoryCanaryPlugin() {
        //通过内置的DefaultConfig配置init config
        mCPUConfig = new CPUMemoryConfig.Builder().dynamicConfig(new DefaultConfig()).build();
    }

    /**
     * A null dynamic config falls back to DefaultConfig, which gives the same config as the
     * no-argument constructor.
     */
    public CPUMemoryCanaryPlugin(IDynamicConfig dynamicConfig) {
        if (dynamicConfig == null) {
            mCPUConfig = new CPUMemoryConfig.Builder().dynamicConfig(new DefaultConfig()).build();
        } else {
            mCPUConfig = new CPUMemoryConfig.Builder().dynamicConfig(dynamicConfig).build();
        }
    }

    @Override
    public void init(Context context, PluginListener pluginListener) {
        super.init(context, pluginListener);
        mClient=PerformanceCanaryClient.Instance();
    }

    @Override
    public synchronized void start() {
        if (!isPluginStarted()) {
            super.start();
            // Runs on the calling thread, so the client's core is built from this plugin's context
            // and config before start returns.
            mClient.start(this);

            // The report core is set up on a new thread, so start returns before it is running; it
            // is started only if mPluginHandler is non-null at the moment the thread runs.
            new Thread() {
                @Override
                public void run() {
                    CPUMemoryReportCanaryCore.getInstance().init(getApplicationContext());

                    if (mPluginHandler != null) {
                        CPUMemoryReportCanaryCore.getInstance().setPluginHandler(mPluginHandler);
                        CPUMemoryReportCanaryCore.getInstance().start();
                        // mReportCore is assigned only after the report core has been started, so
                        // a stop that arrives before this point skips stopping it.
                        mReportCore = CPUMemoryReportCanaryCore.getInstance();
                    }
                }
            }.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (isPluginStarted()) {
            super.stop();
            mClient.stop(this);
            if (mReportCore != null) {
                mReportCore.stop();
            }
        }
    }

    public CPUMemoryConfig getConfig() {
        return mCPUConfig;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public String getTag() {
        return "cpuinfo";
    }

    @Override
    public synchronized void onForeground(boolean isForeground) {
        Logger.i("onForeground:"+isForeground);
        super.onForeground(isForeground);
    }

    /**
     * These calls reach the client only after init has set mClient; earlier calls do nothing.
     */
    public void setCpuWarningListener(ICpuWarnListener listener){
        if(mClient!=null){
            mClient.setCpuWarningListener(listener);
        }
    }

    public void setMemoryWarningListener(IMemoryWarnListener listener){
        if(mClient!=null){
            mClient.setMemoryWarningListener(listener);
        }
    }
    public void resetCPUMemoryWarnCount() {
        if(mClient!=null){
            mClient.resetCPUMemoryWarnCount();
        }
    }

    public void cleanCpuMemoryConfig() {
        if(mClient!=null){
            mClient.cleanCpuMemoryConfig();
        }
    }
}
