/*
 * Records an uncaught exception. On the background worker, and holding the controller's lock, it
 * opens a session and writes the crash to a temp file. It then renames the file to
 * "<session>.crash", trims and uploads it, and asks the controller to submit all pending reports.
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
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class JavaCrashHandler extends AHandler {
    public JavaCrashHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    public void handle(final Thread thread, final Throwable ex, final Bundle extras) {
        mBackgroundWorker.submit(new Callable<Void>() {
            public Void call() throws Exception {
                synchronized (mController) {
                    Logger.d("Crashlytics is handling uncaught exception\"" + ex + "\" from thread " + (thread == null ? "unknown" : thread.getName()));
                    doOpenSession();
                    // With a null throwable nothing is written. sendSessionReport still runs,
                    // using whatever mFile held from an earlier write.
                    if (ex != null) {
                        writeFatal(thread, ex, extras);
                    }
                    sendSessionReport();
                    mController.submitAllReports(0.0F);
                    return null;
                }
            }
        });
    }

    private void writeFatal(final Thread thread, final Throwable ex, final Bundle extras) {
        try {
            String sessionId = getCurrentSessionId();
            if (sessionId == null) {
                Logger.e("Tried to write a fatal exception while no session was open.", (Object) null);
                // Unlike the ANR path, a missing session stops the write here.
                return;
            }
            writeFile(sessionId, ".crash_temp", new FileOutputStreamWriteAction() {
                public void writeTo(FileOutputStream fos) throws Exception {
                    EventWriterFactory.createFatalWriter(sessionId, thread, ex, extras)
                            .write(fos);
                }
            });
            // The rename happens after writeFile has closed the stream. mFile points at the target
            // even when the rename reports failure, so any upload depends on the target existing.
            File temp = new File(mFilesDir, sessionId + ".crash_temp");
            File target = new File(mFilesDir, sessionId + ".crash");
            boolean hasSuccess = FileUtils.renameTempFile(temp, target);
            mFile = target;
            Logger.d("CrashlyticsCore", "rename temp file is " + hasSuccess);
        } catch (Exception e) {
            Logger.e("CrashlyticsCore", "An error occurred in the fatal exception logger", e);
        }
    }

    @Override
    public boolean acceptFile(String filename) {
        // Needs exactly 41 characters, a 35-character stem plus ".crash"; the cache form below is
        // the same stem plus ".crash_cache", 47 characters.
        return filename.length() == 41 && filename.endsWith(".crash");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        return filename.length() == 47 && filename.endsWith(".crash_cache");
    }

    @Override
    public int maxSessionCount() {
        return 20;
    }
}
