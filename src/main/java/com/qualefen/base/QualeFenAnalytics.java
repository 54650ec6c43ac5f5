/*
 * Singleton entry point for event logging. The static init stores the application context,
 * prepares public report data, sets the timing interval, and then creates the AnalyticsController
 * that every logging method forwards to. Until init runs the controller is null, so listeners and
 * events passed in earlier are logged at info level and dropped. Calling init again replaces the
 * controller.
 */
package com.qualefen.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualefen.base.analytics.controller.AnalyticsController;
import com.qualefen.base.analytics.interfaces.IAnalyticsConfig;
import com.qualefen.base.analytics.interfaces.OnReportResultListener;
import com.qualefen.base.analytics.utils.PublicDataUtils;
import com.qualefen.base.config.Constants;
import com.qualefen.base.util.LocalUtils;

public class QualeFenAnalytics {


    /**
     * Assigned only by init and read by the instance methods without synchronization.
     */
    private AnalyticsController analyticsController;

    private QualeFenAnalytics() {
    }

    /**
     * Holder idiom: the instance is created when the JVM first initializes QualeFenAnalyticHolder,
     * and the language makes that initialization thread-safe.
     */
    public static QualeFenAnalytics getInstance() {
        return QualeFenAnalyticHolder.INSTANCE;
    }

    //单例
    private static class QualeFenAnalyticHolder {
        private static final QualeFenAnalytics INSTANCE = new QualeFenAnalytics();
    }

    /**
     * @param context: management applicationContext
     * @param timingReportInterval: millis, interval of timing report logEvent to HIVE
     * @param iAnalyticsConfig: the params config of AnalyticsSDK
     */
    public static void init(Context context, long timingReportInterval, IAnalyticsConfig iAnalyticsConfig) {
        AnalyticsApplicationWrapper.setApplicationContext(context);
        PublicDataUtils.preparePublicData(context, iAnalyticsConfig);
        // Overwrites the shared public field, replacing the debug-dependent default of 60000 or
        // 180000 ms.
        AnalyticsConfig.TIMING_REPORT_INTERVAL = timingReportInterval;
        // Created last, so the context and public data set above are in place before any event can
        // reach the controller.
        getInstance().analyticsController = new AnalyticsController(context);
    }

    /**
     * set OnReportResultListener to listen logEvent result
     */
    public void setOnReportResultListener(OnReportResultListener listener) {
        if (analyticsController != null) {
            analyticsController.setOnReportResultListener(listener);
        } else {
            Log.i(AnalyticsConfig.TAG, "setOnReportResultListener, analyticsController is null");
        }
    }

    /**
     * log event(KTV model)
     */
    public void logEvent(String tableName, String dataList) {
        // Both two-argument logEvent overloads set isForce to false.
        logEvent(tableName, dataList, false);
    }

    /**
     * log event(KTV model)
     */
    public void logEvent(String tableName, Bundle bundle) {
        logEvent(tableName, bundle, false);
    }

    /**
     * 新事件上传接口
     */
    public void logKTVEvent(String logevent, boolean isForce) {
        // Builds a fixed-schema record and always files it under KTV_TABLE_NAME. The caller
        // supplies only the event payload and the force flag.
        if (analyticsController != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsConfig.KEY_LOGEVENT, logevent);
            // Corp UUID and SDK version pass through getSafeString, so null becomes an empty
            // string. App name and package are stored as returned.
            bundle.putString(AnalyticsConfig.KEY_CORP_UUID, getSafeString(LocalUtils.getCorpUUID(AnalyticsApplicationWrapper.getApplicationContext())));
            // Stores the numeric version code as a string, not a version name.
            bundle.putString(AnalyticsConfig.KEY_APP_VERSION, String.valueOf(LocalUtils.getVersionCode(AnalyticsApplicationWrapper.getApplicationContext())));
            bundle.putString(AnalyticsConfig.KEY_APP_NAME, LocalUtils.getAppName(AnalyticsApplicationWrapper.getApplicationContext()));
            bundle.putString(AnalyticsConfig.KEY_APP_PACKAGE, LocalUtils.getPackageName(AnalyticsApplicationWrapper.getApplicationContext()));
            bundle.putString(AnalyticsConfig.KEY_SDK_VERSION, getSafeString(Constants.SDK_VERSION));
            bundle.putInt(AnalyticsConfig.KEY_TYPE, 1);
            // ctime is the epoch time in milliseconds at the moment this call builds the bundle,
            // not when it is uploaded.
            bundle.putString(AnalyticsConfig.KEY_CTIME, String.valueOf(System.currentTimeMillis()));

            analyticsController.addEvent(AnalyticsConfig.KTV_TABLE_NAME, bundle, isForce);
        } else {
            Log.i(AnalyticsConfig.TAG, "logEvent(String tableName, Bundle bundle, boolean isForce), analyticsController is null");
        }
    }

    private static String getSafeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * @param tableName: report HIVE table name
     */
    public void logEvent(String tableName, Bundle dataList, boolean isForce) {
        if (analyticsController != null) {
            analyticsController.addEvent(tableName, dataList, isForce);
        } else {
            Log.i(AnalyticsConfig.TAG, "logEvent(String tableName, Bundle bundle, boolean isForce), analyticsController is null");
        }
    }

    /**
     * @param isForce: true for upload immediately
     * @param tableName: report HIVE table name
     * @param dataList: report data list
     */
    public void logEvent(String tableName, String dataList, boolean isForce) {
        if (analyticsController != null) {
            analyticsController.addEvent(tableName, dataList, isForce);
        } else {
            Log.i(AnalyticsConfig.TAG, "logEvent(String tableName, String dataString, boolean isForce), analyticsController is null");
        }
    }


}
