package com.qualefen.base.analytics.model;

import java.util.List;

import org.json.JSONObject;

/**
 * A cache of events that are sent in batches.
 */
public interface IAnalyticsBatchCache<T> {
    void putAll(List<T> cache);

    void put(T cache);

    List<JSONObject> getAll();

    /** At most count cached records, with the names of the files they came from. */
    FileData getCountFile(int count);

    void clearExpired();

    void delete();

    /**
     * Deletes just the named files, as getCountFile reported them.
     */
    void deleteCountFile(List<String> fileNames);
}
