/*
 * Collects report fields for one table as string key/value pairs. When reported, it flattens them
 * into a key=value&key=value string and hands that to BiReport.report with a type and a level.
 * Subclasses fill the map through addData and choose the report variant. The map keeps its
 * contents after a report until clearReportDatas is called, so a second report resends the same
 * fields.
 */
package com.qualefen.coreservice.client.upload.bi;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseBiReport {
    protected static final String TAG = "BIReport";
    private static final String DEFAULT_VALUE = "";

    private String tableName;
    /**
     * Because this is a ConcurrentHashMap, a null key makes put throw NullPointerException. Its
     * iteration order is not fixed, so neither is the field order in the sent string.
     */
    private ConcurrentHashMap<String, String> reportDatas;

    private BaseBiReport() {
        this.reportDatas = new ConcurrentHashMap<>(8);
    }

    public BaseBiReport(String tableName) {
        this();
        this.tableName = tableName;
    }

    public void addData(String key, Object object) {
        // A null value is stored as an empty string, so the map never holds a null value. Any
        // other object goes through String.valueOf, so 12L becomes "12".
        String value = object == null ? DEFAULT_VALUE : String.valueOf(object);

        reportDatas.put(key, value);
    }

    public void clearReportDatas() {
        this.reportDatas.clear();
    }

    public void report() {
        reportNormalV();
    }

    protected void reportNormalV() {
        startBiReport("bi_type_normal", 0);
    }

    protected void reportCallChainV() {
        startBiReport("bi_type_call_chain", 0, true);
    }

    protected void reportCallChainD() {
        startBiReport("bi_type_call_chain", 1, true);
    }

    private void startBiReport(String type, int level) {
        // An empty map sends nothing and logs nothing.
        if (reportDatas.size() > 0) {
            Log.i(TAG, "start bi report: type=" + type + " level=" + level + " " + tableName + "-" + reportDatas.toString());
            BiReport.report(type, level, tableName, mapToStr(reportDatas));
        }
    }

    private void startBiReport(String type, int level, boolean notForce) {
        if (reportDatas.size() > 0) {
            Log.i(TAG, "start bi report: type=" + type + " level=" + level + " notForce=" + notForce + " " + tableName + "-" + reportDatas.toString());
            BiReport.report(type, level, tableName, mapToStr(reportDatas), notForce);
        }
    }

    private String mapToStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        // 删除最后一个&
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
