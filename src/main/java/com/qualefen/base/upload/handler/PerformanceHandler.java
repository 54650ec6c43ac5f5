/*
 * Gathers performance records in memory and turns them into a session report file when a caller
 * asks for an upload. Each handle call captures its time and queues its work on the background
 * worker. The worker appends a JSON record; when uploadNow is set, it takes everything held,
 * writes it to "<id>.perf" through a temp file, and sends the session report. Records stay in
 * memory only until such a call.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.upload.writer.EventWriterFactory;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.FileUtils;
import com.qualefen.base.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps the performance data until a report is to be uploaded, then writes all that it holds,
 * of every type, to one ".perf" file and sends it.
 */
public class PerformanceHandler extends AHandler {
    /** Only the background worker's one thread touches it. */
    private List<JSONObject> mPending = new ArrayList<>();

    public PerformanceHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    public void handle(final String json, final int type, final boolean uploadNow, final Bundle extras) {
        // The time is taken on the caller's thread, so a record keeps the moment it was reported,
        // not the moment the worker reached it.
        final long timestamp = System.currentTimeMillis();
        mBackgroundWorker.submit(new Callable<Void>() {
            public Void call() throws Exception {
                // Each record has the form {"type", "t", "data"}, with the caller's JSON kept as a
                // string.
                mPending.add(new JSONObject().put("type", type).put("t", timestamp).put("data", json));
                if (uploadNow) {
                    // The list is swapped rather than cleared, so records added later go to a
                    // fresh list and the written batch stays fixed. On failure the taken records
                    // are not put back.
                    List<JSONObject> records = mPending;
                    mPending = new ArrayList<>();
                    writePerformance(records, extras);
                    sendSessionReport();
                }
                return null;
            }
        });
    }

    private void writePerformance(final List<JSONObject> records, final Bundle extras) {
        try {
            // Unlike the native path, this path opens the session here, just before the id is
            // read.
            doOpenSession();
            final String sessionId = getCurrentSessionId();
            writeFile(sessionId, ".perf_temp",
                    fos -> EventWriterFactory.createPerformanceWriter(sessionId, records, extras).write(fos));
            File target = new File(mFilesDir, sessionId + ".perf");
            FileUtils.renameTempFile(new File(mFilesDir, sessionId + ".perf_temp"), target);
            mFile = target;
        } catch (Exception e) {
            Logger.e("CrashlyticsCore", "An error occurred in the performance logger", e);
        }
    }

    @Override
    public boolean acceptFile(String filename) {
        // A 35-character id plus ".perf".
        return filename.length() == 40 && filename.endsWith(".perf");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        // 35 + 11 (".perf_cache") = 46.
        return filename.length() == 46 && filename.endsWith(".perf_cache");
    }

    @Override
    protected int maxSessionCount() {
        return 20;
    }
}
