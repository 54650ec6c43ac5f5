/*
 * Recognizes the whole ANR trace files, "<id>_anr_whole.txt", and their cache copies, by exact
 * name length and suffix. It submits no work of its own: it has only the constructor and these
 * name checks.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;

import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.util.BackgroundWorker;

import java.io.File;

/**
 * Lists the whole ANR traces ("<id>_anr_whole.txt") that the ANR path writes.
 */
public class WholeAnrHandler extends AHandler {
    public WholeAnrHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    @Override
    public boolean acceptFile(String filename) {
        // A 35-character id plus "_anr_whole.txt".
        return filename.length() == 49 && filename.endsWith("_anr_whole.txt");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        // 35 + 20 ("_anr_whole.txt_cache") = 55.
        return filename.length() == 55 && filename.endsWith("_anr_whole.txt_cache");
    }

    @Override
    protected int maxSessionCount() {
        return 20;
    }
}
