/*
 * Holds the analytics SDK's shared constants and picks the upload endpoint. getReportUrl chooses
 * among four report URLs from Constants.BUILD_TYPE_UNIT_TEST and Constants.ENABLE_DOMAIN_GLOBAL,
 * and in the global production case getReportUrlGlobal narrows the choice by
 * Constants.GLOBAL_ZONE. The two timing values are public and mutable, so QualeFenAnalytics.init
 * can overwrite the report interval at runtime.
 */
package com.qualefen.base;

import android.util.Log;

import com.qualefen.base.config.Constants;
import com.qualefen.base.util.Logger;

public final class AnalyticsConfig {
    public static final String TAG = "OBAnalytics";
    public static final String TABLE_NAME = "table_name";
    public static final String DATA_LIST_NAME = "business_field";

    /**
     * Milliseconds: 1000*60*1 = 60000 (one minute) if Logger.debuggable() is true when the class
     * loads, else 180000 (three minutes).
     */
    public static long TIMING_REPORT_INTERVAL = Logger.debuggable() ? 1000*60*1 : 1000*60*3;
    /**
     * Milliseconds: 300000 (five minutes) in debug, else 1000*60*60*24*7 = 604800000 (seven days),
     * which still fits in an int.
     */
    public static int EXPIRED_STAMP = Logger.debuggable() ? 1000*60*5 : 1000*60*60*24*7;

    // Test online domain
    private static final String HIVE_DOMAIN_TEST             = "http://recv.analytics.example";
    private static final String HIVE_DOMAIN_FORMAL           = "https://recv.analytics.example";
    private static final String HIVE_DOMAIN_GLOBAL_TEST      = "https://dev-recv.analytics.example";
    private static       String HIVE_DOMAIN_FORMAL_GLOBAL    = "https://global-recv.collector.example";
    private static       String HIVE_DOMAIN_FORMAL_US    = "https://us-recv.collector.example";

    private static final String REPORTS_URL_TEST = HIVE_DOMAIN_TEST +"/post/json/last/zip";
    private static final String ENCRYPT_REPORTS_URL = HIVE_DOMAIN_FORMAL +"/post/json/last/zip";
    private static final String REPORTS_URL_GLOBAL_TEST = HIVE_DOMAIN_GLOBAL_TEST +"/post/json/last/zip";
    /**
     * Concatenated once when the class is initialized, so a later reassignment of
     * HIVE_DOMAIN_FORMAL_GLOBAL by processCloudServerByZone does not change this URL.
     */
    private static final String ENCRYPT_REPORTS_URL_GLOBAL = HIVE_DOMAIN_FORMAL_GLOBAL +"/post/json/last/zip";

    public static final String KTV_TABLE_NAME = "gb_orionbase_logevent";
    public static final String KEY_LOGEVENT = "logevent";
    public static final String KEY_CORP_UUID = "corp_uuid";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_PACKAGE = "app_package";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CTIME = "ctime";


    public static String getReportUrl() {
        if (Constants.BUILD_TYPE_UNIT_TEST) {
            if (Constants.ENABLE_DOMAIN_GLOBAL){
                return REPORTS_URL_GLOBAL_TEST;
            }else {
                return REPORTS_URL_TEST;
            }
        } else {
            if (Constants.ENABLE_DOMAIN_GLOBAL){
                return getReportUrlGlobal();
            }else {
                return ENCRYPT_REPORTS_URL;
            }
        }
    }

    public static String getReportUrlGlobal(){
        String url = ENCRYPT_REPORTS_URL_GLOBAL;
        // A null Constants.GLOBAL_ZONE makes this String switch throw NullPointerException. Any
        // zone other than "us" or "jp" keeps the global URL.
        switch (Constants.GLOBAL_ZONE) {
            case "us":
                url = HIVE_DOMAIN_FORMAL_US +"/post/json/last/zip";
                break;
            case "jp":
                url = "https://jp-recv.collector.example/post/json/last/zip";
            default:
        }

        Log.d(TAG, "getReportUrlGlobal: "+url);
        return url;
    }

    /**
     * Rewrites the global domain field for the "us" and "jp" zones. Only code that reads that
     * field afterwards sees the change.
     */
    public static void processCloudServerByZone(){
        switch (Constants.GLOBAL_ZONE) {
            case "us":
                HIVE_DOMAIN_FORMAL_GLOBAL = HIVE_DOMAIN_FORMAL_US;
                break;
            case "jp":
                HIVE_DOMAIN_FORMAL_GLOBAL = "https://jp-recv.collector.example";
            default:
        }

        Log.d(TAG, "HIVE_DOMAIN_FORMAL_GLOBAL: "+HIVE_DOMAIN_FORMAL_GLOBAL);
    }
}
