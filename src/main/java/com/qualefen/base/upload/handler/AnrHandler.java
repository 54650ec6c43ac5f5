/*
 * Records an ANR event. On the background worker, and holding the controller's lock, it opens a
 * new session and writes the ANR data to "<session>.anr.public". It then adds a row to the
 * error-info store, trims and uploads through the base class, and asks the controller to submit
 * all pending reports.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.contentprovider.ErrorInfo;
import com.qualefen.base.contentprovider.ErrorInfoResolver;
import com.qualefen.base.cos.CosManager;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.upload.writer.EventWriterFactory;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class AnrHandler extends AHandler {
    @Override
    public boolean acceptFile(String filename) {
        // Accepts names of exactly 39 characters ending in ".anr", that is, a 35-character stem
        // plus the suffix.
        return filename.length() == 39 && filename.endsWith(".anr");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        // A 35-character stem plus ".anr_cache" gives the required 45 characters.
        return filename.length() == 45 && filename.endsWith(".anr_cache");
    }

    public AnrHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    public void handle(final String eventsFilePath, final String eventsFilePathForVmTraces, final String processName, final Bundle params) {
        mBackgroundWorker.submit(new Callable<Void>() {
            public Void call() throws Exception {
                // JavaCrashHandler locks the same controller object, so ANR and crash handling
                // never interleave. The session must open before writeToANR, because writeToANR
                // reads its id.
                synchronized (mController) {
                    doOpenSession();
                    writeToANR(eventsFilePath, eventsFilePathForVmTraces, processName, params);
                    sendSessionReport();
                    mController.submitAllReports(0.0F);
                    return null;
                }
            }
        });
    }

    synchronized void writeToANR(final String eventsFilePath, final String eventsFilePathForVmTraces, final String processName, final Bundle params) {
        try {
            final String currentSessionId = getCurrentSessionId();
            // A missing session is only logged. Writing goes on, and string joining then yields a
            // name starting with "null".
            if (currentSessionId == null) {
                Logger.w("Tried to write a anr while no session was open.", (Object)null);
            }

            // The remote path is built for "<session>_anr_whole.txt" under the context's own files
            // directory, not under mFilesDir.
            final String eventsFilePathForVmTraceCosUrl = getCosUrl(new File(this.mContext.getFilesDir(), this.sessionId + "_anr_whole" + ".txt").getAbsolutePath());
            this.writeFile(currentSessionId, ".anr" + ".public", new FileOutputStreamWriteAction() {
                public void writeTo(FileOutputStream stream) throws Exception {
                    EventWriterFactory.createAnrWriter(currentSessionId, eventsFilePath, eventsFilePathForVmTraceCosUrl, processName, mContext, params)
                            .write(stream);
                    Logger.d("ANR end write file");
                }
            });
            // Runs only after the write finishes, because any exception jumps straight to the
            // catch.
            insertToDB(params);
        } catch (Exception e) {
            Logger.e("An error occurred in the anr logger", e);
        }

    }

    String getCosUrl(String localPath) {
        return CosManager.getBucketPath(localPath);
    }

    void insertToDB(Bundle bundle) {
        // Android's Bundle returns 0 for a missing long and null for a missing string, so absent
        // keys give an empty-valued row rather than an error.
        long ctime = bundle.getLong("key_ctime");
        String shortMsg = bundle.getString("key_short_msg");
        String orionFileName = bundle.getString("key_orion_file_name");
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.type = 1;
        errorInfo.fileName = orionFileName;
        errorInfo.shortMsg = shortMsg;
        errorInfo.timeStamp = ctime;
        ErrorInfoResolver.getInstance().insert(errorInfo);
    }

    /**
     * Up to 20 ANR files, finished and cached together, are kept by trimming.
     */
    protected int maxSessionCount() {
        return 20;
    }
}
