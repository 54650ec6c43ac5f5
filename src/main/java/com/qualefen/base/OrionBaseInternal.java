/*
 * Acts as a static facade that gathers settings into one shared CustomConfig, builds the
 * OrionBaseCore singleton with its plugins on the first start call, and passes other settings
 * straight to LocalUtils, UploadManager, Logger or the CPU monitor client. Calls that need a
 * running plugin go through runOnConnect: they run at once if the core is initialized, or wait in
 * a queue that start or startProcess drains right after startAllPlugins. The config setters may be
 * called before start, because the plugins receive mConfig when they are built.
 */
package com.qualefen.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualefen.base.config.Constants;
import com.qualefen.base.config.CustomConfig;
import com.qualefen.base.config.WarnConfig;
import com.qualefen.base.cpumemory.CPUFreTempMonitorClient;
import com.qualefen.base.cpumemory.CPUMemoryCanaryPlugin;
import com.qualefen.base.dropbox.DropBoxPlugin;
import com.qualefen.base.listener.ICpuFreMonitorListener;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.listener.ITempMonitorListener;
import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.trace.TracePlugin;
import com.qualefen.base.upload.UploadManager;
import com.qualefen.base.util.LocalUtils;
import com.qualefen.base.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class OrionBaseInternal {

    /**
     * Shared config, created lazily by checkConfigNotNull; the same instance is handed to each
     * plugin constructor at start and cleared by cleanCpuMemoryConfig.
     */
    static CustomConfig mConfig;

    /**
     * Actions waiting for core initialization; every access synchronizes on the list itself, and
     * start or startProcess empty it once.
     */
    private static final List<Runnable> myDeferredActions = new LinkedList<Runnable>();

    /**
     * Does nothing once the core is initialized, so a second call from either entry point keeps
     * the plugins already built.
     */
    static void startProcess(Context context) {
        if (!OrionBaseCore.isInitialized()) {
            checkConfigNotNull();
            // The long-lived singletons built below keep the application context, not the caller's
            // context.
            context = context.getApplicationContext();
            UploadManager.with(context);
            PerformancePluginHandler handler = new PerformancePluginHandler(context);
            OrionBaseCore.Builder builder = new OrionBaseCore.Builder(context);
            // Here the CPU/memory plugin reports through the performance handler, and the DropBox
            // plugin uses its own handler.
            builder.plugin(new CPUMemoryCanaryPlugin(mConfig)
                    .setPluginHandler(handler));
            builder.plugin(new DropBoxPlugin()
                    .setPluginHandler(new DropBoxPluginHandler()));
            builder.build();
            OrionBaseCore.singleton().startAllPlugins();
            // Copy and clear under the lock, then run outside it, so the lock is held briefly and
            // an action may add to the queue without changing the list being iterated.
            List<Runnable> copy;
            synchronized (myDeferredActions) {
                copy = new ArrayList<>(myDeferredActions);
                myDeferredActions.clear();
            }
            for (Runnable action : copy) {
                action.run();
            }
        }
    }

    /**
     * Unlike startProcess, this sets the client id, adds the trace plugin with the performance
     * handler, and adds the CPU/memory plugin with no handler.
     */
    static void start(Context context, String clientId) {
        if (!OrionBaseCore.isInitialized()) {
            checkConfigNotNull();
            context = context.getApplicationContext();
            UploadManager.with(context);
            PerformancePluginHandler handler = new PerformancePluginHandler(context);
            OrionBaseCore.Builder builder = new OrionBaseCore.Builder(context);
            builder.clientId(clientId);
            builder.plugin(new TracePlugin(mConfig)
                    .setPluginHandler(handler));
            builder.plugin(new CPUMemoryCanaryPlugin(mConfig));
            builder.build();
            OrionBaseCore.singleton().startAllPlugins();

            List<Runnable> copy;
            synchronized (myDeferredActions) {
                copy = new ArrayList<>(myDeferredActions);
                myDeferredActions.clear();
            }
            for (Runnable action : copy) {
                action.run();
            }
        }
    }

    static void startCpuFreTempMonitor(Context context) {
        CPUFreTempMonitorClient.getInstance().start(context);
    }

    static void setCpuFreMonitor(ICpuFreMonitorListener listener) {
        CPUFreTempMonitorClient.getInstance().setCpuFreMonitorListener(listener);
    }

    static void setTempMonitor(ITempMonitorListener listener) {
        CPUFreTempMonitorClient.getInstance().setTempMonitorListener(listener);
    }

    static void logApi(int apiType, String action, String args, Bundle bundle) {
        UploadManager.logApi(apiType, action, args, bundle);
    }

    /**
     * Each config setter first makes sure mConfig exists, so it works before start and changes the
     * instance the plugins were given.
     */
    static void setProcessName(String processName) {
        checkConfigNotNull();
        mConfig.setProcessName(processName);
    }

    public static void setMemoryWarnConfigs(List<WarnConfig> memoryWarnConfigs) {
        checkConfigNotNull();
        mConfig.setMemoryWarnConfigs(memoryWarnConfigs);
    }

    public static void setCpuWarnConfigs(List<WarnConfig> cpuWarnConfigs) {
        checkConfigNotNull();
        mConfig.setCpuWarnConfigs(cpuWarnConfigs);
    }

    public static void setProcessNames(List<String> processNames) {
        checkConfigNotNull();
        mConfig.setProcessNames(processNames);
    }

    static void setMemoryWarnThreshold(int[] memoryWarnThreshold) {
        checkConfigNotNull();
        mConfig.setMemoryWarnThreshold(memoryWarnThreshold);
    }

    static void setCpuWarnThreshold(int[] cpuWarnThreshold) {
        checkConfigNotNull();
        mConfig.setCpuWarnThreshold(cpuWarnThreshold);
    }

    static void setWarnSampleRate(long warnSampleRate) {
        checkConfigNotNull();
        mConfig.setWarnSampleRate(warnSampleRate);
    }

    static void setWarnSampleCount(int warnSampleCount) {
        checkConfigNotNull();
        mConfig.setWarnSampleCount(warnSampleCount);
    }

    static void checkConfigNotNull() {
        if (mConfig == null) {
            mConfig = new CustomConfig();
        }
    }

    /**
     * Runs r on the calling thread if the core is initialized; otherwise it is queued and later
     * runs on whichever thread calls start or startProcess.
     */
    static void runOnConnect(final Runnable r) {
        if (isInitialized()) {
            r.run();
        } else {
            synchronized (myDeferredActions) {
                myDeferredActions.add(r);
            }
        }
    }

    /**
     * Deferred until the core exists; if no CPUMemoryCanaryPlugin was registered, the listener is
     * dropped without an error.
     */
    static void setCpuWarnListener(final ICpuWarnListener listener) {
        runOnConnect(new Runnable() {
            @Override
            public void run() {
                CPUMemoryCanaryPlugin canaryPlugin = OrionBaseCore.singleton()
                        .getPluginByClass(CPUMemoryCanaryPlugin.class);
                if (canaryPlugin != null) {
                    canaryPlugin.setCpuWarningListener(listener);
                }
            }
        });
    }

    static void setMemoryWarnListener(final IMemoryWarnListener memoryWarnListener) {
        runOnConnect(new Runnable() {
            @Override
            public void run() {
                CPUMemoryCanaryPlugin canaryPlugin = OrionBaseCore.singleton()
                        .getPluginByClass(CPUMemoryCanaryPlugin.class);
                if (canaryPlugin != null) {
                    canaryPlugin.setMemoryWarningListener(memoryWarnListener);
                }
            }
        });
    }

    static void resetCPUMemoryWarnCount() {
        runOnConnect(new Runnable() {
            @Override
            public void run() {
                CPUMemoryCanaryPlugin canaryPlugin = OrionBaseCore.singleton()
                        .getPluginByClass(CPUMemoryCanaryPlugin.class);
                if (canaryPlugin != null) {
                    canaryPlugin.resetCPUMemoryWarnCount();
                }
            }
        });
    }

    /**
     * The shared config is reset only when the plugin is found, so without that plugin mConfig
     * keeps its values.
     */
    static void cleanCpuMemoryConfig() {
        runOnConnect(new Runnable() {
            @Override
            public void run() {
                CPUMemoryCanaryPlugin canaryPlugin = OrionBaseCore.singleton()
                        .getPluginByClass(CPUMemoryCanaryPlugin.class);
                if (canaryPlugin != null) {
                    canaryPlugin.cleanCpuMemoryConfig();
                    // mConfig is not null here, because this runs only after a start call has run
                    // checkConfigNotNull.
                    mConfig.setCpuWarnConfigs(null);
                    mConfig.setMemoryWarnConfigs(null);
                    mConfig.setProcessName(null);
                    mConfig.setProcessNames(null);
                    mConfig.setMemoryWarnThreshold(null);
                    mConfig.setCpuWarnThreshold(null);
                    // Count and rate go back to -1, while the lists and arrays go back to null.
                    mConfig.setWarnSampleCount(-1);
                    mConfig.setWarnSampleRate(-1);
                }
            }
        });
    }

    static boolean isInitialized() {
        return OrionBaseCore.isInitialized();
    }

    static void setDebuggable(boolean debuggable) {
        Logger.setDebuggable(debuggable);
    }

    static void setJsRole(String roleName) {
        LocalUtils.setJsRole(roleName);
    }

    static void setJsScene(String sceneName) {
        LocalUtils.setJsScene(sceneName);
    }

    static String getJsRole() {
        return LocalUtils.getJsRole();
    }

    static String getJsScene() {
        return LocalUtils.getJsScene();
    }

    static void setAppPackageName(String appPackageName) {
        LocalUtils.setPackageName(appPackageName);
    }

    static String getAppPackageName(Context context) {
        return LocalUtils.getPackageName(context);
    }

    static void setAppName(String appName) {
        LocalUtils.setAppName(appName);
    }

    static String getAppName(Context context) {
        return LocalUtils.getAppName(context);
    }

    static void setAppVersion(String version) {
        LocalUtils.setAppVersion(version);
    }

    static String getAppVersion(Context context) {
        return LocalUtils.getVersionCode(context);
    }

    static void setOptJson(String config) {
        LocalUtils.setOptJson(config);
    }

    static String getOptJson() {
        return LocalUtils.getOptJson();
    }

    static void logCrash(Throwable e, Bundle logOrigin) {
        UploadManager.logCrash(e, logOrigin);
    }

    static void logNativeCrash(Bundle logOrigin) {
        UploadManager.logNativeCrash(logOrigin);
    }

    /**
     * Not deferred: this reads the singleton right away, unlike the runOnConnect-based methods.
     */
    static Plugin getPluginByClass(Class clazz) {
        return OrionBaseCore.singleton().getPluginByClass(clazz);
    }

    static void setModel(String model) {
        LocalUtils.setModel(model);
    }

    static void setChannelNumber(String channelNumber) {
        LocalUtils.setChannelNumber(channelNumber);
    }

    /**
     * Writes the domain settings into the static Constants fields; unit-test mode also turns debug
     * logging on.
     */
    static void setDomainEnv(boolean globalEnable, String globalZone, boolean unitTest) {
        Log.d("OrionBaseSDK", "global= " + globalEnable + ", dev= " + unitTest + ", zone= " + globalZone);
        Constants.ENABLE_DOMAIN_GLOBAL = globalEnable;
        Constants.BUILD_TYPE_UNIT_TEST = unitTest;
        Constants.GLOBAL_ZONE = globalZone;
        if (unitTest) {
            setDebuggable(true);
        }
        // Zone data is processed only when the global domain is enabled, after GLOBAL_ZONE has
        // been set above.
        if (globalEnable) {
            Constants.processServerZoneData();
        }
    }

}
