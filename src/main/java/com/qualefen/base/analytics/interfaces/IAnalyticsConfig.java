package com.qualefen.base.analytics.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's part of the analytics setup: the fields it adds to every batch's public data.
 */
public interface IAnalyticsConfig {
    /**
     * Adds its fields to the given object in place.
     */
    void addPublicData(JSONObject publicData) throws JSONException;
}
