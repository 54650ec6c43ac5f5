package com.qualefen.coreservice.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Static helpers, so a finally block can close without a nested try.
 */
public class IOUtils {

    /**
     * Closes the stream if there is one; a failure to close is only printed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
