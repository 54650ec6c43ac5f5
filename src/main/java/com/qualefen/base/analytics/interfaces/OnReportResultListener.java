package com.qualefen.base.analytics.interfaces;

import org.json.JSONObject;

/**
 * Hears how each upload of analytics data ended: the posted data and the collector's answer, or
 * the error when there was no answer.
 */
public interface OnReportResultListener {
    void onReportSuccess(String requestData, JSONObject result);

    /**
     * No JSON answer came, so only an error message is given.
     */
    void onReportException(String requestData, String errorMessage);

    void onReportFail(String requestData, JSONObject result);
}
