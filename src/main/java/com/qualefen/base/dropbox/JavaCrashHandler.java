/*
 * Turns Java crash dropbox entries into report data holding a rebuilt Throwable. handleInner
 * fetches the entry text through DropBoxUtil. parseExceptionAndFillBundle reads the "Process: "
 * line for package details, and getThrowable skips the header to the first blank line and builds
 * the exception from the next line. getStackTraceElements then reads the frames, recursing at each
 * "Caused by: " line. The Throwable and Bundle go into a DropBoxData of type JAVA_CRASH with the
 * time and storage path.
 */
package com.qualefen.base.dropbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.config.Constants;
import com.qualefen.base.report.DropBoxData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JavaCrashHandler extends DropBoxHandler {

    @Override
    String[] supportType() {
        return new String[]{"data_app_crash", "system_app_crash"};
    }

    @Override
    public DropBoxData handleInner(Context context, String fileName) {
        try {
            long time = parseTime(fileName);
            // Without a time from the file name no storage path can be made, so the entry is
            // skipped.
            if (time == -1) {
                Log.d("Zip", "data_app_crash parseTime error, fileName = " + fileName);
                return null;
            }
            String logFileName = DropBoxUtil.getFileName(fileName);
            Bundle bundle = new Bundle();
            Throwable throwable =
                    parseThrowableAndFillBundle(
                            context,
                            DropBoxUtil.getInstance().getText(fileName),
                            bundle);
            // The package keys may already be in the Bundle, but nothing is returned unless an
            // exception header was parsed; the caller then tries the next handler.
            if (throwable != null) {
                bundle.putInt("key_collapse", Constants.COLLAPSE_TYPE_JAVA);
                bundle.putString("key_source", Constants.SOURCE_821);
                bundle.putInt("key_source_type", Constants.SOURCE_TYPE_SYS);
                bundle.putLong("key_ctime", time);
                bundle.putString("key_cos_log_url", DropBoxUtil.getBucketPath(logFileName, time));
                DropBoxData data = new DropBoxData();
                data.throwable = throwable;
                data.bundle = bundle;
                data.type = DropBoxData.JAVA_CRASH;
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Throwable parseThrowableAndFillBundle(final Context context,
                                                  final String crashText,
                                                  Bundle bundle) {
        Throwable throwable = null;
        Log.w("Zip", "----------");
        Log.w("Zip", "**********");
        // The inner catch turns parse errors, such as a NumberFormatException from a bad line
        // number, into a null result. The outer catch covers close failing.
        try {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new StringReader(crashText));
                throwable = parseExceptionAndFillBundle(context, br, bundle);
            } catch (Exception e) {
                throwable = null;
                e.printStackTrace();
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return throwable;
    }

    private Throwable parseExceptionAndFillBundle(Context context, BufferedReader br, Bundle bundle)
            throws Exception {
        String line = br.readLine();
        if (line == null) {
            return null;
        }
        // As in the ANR handler, the package is whatever follows the marker's length. A first line
        // without the marker yields no throwable.
        if (line.contains("Process: ")) {
            String packageName = line.substring("Process: ".length());
            String versionName = null;
            String appName = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                // versionCode is stored as the version; a failed lookup leaves both values null.
                versionName = String.valueOf(packageInfo.versionCode);
                ApplicationInfo a = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appName = packageManager.getApplicationLabel(a).toString();
            } catch (Exception e) {
                // ignore
            }
            bundle.putString("key_package_name", packageName);
            bundle.putString("key_app_name", appName);
            bundle.putString("key_app_version", versionName);
            // The "Process: " line is passed in as the current line, so the skip loop starts from
            // a non-empty line.
            return getThrowable(br, line);
        }
        return null;
    }

    private static Throwable getThrowable(BufferedReader br, String line) throws IOException {
        // Reads until an empty line ends the header. Reaching the end of the text first means
        // there is no exception section.
        while (!(line == null || line.length() <= 0)) {
            // skip header lines up to the first empty line
            line = br.readLine();
        }
        if (line == null) {
            return null;
        }
        // The line right after the blank line is the exception header, for example
        // "java.lang.IllegalStateException: boom".
        line = br.readLine();
        if (line == null) {
            return null;
        }
        Throwable exception = initThrowable(line);

        StackTraceElement[] stackTraceElements = getStackTraceElements(exception, br);
        exception.setStackTrace(stackTraceElements);
        return exception;
    }

    private static StackTraceElement[] getStackTraceElements(Throwable exception, BufferedReader br)
            throws IOException {
        List<StackTraceElement> lines = new ArrayList<StackTraceElement>();
        String line;
        // Blank lines are skipped, so a gap inside the trace does not end it.
        while ((line = br.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            // The recursive call reads to the end of the text, so the cause owns every later frame
            // and further causes nest under it. Back here, readLine returns null and the loop
            // ends, so each Throwable keeps only the frames before its own "Caused by:" line.
            if (line.startsWith("Caused by: ")) {
                line = line.substring("Caused by: ".length());
                Throwable cause = initThrowable(line);
                StackTraceElement[] causeStackTraceElements = getStackTraceElements(cause, br);
                cause.setStackTrace(causeStackTraceElements);
                exception.initCause(cause);
                continue;
            }

            int index = line.indexOf("at ");
            // Lines without "at ", such as "... 3 more", are kept as a frame whose class is the
            // whole line.
            if (index == -1) {
                StackTraceElement element = new StackTraceElement(line, "", "", 0);
                lines.add(element);
                continue;
            }

            // Example: for "\tat com.a.B.run(B.java:42)", "at " is found at 1, so methodWithClass
            // is "com.a.B.run(B.java:42)" with leftParen 11. It is cut to "com.a.B.run", giving
            // method "run" and class "com.a.B".
            String methodWithClass = line.substring(index + "at ".length());
            // find the start of the arg list
            int leftParen = methodWithClass.indexOf("(");
            if (leftParen != -1) {
                methodWithClass = methodWithClass.substring(0, leftParen);
            }
            int lastPeriod = methodWithClass.lastIndexOf(".");
            String method = lastPeriod == -1 ? "" : methodWithClass.substring(lastPeriod + 1);
            String cls = lastPeriod == -1 ? methodWithClass : methodWithClass
                    .substring(0, lastPeriod);

            String fileName = "";
            int lineNumber = 0;
            int colonIndex = line.indexOf(":");
            int rightParen = line.lastIndexOf(")");
            if (colonIndex != -1) {
                fileName = line.substring(index + leftParen + 1 + "at ".length(), colonIndex);
                if (rightParen == -1) {
                    lineNumber = Integer.parseInt(line.substring(colonIndex + 1));
                } else {
                    lineNumber = Integer.parseInt(line.substring(colonIndex + 1, rightParen));
                }
            } else if (rightParen != -1) {
                fileName = line.substring(index + leftParen + 1 + "at ".length(), rightParen);
            }

            StackTraceElement element = new StackTraceElement(cls, method, fileName, lineNumber);
            lines.add(element);
        }

        StackTraceElement[] stackTraceElements = new StackTraceElement[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            stackTraceElements[i] = lines.get(i);
        }
        return stackTraceElements;
    }

    /**
     * Creates the named class through its no-argument constructor and writes the message into
     * Throwable's private detailMessage field. A missing class, a class that is not a Throwable,
     * or any reflection failure falls back to a RuntimeException carrying the whole line. A bare
     * name such as "java.lang.NullPointerException" has no ": " and gets no message.
     */
    private static Throwable initThrowable(String line) {
        Throwable throwable;
        try {
            int separatorIndex = line.indexOf(": ");
            if (separatorIndex == -1) {
                throwable = (Throwable) Class.forName(line).newInstance();
            } else {
                String exceptionClassName = line.substring(0, separatorIndex);
                String message = line.substring(separatorIndex + 2);
                throwable = (Throwable) Class.forName(exceptionClassName).newInstance();
                Field field = Throwable.class.getDeclaredField("detailMessage");
                field.setAccessible(true);
                field.set(throwable, message);
            }
            // A new instance keeps its cause unset for a "Caused by" line; one whose constructor
            // has set it (ExceptionInInitializerError sets null) could not take that line, so it is
            // replaced with a RuntimeException holding the original line.
            Field cause = Throwable.class.getDeclaredField("cause");
            cause.setAccessible(true);
            if (cause.get(throwable) != throwable) {
                throwable = new RuntimeException(line);
            }
        } catch (Exception e) {
            throwable = new RuntimeException(line);
        }
        return throwable;
    }
}
