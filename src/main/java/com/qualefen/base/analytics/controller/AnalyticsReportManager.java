/*
 * Decides for each event whether to upload it now or cache it, and runs a timed batch upload on
 * its own handler thread. Forced events are sent at once on the calling thread and go to the cache
 * if the upload fails. Other events are written to the cache after an expiry pass. A
 * self-rescheduling task on the handler thread pulls a batch from the cache, uploads it and
 * deletes its files only after the collector answers with code 200. Every upload reports its
 * outcome to the listener passed to the constructor.
 */
package com.qualefen.base.analytics.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.AnalyticsConfig;
import com.qualefen.base.analytics.interfaces.OnReportResultListener;
import com.qualefen.base.analytics.model.AnalyticsDataManager;
import com.qualefen.base.analytics.model.Event;
import com.qualefen.base.analytics.model.FileData;
import com.qualefen.base.analytics.utils.AnalyticsSpiCall;
import com.qualefen.base.analytics.utils.KSupportUtil;
import com.qualefen.base.network.DefaultHttpRequestFactory;
import com.qualefen.base.util.Logger;

import org.json.JSONObject;

final class AnalyticsReportManager {

    private static final String TAG = "AnalyticsReportManager";

    private static final String TIMER_ACTION = "analytics.Timer";

    private Context mContext;

    private PendingIntent mPI;

    private AlarmManager mAlarm;

    private OnReportResultListener mOnReportResultListener;

    private Handler mHandler;

    /**
     * Timed batches run one after another on this thread's looper, so two batch uploads never
     * overlap; forced uploads still run on the controller's pool threads.
     */
    private HandlerThread mHandlerThread;

    public AnalyticsReportManager(Context context,
                                  OnReportResultListener listener) {

        mContext = context;

        mOnReportResultListener = listener;

        // The shared cache must exist before report or the timer touches it. Because init only
        // creates the cache when none exists yet, a second manager reuses the first one's cache.
        AnalyticsDataManager.getInstance().init(mContext);

        mHandlerThread = new HandlerThread("analytics.handler.thread");

        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());

        // The first batch runs only after one full interval, because postDelayed treats the value
        // as a delay in milliseconds.
        timerReport(AnalyticsConfig.TIMING_REPORT_INTERVAL);
    }

    /**
     * The task reschedules itself after it finishes, so the gap between batches is the interval
     * plus the upload time. A failed batch is tried at most twice per run and stays cached for the
     * next run.
     */
    private void timerReport(final Long timerInterval) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The cache returns at most the number of items given by the count 1000, or null
                // when it has nothing to send, which reportBatchFile treats as success.
                FileData fileData = AnalyticsDataManager.getInstance()
                        .getCountFile(1000);
                if (!reportBatchFile(fileData)) {
                    //如果上报失败，则重试一次
                    reportBatchFile(fileData);
                }
                //始终运行
                timerReport(timerInterval);
            }
        }, timerInterval);
    }

    /**
     * Runs on a controller pool thread. A forced event is uploaded right away; any other event
     * triggers an expiry pass on the cache and is then stored for the timer.
     */
    public void report(Event event) {

        if (event == null) {
            return;
        }

        if (event.isForceReport()) {
            forceReport(event);
        } else {
            //删除过期事件
            AnalyticsDataManager.getInstance().deleteExpired();
            AnalyticsDataManager.getInstance().put(event);
        }
    }

    /**
     * An event that cannot be sent, whether because there is no network, the request throws or
     * the collector rejects it, falls back to the cache so the timer can resend it.
     */
    private boolean forceReport(Event event) {

        if (!KSupportUtil.isNetworkActive(mContext)) {
            AnalyticsDataManager.getInstance().put(event);
            return false;
        }

        // get wraps the single event in the same envelope used for batches. If its content does
        // not parse, get returns null, doReport counts an empty payload as success, and the event
        // is not cached.
        boolean isSuccess = doReport(AnalyticsDataManager.getInstance().get(event));
        if (!isSuccess) {
            AnalyticsDataManager.getInstance().put(event);
        }
        return isSuccess;
    }

    /**
     * 上报由多条缓存记录组成的file，上报成功后删除对应的本地文件
     *
     * @param fileData 待上报的数据，为空时视为成功
     * @return 是否上报成功
     */
    private boolean reportBatchFile(final FileData fileData) {

        //如果没有需要上报的则返回成功
        if (fileData == null) {
            return true;
        }

        // Without a network the batch is not attempted and no listener callback fires, so the
        // immediate retry fails the same way and the files stay for the next run.
        if (!KSupportUtil.isNetworkActive(mContext)) {
            return false;
        }

        String dataString = fileData.getDataString();
        Log.i(TAG, "reportBatchFile ！！！ ");
        boolean isSuccess = true;

        // Files are deleted only after the collector took the batch (code 200), so rejected
        // batches are resent.
        if (!doReport(dataString)) {
            isSuccess = false;
        } else {
            //上传成功后删除已上报的文件
            AnalyticsDataManager.getInstance().deleteCountFile(fileData.fileNames);
        }

        return isSuccess;
    }

    /**
     * 将数据上报到服务器，并把结果回调给监听者
     *
     * @param postData 待上报的数据，为空时视为成功
     * @return 服务器返回code 200时返回true
     */
    private boolean doReport(final String postData) {

        if (TextUtils.isEmpty(postData)) {
            return true;
        }

        Log.i(TAG, "postData = " + postData);
        try {
            DefaultHttpRequestFactory httpRequestFactory = new DefaultHttpRequestFactory();

            AnalyticsSpiCall spiCall = new AnalyticsSpiCall(AnalyticsConfig.getReportUrl(),
                    httpRequestFactory);
            JSONObject result = spiCall.invoke(postData);

            if (result.getInt("code") == 200) {
                mOnReportResultListener.onReportSuccess(postData, result);
                if (Logger.debuggable())
                    Logger.d("OBAnalytics", "onReportSuccess........");
                return true;
            } else {
                mOnReportResultListener.onReportFail(postData, result);
                if (Logger.debuggable())
                    Logger.d("OBAnalytics", "onReportFail........");
                return false;
            }
        } catch (Exception e) {
            if (Logger.debuggable())
                Logger.d("OBAnalytics", "Upload failed!!! ........");
            mOnReportResultListener.onReportException(postData, e.getMessage());
            return false;
        }
    }
}
