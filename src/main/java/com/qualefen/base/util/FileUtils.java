/*
 * Renames a temp file; the caller gets renameTo's true or false.
 */
package com.qualefen.base.util;

import java.io.File;

public class FileUtils {

    public static boolean renameTempFile(File temp, File target) {
        return temp.renameTo(target);
    }
}
