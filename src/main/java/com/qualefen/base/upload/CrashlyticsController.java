/*
 * Sends each kind of event (Java crash, native crash, API call, ANR, performance) to its own
 * handler. All six handlers are built over the same context, background worker, files directory
 * and HTTP factory, and each is given this controller. Complete and cached session files from
 * every handler are joined and handed to the ReportUploader through an inner provider. Files
 * ending in "_temp" are moved into an invalid-files directory that is trimmed to a few sessions.
 * App info is sent on the background worker.
 */
package com.qualefen.base.upload;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.config.Constants;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.report.CompositeCreateReportSpiCall;
import com.qualefen.base.report.CreateReportSpiCall;
import com.qualefen.base.report.DefaultCreateReportSpiCall;
import com.qualefen.base.report.ReportUploader;
import com.qualefen.base.upload.handler.AnrHandler;
import com.qualefen.base.upload.handler.ApiHandler;
import com.qualefen.base.upload.handler.JavaCrashHandler;
import com.qualefen.base.upload.handler.NativeCrashHandler;
import com.qualefen.base.upload.handler.PerformanceHandler;
import com.qualefen.base.upload.handler.WholeAnrHandler;
import com.qualefen.base.upload.report.SettingsRequest;
import com.qualefen.base.upload.report.UpdateAppSpiCall;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.FileStore;
import com.qualefen.base.util.LocalUtils;
import com.qualefen.base.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashlyticsController {
    private final CrashlyticsCore core;
    private final BackgroundWorker backgroundWorker;
    private final HttpRequestFactory httpRequestFactory;
    private final ReportUploader.ReportFilesProvider reportFilesProvider;
    private final FileStore fileStore;
    /**
     * Group 1 is a 12-4-4-12 run of letters, digits or '|' characters joined by three dashes, 35
     * characters in all. At least one more character must follow it for the name to match.
     */
    private static final Pattern SESSION_FILE_PATTERN =
            Pattern.compile("([\\d|A-Z|a-z]{12}\\-[\\d|A-Z|a-z]{4}\\-[\\d|A-Z|a-z]{4}\\-[\\d|A-Z|a-z]{12}).+");
    private ReportUploader mReportUploader;
    private JavaCrashHandler mJavaCrashHandler;
    private NativeCrashHandler mNativeCrashHandler;
    private ApiHandler mApiHandler;
    private AnrHandler mAnrHandler;
    private WholeAnrHandler mWholeAnrHandler;
    private PerformanceHandler mPerformanceHandler;

    CrashlyticsController(CrashlyticsCore core
            , BackgroundWorker backgroundWorker
            , HttpRequestFactory httpRequestFactory
            , FileStore fileStore) {
        this.core = core;
        this.backgroundWorker = backgroundWorker;
        this.httpRequestFactory = httpRequestFactory;
        // The provider is an inner class that reads the handler fields on each call, so it sees
        // whatever handlers this constructor assigns below.
        this.reportFilesProvider = new ReportUploaderFilesProvider();
        this.fileStore = fileStore;
        mJavaCrashHandler = new JavaCrashHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
        mNativeCrashHandler = new NativeCrashHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
        mApiHandler = new ApiHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
        mAnrHandler = new AnrHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
       mWholeAnrHandler = new WholeAnrHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
        mPerformanceHandler = new PerformanceHandler(core.getContext()
                , backgroundWorker
                , fileStore.getFilesDir()
                , httpRequestFactory
                , this);
    }

    public void logCrash(Thread thread, Throwable ex, Bundle bundle) {
        mJavaCrashHandler.handle(thread,ex,bundle);
    }

    public void logNativeCrash(Thread thread, Bundle bundle) {
        mNativeCrashHandler.handle(thread,bundle);
    }

    public void  logApi(int type,String action,String args,Bundle bundle) {
        mApiHandler.handle(type,action,args,false,bundle);
    }

    public void logAnr(String eventsFilePath,String eventsFilePathForVmTraces,String processName,Bundle bundle) {
        mAnrHandler.handle(eventsFilePath,eventsFilePathForVmTraces,processName,bundle);
    }

    public void logPerformance(String json, int type,boolean uploadNow, Bundle extras) {
        mPerformanceHandler.handle(json,type,uploadNow,extras);
    }

    /**
     * The joined array keeps this order: API, ANR, whole-ANR, Java crash, native crash, then
     * performance files.
     */
    private File[] listCompleteSessionFiles() {
        return concatAll(mApiHandler.listCompleteSessionFiles()
                ,mAnrHandler.listCompleteSessionFiles()
                ,mWholeAnrHandler.listCompleteSessionFiles()
                ,mJavaCrashHandler.listCompleteSessionFiles()
                ,mNativeCrashHandler.listCompleteSessionFiles()
                ,mPerformanceHandler.listCompleteSessionFiles()
        );
    }


    private File[] listCacheCompleteSessionFiles() {
        return concatAll(mApiHandler.listCacheCompleteSessionFiles()
                ,mAnrHandler.listCacheCompleteSessionFiles()
                ,mWholeAnrHandler.listCacheCompleteSessionFiles()
                ,mJavaCrashHandler.listCacheCompleteSessionFiles()
                ,mNativeCrashHandler.listCacheCompleteSessionFiles()
                ,mPerformanceHandler.listCacheCompleteSessionFiles()
        );
    }


    // region Invalid File Processing

    public void cleanInvalidTempFiles() {
        // Listing, moving and deleting files runs on the background worker, so the caller never
        // waits on disk I/O.
        backgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                // This searches the top-level files directory, not the invalid-files directory.
                doCleanInvalidTempFiles(listFilesMatching(new InvalidPartFileFilter()));
            }
        });
    }


    private File[] listFilesMatching(FilenameFilter filter) {
        return listFilesMatching(getFilesDir(), filter);
    }

    private void doCleanInvalidTempFiles(File[] invalidFiles) {
        // With nothing to move, the method returns before creating the invalid directory or
        // trimming it.
        if (invalidFiles == null || invalidFiles.length == 0) {
            return;
        }

        final File invalidFilesDir = getInvalidFilesDir();
        if (!invalidFilesDir.exists()) {
            // The result of mkdir is not checked. If the directory cannot be made, each rename
            // below fails and the file is deleted instead.
            invalidFilesDir.mkdir();
        }

        for (File sessionFile :
                invalidFiles) {
            Logger.d(CrashlyticsCore.TAG, "Moving session file: " + sessionFile);
            // A file that cannot be moved is deleted, so no "_temp" file stays in the files
            // directory after this loop.
            if (!sessionFile.renameTo(new File(invalidFilesDir, sessionFile.getName()))) {
                Logger.d(CrashlyticsCore.TAG, "Could not move session file. Deleting " + sessionFile);
                sessionFile.delete();
            }
        }
        trimInvalidSessionFiles();
    }

    private void trimInvalidSessionFiles() {
        final File invalidFilesDir = getInvalidFilesDir();
        if (invalidFilesDir.exists()) {
            final File[] sessionFiles = listFilesMatching(invalidFilesDir, new InvalidPartFileFilter());
            final Set<String> sessionIdsToKeep = new HashSet<String>();

            // File.compareTo compares path names, so this sorts the names in descending
            // lexicographic order. The Set removes duplicates, so the limit counts distinct ids:
            // with ids A, A, B, C, D, E in sorted order, A, B, C and D are kept.
            Arrays.sort(sessionFiles, Collections.reverseOrder());
            // keep at most four of the newest invalid sessions
            for (int i = 0; i < sessionFiles.length && sessionIdsToKeep.size() < 4; ++i) {
                final File sessionFile = sessionFiles[i];
                final String sessionId = getSessionIdFromSessionFile(sessionFile);
                sessionIdsToKeep.add(sessionId);
            }
            // Every file in the invalid directory is checked here, not only the "_temp" ones, so
            // files with any other suffix are also trimmed by session id.
            retainSessions(listFiles(invalidFilesDir), sessionIdsToKeep);
        }
    }

    /**
     * A file whose name does not match SESSION_FILE_PATTERN is deleted. A matching file is deleted
     * when its 35-character id is not in sessionIdsToKeep.
     */
    private void retainSessions(File[] files, Set<String> sessionIdsToKeep) {
        for (File file : files) {
            final String fileName = file.getName();
            final Matcher matcher = SESSION_FILE_PATTERN.matcher(fileName);
            if (!matcher.matches()) {
                Logger.d(CrashlyticsCore.TAG, "Deleting unknown file: " + fileName);
                file.delete();
            } else if (!sessionIdsToKeep.contains(matcher.group(1))) {
                Logger.d(CrashlyticsCore.TAG, "Trimming session file: " + fileName);
                file.delete();
            }
        }
    }

    private File[] listFiles(File dir) {
        return ensureFileArrayNotNull(dir.listFiles());
    }

    /**
     * Takes the first 35 characters, the same length as the id that SESSION_FILE_PATTERN captures
     * in group 1.
     */
    private static String getSessionIdFromSessionFile(File file) {
        return file.getName().substring(0, 35);
    }




    static class InvalidPartFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Only the suffix is checked; the directory argument is ignored.
            return filename.endsWith("_temp");
        }
    }

    private final class ReportUploaderFilesProvider implements ReportUploader.ReportFilesProvider {

        @Override
        public File[] getCompleteSessionFiles() {
            return listCompleteSessionFiles();
        }

        @Override
        public File[] getCompleteCacheFiles() {
            return listCacheCompleteSessionFiles();
        }

        @Override
        public File getFilesDir() {
            return CrashlyticsController.this.getFilesDir();
        }

        @Override
        public File[] getInvalidSessionFiles() {
            // Files are read from the invalid-files subdirectory, not from the directory that
            // getFilesDir returns.
            return listFilesMatching(getInvalidFilesDir(), new InvalidPartFileFilter());
        }
    }



    private File[] listFilesMatching(File dir, FilenameFilter filter) {
        return ensureFileArrayNotNull(dir.listFiles(filter));
    }

    private File[] ensureFileArrayNotNull(File[] files) {
        // File.listFiles returns null when the path is not a directory or cannot be read; callers
        // get an empty array instead.
        return (files == null ? new File[0] : files);
    }

    /**
     * Arrays.copyOf gives the result the same runtime array type as first, padded with nulls,
     * which the loop then fills. For lengths 2, 0 and 3 the total is 5: first fills slots 0 and 1,
     * the empty array adds nothing, and the last fills slots 2 to 4. With no rest arrays the
     * result is a copy of first.
     */
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    private File getFilesDir() {
        return fileStore.getFilesDir();
    }

    private File getInvalidFilesDir() {
        // The directory is only created when temp files are being moved in
        // doCleanInvalidTempFiles.
        return new File(getFilesDir(), "invalidClsFiles");
    }

    /**
     * Synchronized so that concurrent callers build only one ReportUploader, which is then reused.
     * The auto-collect setting is read again on every call, so turning it off stops later uploads.
     */
    public synchronized void submitAllReports(float delaySeconds) {
        if (canSendReports()) {
            if (null == mReportUploader) {
                final CreateReportSpiCall call = getCreateReportSpiCall(Constants.getJavaReportsUrl()
                        , Constants.getAnrReportsUrl());
                mReportUploader = new ReportUploader(call);
            }
            mReportUploader.uploadReports(delaySeconds, reportFilesProvider);
        }
    }

    private boolean canSendReports(){
        // Only the exact value "0" turns uploads off; a null or any other value allows them.
        return !"0".equals(LocalUtils.getAutoCollectCrashLog(core.getContext()));
    }

    private CreateReportSpiCall getCreateReportSpiCall(String javaReportsUrl, String anrReportsUrl) {
        final DefaultCreateReportSpiCall javaCall =
                new DefaultCreateReportSpiCall(javaReportsUrl, httpRequestFactory);
        final DefaultCreateReportSpiCall anrCall =
                new DefaultCreateReportSpiCall(anrReportsUrl, httpRequestFactory);
        // One composite call is made over the Java reports URL and the ANR reports URL, each with
        // its own DefaultCreateReportSpiCall.
        return  new CompositeCreateReportSpiCall(javaCall,anrCall);
    }

    public void updateAppInfo() {
        // The SPI call is built on the caller's thread. The request and the network call are made
        // later, on the background worker.
        final  UpdateAppSpiCall updateAppSpiCall = new UpdateAppSpiCall(Constants.getAppVersionUrl()
                ,httpRequestFactory);
        final  Context context = core.getContext();
        backgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                SettingsRequest request = new SettingsRequest(LocalUtils.getCorpUUID(context)
                        ,context.getPackageName()
                        ,LocalUtils.getVersionCode(context));
                updateAppSpiCall.invoke(request);
            }
        });
    }
}
