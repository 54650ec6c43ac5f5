/*
 * Routes a DropBoxData record to the UploadManager call for its type: Java crash, native crash or
 * ANR. Other types are ignored.
 */
package com.qualefen.base;

import android.util.Log;

import com.qualefen.base.plugin.PluginHandler;
import com.qualefen.base.report.DropBoxData;
import com.qualefen.base.upload.UploadManager;

public class DropBoxPluginHandler implements PluginHandler<DropBoxData> {

    @Override
    public void handleData(DropBoxData dropBoxData) {

        try {
            Log.d("DropBoxPlugin", "handleData type = " + dropBoxData.type);
            if (dropBoxData.type == DropBoxData.JAVA_CRASH) {
                UploadManager.logCrash(dropBoxData.throwable, dropBoxData.bundle);
            } else if (dropBoxData.type == DropBoxData.NATIVE_CRASH) {
                UploadManager.logNativeCrash(dropBoxData.bundle);
            } else if (dropBoxData.type == DropBoxData.ANR) {
                // The ANR file path comes from bundle key "key_anr_path", and both middle
                // arguments are empty strings.
                UploadManager.logAnr(dropBoxData.bundle.getString("key_anr_path"), "", "", dropBoxData.bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
