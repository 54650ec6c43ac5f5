/*
 * Holds one analytics event: table name, force flag, creation time, network state at creation and
 * its content as a JSON string. The Builder checks its inputs, and these checks throw only in
 * debug builds. The constructor then turns either a query-style string or a Bundle into the JSON
 * string, always adding a table_name key. getContent rebuilds the JSON from the Bundle on demand
 * when the string is still empty.
 */
package com.qualefen.base.analytics.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.AnalyticsApplicationWrapper;
import com.qualefen.base.util.CommonUtils;
import com.qualefen.base.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * {@link Event}是对上报事件的封装，提供java风格的API，并通过{@link Builder}进行封装，
 * 接收客户端2种输入格式：Bundle和String；通过{@link #getContent()}方便客户端使用。
 * </p>
 */
public class Event {

    private final boolean mForceReport;

    private final String mTableName;

    private final long mEventTime;

    private final int mNetWork;

    private final Bundle mBundle;

    /**
     * Not final because toJson may fill it after construction; it stays null when string parsing
     * failed or the Bundle has no entries.
     */
    private String mJsonString;

    private Event(Builder builder) {

        mForceReport = builder.mIsForceReport;

        mTableName = builder.mTableName;

        // The time the event was created, not the time it is later stored or uploaded.
        mEventTime = System.currentTimeMillis();

        mNetWork = CommonUtils.getNetworkState(AnalyticsApplicationWrapper
                .getApplicationContext());

        // The Builder starts with an empty Bundle, so this branch is chosen whenever the data
        // string is null or empty. For example, an empty data string with no bundle set leads
        // here, toJson finds nothing to convert, and mJsonString stays null.
        if (builder.mBundle != null && TextUtils.isEmpty(builder.mDataString)) {

            mBundle = builder.mBundle;

            toJson();

        } else {

            mBundle = null;

            String dataString = builder.mDataString;

            JSONObject object = new JSONObject();

            try {
                // "a=1&b=x=y&c" becomes {"a":"1","b":"x=y","c":"","table_name":"t"}: only the
                // first '=' splits a pair, and a key with no value gets "". table_name is added
                // last, so it replaces any table_name key in the data. A null data string throws
                // inside the try and ends in the catch.
                String[] strings = dataString.split("&");
                for (String str : strings) {
                    String[] params = str.split("=");
                    if (params.length >= 2) {
                        object.put(params[0], str.substring(str.indexOf("=") + 1));
                    } else if (params.length == 1) {
                        object.put(params[0], "");
                    }
                }
                object.put("table_name", mTableName);
                mJsonString = object.toString();
            } catch (Exception e) {
                mJsonString = null;
                Log.e("OBAnalytics", "ERROR FORMATTED: table:" + mTableName + ", data:" + dataString);
            }
        }
    }

    public boolean isForceReport() {
        return mForceReport;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getContent() {
        // Calls toJson when no JSON string exists yet; for a string event whose parsing failed
        // there is no Bundle, so toJson returns early and null is returned.
        if (TextUtils.isEmpty(mJsonString)) {
            toJson();
        }
        return mJsonString;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public synchronized boolean isEmpty() {
        return (TextUtils.isEmpty(mJsonString) && (mBundle == null || mBundle.isEmpty()));
    }

    /**
     * table_name is put first here, so a Bundle key named table_name overwrites it, the reverse of
     * the string path. If a put throws, the keys added so far are still serialised.
     */
    private synchronized void toJson() {
        if (isEmpty()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("table_name", mTableName);

            for (String key : mBundle.keySet()) {
                jsonObject.put(key, JSONObject.wrap(mBundle.get(key)));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        mJsonString = jsonObject.toString();
    }

    public static class Builder {

        private boolean mIsForceReport;

        private String mTableName;

        private String mDataString;

        private Bundle mBundle;

        public Builder() {
            mBundle = new Bundle();
        }

        public Builder tableName(String tableName) {
            mTableName = tableName;
            return this;
        }

        public Builder dataString(String dataString) {
            mDataString = dataString;
            return this;
        }

        public Builder bundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        public Builder forceReport(boolean isForceReport) {
            mIsForceReport = isForceReport;
            return this;
        }

        /**
         * In release builds both checks do nothing, so an Event with an empty table name or no
         * fields is still created.
         */
        public Event create() {

            if (TextUtils.isEmpty(mTableName)) {
                if (Logger.debuggable()) {
                    throw new RuntimeException("The table name is empty!");
                }
            }

            if (TextUtils.isEmpty(mDataString) && (mBundle == null || mBundle.isEmpty())) {
                if (Logger.debuggable()) {
                    throw new RuntimeException("Not add any filed!");
                }
            }

            return new Event(this);
        }
    }
}
