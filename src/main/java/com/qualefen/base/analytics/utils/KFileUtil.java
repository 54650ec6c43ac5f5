/*
 * Deletes files and whole folder trees by path; only deleteFile reports whether its delete worked.
 */
package com.qualefen.base.analytics.utils;

import java.io.File;

public class KFileUtil {

    /** Deletes the folder at path with everything in it. */
    public static void delFolder(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delFolder(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // This comes last because a folder deletes only once it is empty; a child that fails to
        // delete leaves the folder in place.
        folder.delete();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
