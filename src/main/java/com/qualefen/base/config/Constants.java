/*
 * Holds fixed string and number constants plus mutable static switches, and builds the server URLs
 * for crash reports, ANR reports, app version checks and page list uploads. Each public URL getter
 * picks one of four hosts from two flags: ENABLE_DOMAIN_GLOBAL picks the global or regular host
 * family, and BUILD_TYPE_UNIT_TEST picks test or formal. For global formal URLs, the matching
 * *Global method switches on GLOBAL_ZONE to pick the jp or us host. The static flags and
 * GLOBAL_ZONE must be set before the getters or processServerZoneData are called, because each
 * call reads them at that moment.
 */
package com.qualefen.base.config;

import android.util.Log;

import com.qualefen.base.util.SystemUtils;

public class Constants {


    public static final String QUALCOMM_SN = "00000000";
    public static final String PLATFORM = "robot";
    public static final String ROBOT_BRAND = "Acme";
    public static final String ROBOT_MODEL = "Meissa";

    //dump相关

    public static final String SDK_VERSION = "2.0.5.0";

    public static final String MAVEN_JAR_VERSION = "2.0.5.0";

    public static final String ABI = "abi";
    public static final String THREAD_INFO = "thread_info";
    public static final String BACK_TRACE = "backtrace";
    public static final String NATIVE_INFO = "native_info";

    public static final String CLASS_NAME = "class_name";

    public static final int SOURCE_TYPE_SDK = 1;
    public static final int SOURCE_TYPE_SYS = 2;

    public static final int COLLAPSE_TYPE_NONE = 0;
    public static final int COLLAPSE_TYPE_JAVA = 1;
    public static final int COLLAPSE_TYPE_NATIVE = 2;
    public static final int COLLAPSE_TYPE_JS = 3;
    public static final int COLLAPSE_TYPE_FLUTTER = 4;



    /**
     * Computed once at class initialization: true for every system build type other than "user",
     * including a null result, since "user".equals(null) is false.
     */
    public static boolean BUILD_TYPE_DEBUG = !"user".equals(SystemUtils.getSystemBuildType());
    /**
     * When true, every URL getter returns its test URL and skips the zone switch; non-final, so it
     * can be changed at runtime.
     */
    public static boolean BUILD_TYPE_UNIT_TEST = false;
    /**
     * GLOBAL_ZONE must not be null while the global paths run, because a switch on a null String
     * throws NullPointerException; the initial "" matches no case and keeps the default global
     * hosts.
     */
    public static boolean ENABLE_DOMAIN_GLOBAL = false;
    public static String GLOBAL_ZONE = "";
    public static boolean OPEN_SDK = false;

    /**
     * Private, and its case label shares the default branch, so "default" behaves like any
     * unrecognized zone.
     */
    private static final String CLOUD_ZONE_DEFAULT = "default";
    public static final String CLOUD_ZONE_JP = "jp";
    public static final String CLOUD_ZONE_US = "us";

    public static String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Non-final so processServerZoneData can overwrite them with the jp or us hosts.
     */
    private static String SERVER_DOMAIN_FORMAL_GLOBAL = "https://global-api.cloud.example";
    private static String HIVE_DOMAIN_FORMAL_GLOBAL = "https://global-recv-bi.cloud.example";

    private static final String HIVE_DOMAIN_GLOBAL_TEST = "https://dev-recv-bi.vendor.example";
    private static final String HIVE_DOMAIN_FORMAL = "https://recv-bi.vendor.example";
    private static final String HIVE_DOMAIN_TEST = "http://recv-bi.vendor.example";
    public static final String HIVE_DOMAIN_FORMAL_JP = "https://jp-recv-bi.cloud.example";
    private static final String HIVE_DOMAIN_FORMAL_US = "https://us-recv-bi.cloud.example";

    private static final String SERVER_DOMAIN_TEST = "http://test-api.vendor.example";
    private static final String SERVER_DOMAIN_FORMAL = "https://api.vendor.example";
    public static final String SERVER_DOMAIN_FORMAL_JP = "https://jp-api.cloud.example";
    private static final String SERVER_DOMAIN_FORMAL_US = "https://us-api.cloud.example";
    private static final String SERVER_DOMAIN_GLOBAL_TEST = "http://dev-api.vendor.example";

    /**
     * These URLs are concatenated once during class initialization, so they keep the initial
     * global host even after processServerZoneData reassigns the global domain fields;
     * zone-specific URLs come from the switch in each *Global getter instead.
     */
    private static final String JAVA_REPORTS_URL_GLOBAL = HIVE_DOMAIN_FORMAL_GLOBAL + "/ob/file/crash/upload";
    private static final String JAVA_REPORTS_URL = HIVE_DOMAIN_FORMAL + "/ob/file/crash/upload";
    private static final String JAVA_REPORTS_URL_TEST = HIVE_DOMAIN_TEST + "/ob/file/crash/upload";
    private static final String JAVA_REPORTS_URL_GLOBAL_TEST = HIVE_DOMAIN_GLOBAL_TEST + "/ob/file/crash/upload";


    private static final String ANR_REPORTS_URL_GLOBAL = HIVE_DOMAIN_FORMAL_GLOBAL + "/ob/file/anr/upload";
    private static final String ANR_REPORTS_URL = HIVE_DOMAIN_FORMAL + "/ob/file/anr/upload";
    private static final String ANR_REPORTS_URL_TEST = HIVE_DOMAIN_TEST + "/ob/file/anr/upload";
    private static final String ANR_REPORTS_URL_GLOBAL_TEST = HIVE_DOMAIN_GLOBAL_TEST + "/ob/file/anr/upload";

    private static final String APP_VERSION_URL_GLOBAL = SERVER_DOMAIN_FORMAL_GLOBAL + "/api/v1/apps/version";
    private static final String APP_VERSION_URL = SERVER_DOMAIN_FORMAL + "/api/v1/apps/version";
    private static final String APP_VERSION_URL_TEST = SERVER_DOMAIN_TEST + "/api/v1/apps/version";
    private static final String APP_VERSION_URL_GLOBAL_TEST = SERVER_DOMAIN_GLOBAL_TEST + "/api/v1/apps/version";

    private static final String ACTIVITY_LIST_UPLOAD_GLOBAL = SERVER_DOMAIN_FORMAL_GLOBAL + "/api/v1/apps/page";
    private static final String ACTIVITY_LIST_UPLOAD = SERVER_DOMAIN_FORMAL + "/api/v1/apps/page";
    private static final String ACTIVITY_LIST_UPLOAD_TEST = SERVER_DOMAIN_TEST + "/api/v1/apps/page";
    private static final String ACTIVITY_LIST_UPLOAD_GLOBAL_TEST = SERVER_DOMAIN_GLOBAL_TEST + "/api/v1/apps/page";

    public static final String KEY_ORION_FILE_NAME = "key_orion_file_name";
    public static final String KEY_COLLAPSE = "key_collapse";
    public static final String KEY_ANR_PATH = "key_anr_path";
    public static final String KEY_ANR_WHOLE_PATH = "key_anr_whole_path";
    public static final String KEY_COS_LOG_URL = "key_cos_log_url";
    public static final String KEY_CTIME = "key_ctime";
    public static final String KEY_APP_NAME = "key_app_name";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String KEY_APP_VERSION = "key_app_version";
    public static final String KEY_SOURCE_TYPE = "key_source_type";
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_SHORT_MSG = "key_short_msg";
    public static final String SOURCE_TX1 = "TX1";
    public static final String SOURCE_TK1 = "Tk1";
    public static final String SOURCE_821 = "821";


    /**
     * Does nothing unless ENABLE_DOMAIN_GLOBAL is true; "jp" or "us" replaces both global domain
     * fields, and any other zone leaves them unchanged. A later call with the default zone does
     * not restore the original hosts, because that branch assigns nothing.
     */
    public static void processServerZoneData() {
        if (ENABLE_DOMAIN_GLOBAL) {
            switch (GLOBAL_ZONE) {
                case CLOUD_ZONE_JP:
                    SERVER_DOMAIN_FORMAL_GLOBAL = SERVER_DOMAIN_FORMAL_JP;
                    HIVE_DOMAIN_FORMAL_GLOBAL = HIVE_DOMAIN_FORMAL_JP;
                    break;
                case CLOUD_ZONE_US:
                    SERVER_DOMAIN_FORMAL_GLOBAL = SERVER_DOMAIN_FORMAL_US;
                    HIVE_DOMAIN_FORMAL_GLOBAL = HIVE_DOMAIN_FORMAL_US;
                    break;
                case CLOUD_ZONE_DEFAULT:
                default:
                    break;
            }
            Log.d(TAG, "SERVER_DOMAIN_FORMAL_GLOBAL: " + SERVER_DOMAIN_FORMAL_GLOBAL);
            Log.d(TAG, "HIVE_DOMAIN_FORMAL_GLOBAL: " + HIVE_DOMAIN_FORMAL_GLOBAL);
        }
    }

    /**
     * Example: with ENABLE_DOMAIN_GLOBAL true, BUILD_TYPE_UNIT_TEST false and GLOBAL_ZONE "jp",
     * this calls getJavaReportGlobalUrl, which returns the jp hive host plus
     * "/ob/file/crash/upload". With both flags false it returns JAVA_REPORTS_URL.
     */
    public static String getJavaReportsUrl() {
        if (ENABLE_DOMAIN_GLOBAL) {
            return BUILD_TYPE_UNIT_TEST ? JAVA_REPORTS_URL_GLOBAL_TEST : getJavaReportGlobalUrl();
        }
        return BUILD_TYPE_UNIT_TEST ? JAVA_REPORTS_URL_TEST : JAVA_REPORTS_URL;
    }

    /**
     * Public and callable directly; it reads neither ENABLE_DOMAIN_GLOBAL nor
     * BUILD_TYPE_UNIT_TEST, only GLOBAL_ZONE. It starts from the URL built at class
     * initialization, replaces it for jp or us, and logs the result on every call.
     */
    public static String getJavaReportGlobalUrl() {
        String url = JAVA_REPORTS_URL_GLOBAL;
        switch (GLOBAL_ZONE) {
            case CLOUD_ZONE_JP: {
                url = HIVE_DOMAIN_FORMAL_JP + "/ob/file/crash/upload";
                break;
            }
            case CLOUD_ZONE_US: {
                url = HIVE_DOMAIN_FORMAL_US + "/ob/file/crash/upload";
                break;
            }
            case CLOUD_ZONE_DEFAULT:
            default:
                break;
        }
        Log.d(TAG, "getJavaReportGlobalUrl: " + url);
        return url;
    }

    /**
     * Same four-way choice as getJavaReportsUrl, but with the "/ob/file/anr/upload" path on the
     * hive hosts.
     */
    public static String getAnrReportsUrl() {
        if (ENABLE_DOMAIN_GLOBAL) {
            return BUILD_TYPE_UNIT_TEST ? ANR_REPORTS_URL_GLOBAL_TEST : getAnrReportsUrlGlobal();
        }
        return BUILD_TYPE_UNIT_TEST ? ANR_REPORTS_URL_TEST : ANR_REPORTS_URL;
    }

    /**
     * Mirrors getJavaReportGlobalUrl with the ANR path; an unknown zone returns
     * ANR_REPORTS_URL_GLOBAL.
     */
    public static String getAnrReportsUrlGlobal() {
        String url = ANR_REPORTS_URL_GLOBAL;
        switch (GLOBAL_ZONE) {
            case CLOUD_ZONE_JP: {
                url = HIVE_DOMAIN_FORMAL_JP + "/ob/file/anr/upload";
                break;
            }
            case CLOUD_ZONE_US: {
                url = HIVE_DOMAIN_FORMAL_US + "/ob/file/anr/upload";
                break;
            }
            case CLOUD_ZONE_DEFAULT:
            default:
                break;
        }
        Log.d(TAG, "getAnrReportsUrlGlobal: " + url);
        return url;
    }

    /**
     * Unlike the report getters, this uses the server (api) hosts rather than the hive hosts.
     */
    public static String getAppVersionUrl() {
        if (ENABLE_DOMAIN_GLOBAL) {
            return BUILD_TYPE_UNIT_TEST ? APP_VERSION_URL_GLOBAL_TEST : getAppVersionUrlGlobal();
        }
        return BUILD_TYPE_UNIT_TEST ? APP_VERSION_URL_TEST : APP_VERSION_URL;
    }

    /**
     * Zone switch over the server hosts; an unknown zone returns APP_VERSION_URL_GLOBAL.
     */
    public static String getAppVersionUrlGlobal() {
        String url = APP_VERSION_URL_GLOBAL;
        switch (GLOBAL_ZONE) {
            case CLOUD_ZONE_JP: {
                url = SERVER_DOMAIN_FORMAL_JP + "/api/v1/apps/version";
                break;
            }
            case CLOUD_ZONE_US: {
                url = SERVER_DOMAIN_FORMAL_US + "/api/v1/apps/version";
                break;
            }
            case CLOUD_ZONE_DEFAULT:
            default:
                break;
        }
        Log.d(TAG, "getAppVersionUrlGlobal: " + url);
        return url;
    }

    /**
     * Same pattern as getAppVersionUrl, with the "/api/v1/apps/page" path on the server hosts.
     */
    public static String getActivityListUpload() {
        if (ENABLE_DOMAIN_GLOBAL) {
            return BUILD_TYPE_UNIT_TEST ? ACTIVITY_LIST_UPLOAD_GLOBAL_TEST : getActivityListUploadGlobal();
        }
        return BUILD_TYPE_UNIT_TEST ? ACTIVITY_LIST_UPLOAD_TEST : ACTIVITY_LIST_UPLOAD;
    }

    /**
     * For "jp" or "us" it returns the zone's server host plus the page path; otherwise
     * ACTIVITY_LIST_UPLOAD_GLOBAL.
     */
    public static String getActivityListUploadGlobal() {
        String url = ACTIVITY_LIST_UPLOAD_GLOBAL;
        switch (GLOBAL_ZONE) {
            case CLOUD_ZONE_JP: {
                url = SERVER_DOMAIN_FORMAL_JP + "/api/v1/apps/page";
                break;
            }
            case CLOUD_ZONE_US: {
                url = SERVER_DOMAIN_FORMAL_US + "/api/v1/apps/page";
                break;
            }
            case CLOUD_ZONE_DEFAULT:
            default:
                break;
        }
        Log.d(TAG, "getActivityListUploadGlobal: " + url);
        return url;
    }

    /**
     * Inside Constants, the simple name Thread means this nested interface rather than
     * java.lang.Thread, so code here that needs the platform class must name it in full.
     */
    public interface Thread {
        String TAG = "Thread";
    }

    public interface Report {
        String TAG = "Report";
    }

    /**
     * Declared after the methods that log with it; that is fine because they read it only when
     * called, after class initialization has finished.
     */
    private static final String TAG = Constants.class.getSimpleName();

}
