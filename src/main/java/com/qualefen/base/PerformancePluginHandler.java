/*
 * Sends plugin reports to UploadManager.logPerformance, passing true as the flag for type 5
 * reports and for the first report after each 30-minute window, and false for all others.
 */
package com.qualefen.base;

import android.content.Context;
import android.util.Log;

import com.qualefen.base.plugin.PluginHandler;
import com.qualefen.base.report.ReportData;
import com.qualefen.base.upload.UploadManager;

class PerformancePluginHandler implements PluginHandler<ReportData> {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    public static final long DATA_COLLECT_DURATION_TIME = 30 * 60 * 1000;
    /**
     * Time of the last true-flagged non-type-5 report, starting at construction; only handleData
     * changes it.
     */
    private long reportTime;

    public PerformancePluginHandler(Context context) {
        reportTime = System.currentTimeMillis();
    }

    @Override
    public void handleData(ReportData data) {
        Log.e("PerfHandler", "report data, type = " + data.type + ", data = " + data.data);
        long cur = System.currentTimeMillis();
        // Type 5 data is always uploaded immediately
        if (data.type == 5) {
            UploadManager.logPerformance(data.data.toString(), data.type, true, data.extras);
        } else {
            // Example: with reportTime at 0, a report at 1,800,001 ms passes true and sets
            // reportTime to 1,800,001, while a report at exactly 1,800,000 ms passes false.
            if (cur - reportTime > DATA_COLLECT_DURATION_TIME) {
                reportTime = cur;
                UploadManager.logPerformance(data.data.toString(), data.type, true, data.extras);
            } else {
                UploadManager.logPerformance(data.data.toString(), data.type, false, data.extras);
            }
        }
    }
}
