/*
 * Exposes the SDK's event reporting and performance monitoring as static methods that each forward
 * directly to OrionBaseInternal, keeping no state of their own. Callers start monitoring, set
 * warning configs, thresholds, sampling, listeners and app metadata through the setters, then
 * report API calls, Java crashes and native crashes. The getters return whatever OrionBaseInternal
 * holds, and isInitialized lets callers check its initialization before relying on it. Any
 * validation or required call order is not applied at this layer.
 */
package com.qualefen.base;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.config.WarnConfig;
import com.qualefen.base.listener.ICpuFreMonitorListener;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.listener.ITempMonitorListener;

import java.util.List;

/**
 * OrionBase主要提供数据埋点和性能监控相关的功能
 */
public final class OrionBase {
    /**
     * 表示动作型API
     */
    public static final int API_TYPE_ACTION = 1;
    /**
     * 表示音频类型API
     */
    public static final int API_TYPE_AUDIO = 2;

    /**
     * Private, so the class is only used through its static methods.
     */
    private OrionBase() {

    }

    /**
     * This takes only a context, whereas start also takes an application id. Both delegate with
     * their arguments unchanged.
     */
    public static void startProcess(Context context) {
        OrionBaseInternal.startProcess(context);
    }

    public static void start(Context applicationContext, String applicationId) {
        OrionBaseInternal.start(applicationContext, applicationId);
    }

    public static void startCpuFreTempMonitor(Context applicationContext) {
        OrionBaseInternal.startCpuFreTempMonitor(applicationContext);
    }

    public static void setCpuFreMonitor(ICpuFreMonitorListener iCpuFreMonitorListener) {
        OrionBaseInternal.setCpuFreMonitor(iCpuFreMonitorListener);
    }

    public static void setTempMonitor(ITempMonitorListener iTempMonitorListener) {
        OrionBaseInternal.setTempMonitor(iTempMonitorListener);
    }

    public static void setMemoryWarnConfigs(List<WarnConfig> memoryWarnConfigs) {
        OrionBaseInternal.setMemoryWarnConfigs(memoryWarnConfigs);
    }

    public static void setCpuWarnConfigs(List<WarnConfig> cpuWarnConfigs) {
        OrionBaseInternal.setCpuWarnConfigs(cpuWarnConfigs);
    }

    public static void setProcessNames(List<String> processNames) {
        OrionBaseInternal.setProcessNames(processNames);
    }

    public static void setProcessName(String processName) {
        OrionBaseInternal.setProcessName(processName);
    }

    /**
     * The threshold array is forwarded by reference, with no length or range check at this layer.
     */
    public static void setMemoryWarnThreshold(int[] thresholds) {
        OrionBaseInternal.setMemoryWarnThreshold(thresholds);
    }

    public static void setCpuWarnThreshold(int[] thresholds) {
        OrionBaseInternal.setCpuWarnThreshold(thresholds);
    }

    public static void setWarnSampleRate(long millisecond) {
        OrionBaseInternal.setWarnSampleRate(millisecond);
    }

    public static void setWarnSampleCount(int count) {
        OrionBaseInternal.setWarnSampleCount(count);
    }

    public static void setCpuWarnListener(ICpuWarnListener iCpuWarnListener) {
        OrionBaseInternal.setCpuWarnListener(iCpuWarnListener);
    }

    public static void setMemoryWarnListener(IMemoryWarnListener iMemoryWarnListener) {
        OrionBaseInternal.setMemoryWarnListener(iMemoryWarnListener);
    }

    public static void cleanCpuMemoryConfig() {
        OrionBaseInternal.cleanCpuMemoryConfig();
    }

    public static void resetCPUMemoryWarnCount() {
        OrionBaseInternal.resetCPUMemoryWarnCount();
    }
    /**
     * 是否已经真正初始化
     */
    public static boolean isInitialized() {
        return OrionBaseInternal.isInitialized();
    }

    /**
     * 设置调试模式
     */
    public static void setDebuggable(boolean enabled) {
        OrionBaseInternal.setDebuggable(enabled);
    }

    /**
     * 设置调用来源
     * @param role Role来源
     */
    public static void setJsRole(String role) {
        OrionBaseInternal.setJsRole(role);
    }

    /**
     * 设置调用来源场景
     * @param scene Role场景详情
     */
    public static void setJsScene(String scene) {
        OrionBaseInternal.setJsScene(scene);
    }

    /**
     * 获取调用来源
     * @return Role来源
     */
    public static String getJsRole() {
        return OrionBaseInternal.getJsRole();
    }

    /**
     * 获取调用来源场景
     * @return Role场景详情
     */
    public static String getJsScene() {
        return OrionBaseInternal.getJsScene();
    }

    /**
     * 设置保存到BI的app_package
     */
    public static void setAppPackageName(String packageName) {
        OrionBaseInternal.setAppPackageName(packageName);
    }

    /**
     * 获取保存到BI的app_package
     */
    public static String getAppPackageName(Context context) {
        return OrionBaseInternal.getAppPackageName(context);
    }

    public static void setAppName(String appName) {
        OrionBaseInternal.setAppName(appName);
    }

    public static String getAppName(Context context) {
        return OrionBaseInternal.getAppName(context);
    }

    /**
     * 设置保存到BI的app_version
     */
    public static void setAppVersion(String appVersion) {
        OrionBaseInternal.setAppVersion(appVersion);
    }

    /**
     * 获取保存到BI的app_version
     */
    public static String getAppVersion(Context context) {
        return OrionBaseInternal.getAppVersion(context);
    }

    /**
     * 上报配置的信息
     * @param optJson json数据
     */
    public static void setOptJson(String optJson) {
        OrionBaseInternal.setOptJson(optJson);
    }

    /**
     * 获取配置的信息
     */
    public static String getOptJson() {
        return OrionBaseInternal.getOptJson();
    }

    /**
     * 上报API调用
     * @param action 调用的Action名称
     * @param bundle Action参数
     */
    public static void logApi(int apiType, String action, String args, Bundle bundle) {
        // API_TYPE_ACTION (1) and API_TYPE_AUDIO (2) are the values defined for apiType. Any int
        // is forwarded unchecked.
        OrionBaseInternal.logApi(apiType, action, args, bundle);
    }

    /**
     * 上报Action调用
     * @param action 调用的Action名称
     * @param args Action参数
     */
    public static void logApi(int apiType, String action, String args) {
        // Same as the four-argument form, with a null bundle.
        OrionBaseInternal.logApi(apiType, action, args, null);
    }
    /**
     * 上报崩溃信息
     */
    @Deprecated
    public static void logCrash(Thread thread, Throwable throwable) {
        // Builds a default bundle with the three keys the two-argument overload documents:
        // key_collapse 3, key_source empty and key_source_type 1.
        Bundle bundle = new Bundle();
        bundle.putInt("key_collapse", 3);
        bundle.putString("key_source", "");
        bundle.putInt("key_source_type", 1);
        // Delegates to the public overload, so both crash entry points reach
        // OrionBaseInternal.logCrash.
        logCrash(throwable, bundle);
    }

    /**
     * 上报崩溃信息
     *
     * @param bundle 其中bundle中需要有key_collapse, key_source, key_source_type三个关键字
     */
    public static void logCrash(Throwable throwable, Bundle bundle) {
        OrionBaseInternal.logCrash(throwable, bundle);
    }

    /**
     * 发送当前所有上报的数据
     */
    public static void sendAllReport() {
        // Calls OrionBaseInternal.logCrash with both arguments null instead of a dedicated method.
        // How that method handles a null throwable and bundle decides what this call does, so
        // changing that null handling changes this call too.
        OrionBaseInternal.logCrash(null, null);
    }

    /**
     * 上报本地崩溃信息
     */
    public static void logNativeCrash(Bundle bundle) {
        // The bundle is passed as given. Unlike the deprecated logCrash, no default keys are
        // added.
        OrionBaseInternal.logNativeCrash(bundle);
    }

    /**
     * 设置机型信息
     *
     * @param model 机型信息
     */
    public static void setModel(String model) {
        OrionBaseInternal.setModel(model);
    }

    /**
     * 设置渠道编号
     *
     * @param channelNumber 渠道编号
     */
    public static void setChannelNumber(String channelNumber){
        OrionBaseInternal.setChannelNumber(channelNumber);
    }


    /**
     * All three domain settings are forwarded together in a single call.
     */
    public static void setDomainEnv(boolean openDomainEnv,String domainEnv,boolean cloudTestState){
        OrionBaseInternal.setDomainEnv(openDomainEnv,  domainEnv,cloudTestState);
    }

}
