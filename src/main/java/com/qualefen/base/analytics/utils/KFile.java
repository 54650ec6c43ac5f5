package com.qualefen.base.analytics.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads and writes the analytics cache files whole.
 */
public class KFile {

    /** Writes data to dir/name, replacing it; true once written. */
    public boolean saveCacheFile(String dir, String name, byte[] data) throws IOException {
        // Creates or truncates the file; a failure throws, so false is never returned.
        Files.write(new File(dir, name).toPath(), data);
        return true;
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readBuffer(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // Missing and unreadable files both give null; callers must check.
            return null;
        }
    }
}
