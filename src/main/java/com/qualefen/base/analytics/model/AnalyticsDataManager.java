/*
 * Process-wide singleton in front of one AnalyticsFileCache, which is created by the first
 * init(Context) call. Every other method goes through that cache, so init must run first. The
 * class also builds the upload payload shared with FileData: a JSON array holding a single object
 * of public fields, plus a "business_field" array of event JSON objects.
 */
package com.qualefen.base.analytics.model;

import android.content.Context;

import com.qualefen.base.analytics.utils.PublicDataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AnalyticsDataManager {

    private AnalyticsFileCache mAnalyticsFileCache;

    private AnalyticsDataManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation makes
     * that single creation thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        private static final AnalyticsDataManager INSTANCE = new AnalyticsDataManager();
    }

    public static AnalyticsDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the first caller's context is used; later calls return without touching the existing
     * cache.
     */
    public synchronized void init(Context context) {

        if (mAnalyticsFileCache == null) {
            mAnalyticsFileCache = new AnalyticsFileCache(context);
        }
    }

    /**
     * Returns 0 whether or not anything was stored; a null or empty list is ignored.
     */
    public long put(List<Event> events) {

        if (events != null && events.size() > 0) {
            mAnalyticsFileCache.putAll(events);
        }

        return 0;
    }

    /**
     * Always returns 0, and null is ignored; the cache's own save result is not passed back.
     */
    public long put(Event event) {
        if (event != null) {
            mAnalyticsFileCache.put(event);
        }
        return 0;
    }

    public void delete() {
        mAnalyticsFileCache.delete();
    }

    public synchronized void deleteCountFile(List<String> fileNames) {
        if (fileNames == null || fileNames.isEmpty()) {
            return;
        }
        mAnalyticsFileCache.deleteCountFile(fileNames);
    }

    public synchronized void deleteExpired() {
        mAnalyticsFileCache.clearExpired();
    }

    /**
     * For two cached records r1 and r2 the result is "[{<public fields>,
     * "business_field":[r1,r2]}]". It returns null when the cache is empty or the public data
     * cannot be built.
     */
    public String getAll() {

        List<JSONObject> list = mAnalyticsFileCache.getAll();

        if (list == null || list.size() == 0) {
            return null;
        }

        JSONObject allFieldData = null;
        JSONArray array = new JSONArray();
        for (JSONObject json : list) {
            array.put(json);
        }

        try {
            allFieldData = PublicDataUtils.getPublicDataJson();
            allFieldData.put("business_field", array);
        } catch (Exception e) {
            return null;
        }

        array = new JSONArray();
        array.put(allFieldData);

        return array.toString();
    }

    public FileData getCountFile(int count) {
        return mAnalyticsFileCache.getCountFile(count);
    }

    /**
     * Builds the same envelope as getAll around one event's content; content that is not valid
     * JSON makes it return null.
     */
    public synchronized String get(Event event) {

        JSONObject allFieldData;
        try {
            JSONObject fieldJSON = new JSONObject(event.getContent());

            JSONArray array = new JSONArray();

            array.put(fieldJSON);

            allFieldData = PublicDataUtils.getPublicDataJson();
            allFieldData.put("business_field", array);
        } catch (Exception e) {
            return null;
        }

        JSONArray array = new JSONArray();
        array.put(allFieldData);

        return array.toString();
    }
}
