package com.qualefen.base.cos;

import com.qualefen.base.dropbox.DropBoxUtil;

import java.io.File;

public class CosManager {

    /** The bucket path of a local file, stored under today's date. */
    public static String getBucketPath(String localPath) {
        // Keeps only the file name, stamped with the current time, not the file's.
        return DropBoxUtil.getBucketPath(new File(localPath).getName(), System.currentTimeMillis());
    }
}
