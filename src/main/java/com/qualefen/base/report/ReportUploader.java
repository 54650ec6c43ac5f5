package com.qualefen.base.report;

import java.io.File;

/**
 * Sends reports; a report that is sent is deleted, one that fails stays for the next try.
 */
public class ReportUploader {
    private final CreateReportSpiCall createReportSpiCall;

    public ReportUploader(CreateReportSpiCall createReportSpiCall) {
        this.createReportSpiCall = createReportSpiCall;
    }

    /**
     * After delaySeconds, sends every complete and cache file that provider lists, on the
     * calling thread.
     */
    public void uploadReports(float delaySeconds, ReportFilesProvider provider) {
        // A zero or negative delay sends at once; 1.5 sleeps 1500 ms.
        if (delaySeconds > 0) {
            try {
                Thread.sleep((long) (delaySeconds * 1000));
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller and sends nothing when woken early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        File filesDir = provider.getFilesDir();
        // Session files are sent before cache files.
        for (File[] files : new File[][]{provider.getCompleteSessionFiles(), provider.getCompleteCacheFiles()}) {
            for (File file : files) {
                String name = file.getName();
                // A whole trace goes with its ANR while that is there.
                if (!file.exists() || name.endsWith(ANRReport.WHOLE_SUFFIX)
                        && new File(filesDir, name.substring(0, 35) + ".anr").exists()) {
                    continue;
                }
                // Only ".anr" files become ANRReports; every other listed file is sent alone as a
                // SessionReport.
                forceUpload(name.endsWith(".anr") ? new ANRReport(filesDir, file) : new SessionReport(file));
            }
        }
    }

    /**
     * A failed send leaves the report's files in place for the next upload.
     */
    public boolean forceUpload(Report report) {
        boolean sent = createReportSpiCall.invoke(report);
        if (sent) {
            report.remove();
        }
        return sent;
    }

    public interface ReportFilesProvider {
        File[] getCompleteSessionFiles();

        File[] getCompleteCacheFiles();

        File getFilesDir();

        File[] getInvalidSessionFiles();
    }
}
