/*
 * Finds the current process's name: from the platform on Android 9 and later, and from the
 * kernel's command line before that.
 */
package com.qualefen.base.analytics.utils;

import android.app.Application;
import android.os.Build;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StringUtil {

    public static class ProcessHelper {

        /** This process's name, as Android gives it (the package, or package:name). */
        public static String getProcessName() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            try {
                String cmdline = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), StandardCharsets.UTF_8);
                // cmdline holds NUL-separated arguments, often padded with NULs, so the name is
                // the text before the first one.
                int end = cmdline.indexOf('\0');
                return end < 0 ? cmdline.trim() : cmdline.substring(0, end);
            } catch (IOException e) {
                // Empty when /proc can't be read.
                return "";
            }
        }
    }
}
