/*
 * Queues analytics events built from a table name plus either a query-style string or a Bundle,
 * and passes each one to AnalyticsReportManager.report on a worker pool so callers never wait on
 * storage or upload. The report manager gets this controller as its result listener, so each
 * upload outcome comes back through the three onReport callbacks. Those callbacks log in debug
 * builds and repost the outcome to an optional outside listener on the main thread. The outside
 * listener can be set or cleared at any time, and each callback reads it once.
 */
package com.qualefen.base.analytics.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qualefen.base.analytics.interfaces.IAnalyticsConsumer;
import com.qualefen.base.analytics.interfaces.OnReportResultListener;
import com.qualefen.base.analytics.model.Event;
import com.qualefen.base.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 *
 * <p>
 * 每当有一个事件生成，都交给{@link AnalyticsController}来处理，整体工作流程：<br>
 * <ol>
 * <li>通过{@link AnalyticsController#consumeEvent(Event)}交给
 * {@link AnalyticsReportManager#report(Event)}处理
 * <li>基于事件携带的参数信息，选择不同的消耗策略， {@link Event#isForceReport()}
 * <li>默认情况下，通过{@link AnalyticsReportManager#report(Event)}不能立即处理的数据转存本地
 * {@link AnalyticsDataManager#put(Event)}，等待后续时间通过
 * {@link AnalyticsReportManager#timerReport(Long)}合并上报到服务器
 * {@link AnalyticsDataManager#getAll()}
 * <li>立即上传采用多申线程的模式提高性能
 * <li>从缓存中获取定长数据 {@link AnalyticsDataManager#getCountFile(int)}}
 * <li>将定长数据组装成统一的json格式的String  {@link FileData#getDataString()}
 * <li>上传到后台伺服器 {@link AnalyticsReportManager#doReport(String)}
 * </ol>
 * </p>
 */
public final class AnalyticsController
        implements OnReportResultListener, IAnalyticsConsumer {

    private static final String TAG = "AnalyticsController";

    /**
     * Only the application context is kept, so this long-lived controller and the report manager
     * it owns do not hold on to a shorter-lived Activity context.
     */
    private Context mContext;

    private final AnalyticsReportManager mAnalyticsReportManager;

    /**
     * Set through setOnReportResultListener and may be null, in which case report results are only
     * logged.
     */
    private OnReportResultListener mOnReportResultListener;

    /**
     * Bound to the main looper, so every forwarded result reaches the outside listener on the UI
     * thread, whichever thread the upload ran on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Eight core and eight maximum threads over an unbounded queue: the pool stays at eight
     * threads and extra events wait in the queue, so report calls for different events can run at
     * the same time and finish in any order.
     */
    private ThreadPoolExecutor mThreadPoolExecutor;

    public AnalyticsController(Context context) {

        mContext = context.getApplicationContext();

        // Creating the manager also initialises the shared cache, starts its handler thread and
        // schedules the first timed batch.
        mAnalyticsReportManager = new AnalyticsReportManager(mContext, this);

        mThreadPoolExecutor = new ThreadPoolExecutor(8, 8, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void consumeEvent(final Event event) {

        if (event == null) {
            return;
        }

        //异步处理事件，提高性能
        mThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAnalyticsReportManager.report(event);
            }
        });
    }

    /**
     * A null data string or an empty table name drops the event silently; an empty data string
     * passes this check, and Builder.create then throws in a debug build because the builder's
     * default Bundle is also empty.
     */
    public void addEvent(String tableName, String dataString, boolean isForceReport) {

        if (TextUtils.isEmpty(tableName) || dataString == null) {
            return;
        }

        Event event = new Event.Builder()
                .tableName(tableName)
                .dataString(dataString)
                .forceReport(isForceReport)
                .create();

        consumeEvent(event);
    }

    /**
     * A null Bundle is dropped here; an empty Bundle reaches Builder.create, which throws only
     * when Logger.debuggable() is true.
     */
    public void addEvent(String tableName, final Bundle bundle, boolean isForceReport) {

        if (TextUtils.isEmpty(tableName) || bundle == null) {
            return;
        }
        final Event event = new Event.Builder()
                .tableName(tableName)
                .bundle(bundle)
                .forceReport(isForceReport)
                .create();
        consumeEvent(event);
    }

    @Override
    public void onReportSuccess(final String requestData, final JSONObject jsonObject) {
        //上报成功，回调到上层提供服
        if (Logger.debuggable()) {
            Logger.d("OBAnalytics", "onReportSuccess : " + requestData);
        }
        // The listener is read once here and the posted task calls that one, so clearing it in
        // between cannot lead to a null call on the main thread.
        final OnReportResultListener listener = mOnReportResultListener;
        if (listener == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReportSuccess(requestData, jsonObject);
            }
        });
    }


    @Override
    public void onReportException(final String requestData, final String errorMessage) {
        if (Logger.debuggable()) {
            Logger.d("OBAnalytics", "onReportException : " + errorMessage);
        }
        // The listener is read into a local once, for the same reason as in onReportSuccess.
        final OnReportResultListener listener = mOnReportResultListener;
        if (listener == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReportException(requestData, errorMessage);
            }
        });
    }

    @Override
    public void onReportFail(final String requestData, final JSONObject errorMessage) {
        if (Logger.debuggable()) {
            Logger.d("OBAnalytics", "onReportFail : " + errorMessage.toString());
        }
        final OnReportResultListener listener = mOnReportResultListener;
        if (listener == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReportFail(requestData, errorMessage);
            }
        });
    }

    /**
     * Passing null stops the forwarding of results; callbacks already posted still run against the
     * listener they captured.
     */
    public void setOnReportResultListener(OnReportResultListener listener) {
        mOnReportResultListener = listener;
    }
}
