/*
 * Base class for handlers that write one event to a file in mFilesDir and then try to upload it. A
 * subclass opens a session to get a fresh id, then calls writeFile, which records the file in
 * mFile. It then calls sendSessionReport, which caps the stored files that match the subclass's
 * name filters. After that, sendSessionReport uploads the file in mFile if the device can connect
 * and automatic collection is not set to "0". Subclasses decide which file names count as finished
 * or cached, and how many files to keep.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;

import com.qualefen.base.config.Constants;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.report.ANRReport;
import com.qualefen.base.report.CompositeCreateReportSpiCall;
import com.qualefen.base.report.CreateReportSpiCall;
import com.qualefen.base.report.DefaultCreateReportSpiCall;
import com.qualefen.base.report.Report;
import com.qualefen.base.report.ReportUploader;
import com.qualefen.base.report.SessionReport;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.CLSUUID;
import com.qualefen.base.util.CommonUtils;
import com.qualefen.base.util.LocalUtils;
import com.qualefen.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class AHandler {
    /**
     * Orders files by bare name in plain string order, ignoring the directory; the trimming calls
     * below use it as the file ordering.
     */
    static final Comparator<File> SMALLEST_FILE_NAME_FIRST = new Comparator<File>() {
        public int compare(File file1, File file2) {
            return file1.getName().compareTo(file2.getName());
        }
    };

    protected final HttpRequestFactory mHttpRequestFactory;
    protected final BackgroundWorker mBackgroundWorker;
    protected CrashlyticsController mController;
    protected final Context mContext;
    protected final File mFilesDir;
    protected String sessionId = null;
    /**
     * Holds the last file written by writeFile, under its final name once renamed, and drives
     * sendSessionReport, so the two must run in order on the same handler.
     */
    protected File mFile;
    private final FilenameFilter SESSION_FILE_FILTER = new FilenameFilter() {
        public boolean accept(File file, String filename) {
            return acceptFile(filename);
        }
    };
    private final FilenameFilter SESSION_CACHE_FILE_FILTER = new FilenameFilter() {
        public boolean accept(File file, String filename) {
            return acceptCacheFile(filename);
        }
    };

    /**
     * Matches both finished and cached names, so both kinds count toward the same cap in the
     * trimming calls.
     */
    private final FilenameFilter SESSION_ALL_FILE_FILTER = new FilenameFilter() {
        public boolean accept(File file, String filename) {
            return acceptCacheFile(filename) || acceptFile(filename);
        }
    };

    protected abstract boolean acceptFile(String filename);

    protected abstract boolean acceptCacheFile(String filename);

    public AHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        this.mBackgroundWorker = backgroundWorker;
        this.mFilesDir = filesDir;
        this.mHttpRequestFactory = httpRequestFactory;
        this.mContext = context;
        this.mController = controller;
    }

    protected String getCurrentSessionId() {
        return this.sessionId;
    }

    protected void doOpenSession() {
        this.sessionId = new CLSUUID().toString();
        Logger.d("CrashlyticsCore", "Opening a new session with ID " + this.sessionId);
    }

    /**
     * The name is prefix and logName joined directly, so "abc" and ".api_temp" give
     * "abc.api_temp". mFile is set before the stream opens. The stream is closed in finally even
     * when writeAction throws, and the exception still reaches the caller.
     */
    protected void writeFile(String prefix, String logName, FileOutputStreamWriteAction writeAction) throws Exception {
        FileOutputStream fos = null;
        try {
            this.mFile = new File(this.mFilesDir, prefix + logName);
            fos = new FileOutputStream(this.mFile);
            writeAction.writeTo(fos);
        } finally {
            CommonUtils.closeOrLog(fos, "Failed to close " + logName + " file.");
        }
    }

    /**
     * Same as the overload above, but the name comes from getFileName.
     */
    protected void writeFile(String sessionId, int id, String logName, FileOutputStreamWriteAction writeAction) throws Exception {
        FileOutputStream fileOutputStream = null;
        try {
            this.mFile = new File(this.mFilesDir, getFileName(sessionId, id, logName));
            fileOutputStream = new FileOutputStream(this.mFile);
            writeAction.writeTo(fileOutputStream);
        } finally {
            CommonUtils.closeOrLog(fileOutputStream, "Failed to close " + logName + " file.");
        }
    }

    /**
     * For example, session "abc", id 3 and ".log" give "abc_3.log".
     */
    protected String getFileName(String sessionId, int id, String logName) {
        return sessionId + "_" + id + logName;
    }

    protected void sendSessionReport() {
        // A path containing ".anr" is capped with the ANR variant. Any other path, including a
        // null mFile, is capped with the general one.
        if (this.mFile != null && this.mFile.getPath().contains(".anr")) {
            trimAnrSessionFiles();
        } else {
            trimSessionFiles();
        }
        // Trimming runs first, so the file is uploaded only if it still exists afterwards.
        if (this.mFile != null && this.mFile.exists() && this.canSendReport()) {
            ReportUploader reportUploader = new ReportUploader(this.getCreateReportSpiCall(Constants.getJavaReportsUrl(), Constants.getAnrReportsUrl()));
            Report report = null;
            if (this.mFile.getPath().contains(".anr")) {
                // ANR reports are built from the path with ".public" removed, so "x.anr.public"
                // becomes "x.anr". If that file is absent, report stays null and nothing is
                // uploaded.
                File f = new File(this.mFile.getPath().replace(".public", ""));
                if (f.exists()) {
                    report = new ANRReport(this.mFilesDir, f);
                }
            } else {
                report = new SessionReport(this.mFile);
            }
            if (CommonUtils.canTryConnection(this.mContext) && report != null) {
                Logger.d("CrashlyticsCore", "Attempting to send crash report at time of crash...");
                reportUploader.forceUpload(report);
            }

        }
    }

    protected abstract int maxSessionCount();


    public File[] listCompleteSessionFiles() {
        List<File> candidateFiles = new LinkedList<>();
        Collections.addAll(candidateFiles, listFilesMatching(this.mFilesDir, SESSION_FILE_FILTER));
        return candidateFiles.toArray(new File[candidateFiles.size()]);
    }

    public File[] listCacheCompleteSessionFiles()  {
        List<File> candidateFiles = new LinkedList<>();
        Collections.addAll(candidateFiles, listFilesMatching(this.mFilesDir, SESSION_CACHE_FILE_FILTER));
        return candidateFiles.toArray(new File[candidateFiles.size()]);
    }

    private File[] listFilesMatching(File directory, FilenameFilter filter) {
        return ensureFileArrayNotNull(directory.listFiles(filter));
    }

    private File[] ensureFileArrayNotNull(File[] files) {
        // File.listFiles returns null when the directory is missing or cannot be read, so callers
        // get an empty array instead.
        return files == null ? new File[0] : files;
    }

    /**
     * Both calls share the one request factory and differ only in their URL; the composite is
     * given the Java call first and the ANR call second.
     */
    private CreateReportSpiCall getCreateReportSpiCall(String javaReportsUrl, String anrReportsUrl) {
        final DefaultCreateReportSpiCall javaReport = new DefaultCreateReportSpiCall(javaReportsUrl, this.mHttpRequestFactory);
        final DefaultCreateReportSpiCall anrReport = new DefaultCreateReportSpiCall(anrReportsUrl, this.mHttpRequestFactory);
        return new CompositeCreateReportSpiCall(javaReport, anrReport);
    }

    private boolean canSendReport() {
        // Only the exact string "0" blocks sending; null or any other value allows it.
        return !"0".equals(LocalUtils.getAutoCollectCrashLog(this.mContext));
    }


    protected void trimSessionFiles() {
        // Keeps at most maxSessionCount matching files, finished and cached together, ordered by
        // name.
        CommonUtils.capFileCount(this.mFilesDir, this.SESSION_ALL_FILE_FILTER, this.maxSessionCount(), SMALLEST_FILE_NAME_FIRST);
    }

    protected void trimAnrSessionFiles() {
        CommonUtils.capAnrFileCount(this.mFilesDir, this.SESSION_ALL_FILE_FILTER, this.maxSessionCount(), SMALLEST_FILE_NAME_FIRST);
    }

    public interface FileOutputStreamWriteAction {
        void writeTo(FileOutputStream fileOutputStream) throws Exception;
    }
}
