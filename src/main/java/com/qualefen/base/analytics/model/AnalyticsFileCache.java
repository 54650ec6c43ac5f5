/*
 * Provides the batch cache interface by passing every operation to a FileDataManager built from
 * the given context. It adds only guards against null or empty input and log lines, so storage
 * format, expiry and batch selection are all decided by FileDataManager.
 */
package com.qualefen.base.analytics.model;

import android.content.Context;
import android.util.Log;

import com.qualefen.base.util.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * <p/>
 * 该类继承{@link IAnalyticsBatchCache}，提供一组关于缓存的操作，具体细节不在此说明
 *
 */
public class AnalyticsFileCache implements IAnalyticsBatchCache<Event> {

    private FileDataManager mFileDataManager;

    public AnalyticsFileCache(Context context) {
        mFileDataManager = new FileDataManager(context);
    }

    @Override
    public void putAll(List<Event> events) {
        // No null check on the list itself; AnalyticsDataManager.put only calls this with a
        // non-empty list.
        for (Event event : events) {
            mFileDataManager.saveCache(event);
        }
    }

    @Override
    public void put(Event event) {
        if (event == null) {
            return;
        }
        // The save result is only logged and is not returned, so callers cannot tell whether the
        // event reached storage.
        boolean saveResult = mFileDataManager.saveCache(event);
        if (saveResult) {
            Log.i("OBAnalytics", "ForceReport fail table_name = " + event.getContent() + " saved file = true");
        } else {
            Log.i("OBAnalytics", "ForceReport fail table_name = " + event.getContent() + " saved file = false");
        }
    }

    @Override
    public List<JSONObject> getAll() {
        return mFileDataManager.getAll();
    }

    @Override
    public FileData getCountFile(int count) {
        return mFileDataManager.getCountFile(count);
    }

    @Override
    public void clearExpired() {
        // The expiry pass here is exactly what removeOvermuchCache does; this method adds only a
        // debug log.
        mFileDataManager.removeOvermuchCache();
        if (Logger.debuggable())
            Logger.d("OBAnalytics", "clearExpired........");
    }

    @Override
    public void delete() {
        mFileDataManager.delete();
        if (Logger.debuggable())
            Logger.d("OBAnalytics", "report batch success, delete file ........");
    }

    @Override
    public void deleteCountFile(List<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty()) {
            return;
        }
        mFileDataManager.delete(fileNames);
        if (Logger.debuggable())
            Logger.d("OBAnalytics", "report batch success, delete part file ........");
    }
}
