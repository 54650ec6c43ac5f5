package com.qualefen.base.analytics.utils;

import com.qualefen.base.network.HttpMethod;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a batch of analytics data (a JSON array) to the collector at url.
 */
public class AnalyticsSpiCall {
    /**
     * Connect and read each wait at most 10 s, and invoke blocks its caller until then.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private final String url;
    private final HttpRequestFactory requestFactory;

    public AnalyticsSpiCall(String url, HttpRequestFactory requestFactory) {
        this.url = url;
        this.requestFactory = requestFactory;
    }

    /**
     * The collector's answer, whose int "code" is 200 when it took the batch. Throws when the
     * collector can't be reached (HttpRequestException) or doesn't answer with JSON.
     */
    public JSONObject invoke(String postData) throws JSONException {
        String answer = requestFactory.buildHttpRequest(HttpMethod.POST, url)
                .connectTimeout(TIMEOUT_MS)
                .readTimeout(TIMEOUT_MS)
                .contentType("application/json", "UTF-8")
                .send(postData)
                .body();
        // Logs the whole answer body.
        Logger.d("Analytics sent to " + url + ": " + answer);
        // A body that is not a JSON object throws JSONException here.
        return new JSONObject(answer);
    }
}
