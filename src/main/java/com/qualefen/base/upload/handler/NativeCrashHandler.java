/*
 * Records a native crash on the background worker. Holding the controller's lock, it opens a
 * session, writes the crash report, sends the session report and submits all reports. The report
 * is written through a ".native_temp" file and then renamed to "<id>.native". The accept methods
 * pick out these files, and their cache copies, by exact name length and suffix.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.upload.writer.EventWriterFactory;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.FileUtils;
import com.qualefen.base.util.Logger;

import java.io.File;
import java.util.concurrent.Callable;

public class NativeCrashHandler extends AHandler {
    public NativeCrashHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    public void handle(final Thread thread, final Bundle extras) {
        // The whole sequence runs on the worker thread, so the crashing thread that calls handle
        // returns at once.
        mBackgroundWorker.submit(new Callable<Void>() {
            public Void call() throws Exception {
                // Locking on the controller keeps this open-write-send-submit sequence from
                // interleaving with other code that synchronizes on the same controller.
                synchronized (mController) {
                    // The session is opened first, so the id that writeNative reads belongs to it.
                    doOpenSession();
                    writeNative(thread, extras);
                    sendSessionReport();
                    mController.submitAllReports(0.0F);
                    return null;
                }
            }
        });
    }

    private void writeNative(final Thread thread, final Bundle extras) {
        try {
            // The id is read once, so the temp name and the final name cannot differ.
            final String sessionId = getCurrentSessionId();
            // Written as ".native_temp" and renamed when complete, as the Java crash is.
            writeFile(sessionId, ".native_temp",
                    fos -> EventWriterFactory.createNativeWriter(sessionId, thread, extras).write(fos));
            File target = new File(mFilesDir, sessionId + ".native");
            FileUtils.renameTempFile(new File(mFilesDir, sessionId + ".native_temp"), target);
            mFile = target;
        } catch (Exception e) {
            Logger.e("CrashlyticsCore", "An error occurred in the native crash logger", e);
        }
    }

    @Override
    public boolean acceptFile(String filename) {
        // A 35-character id plus ".native".
        return filename.length() == 42 && filename.endsWith(".native");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        // 35 + 13 (".native_cache") = 48.
        return filename.length() == 48 && filename.endsWith(".native_cache");
    }

    @Override
    public int maxSessionCount() {
        return 20;
    }
}
