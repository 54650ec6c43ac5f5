/*
 * Routes the package's logging through one static facade that adds the shared tag to each message
 * and forwards it to the LoggerImp in mLogImp. The static initializer installs debugLog, which
 * writes to Android's Log. The shared mDebuggable flag is off by default and is switched with
 * setDebuggable; it suppresses every level except errors. Extra arguments are appended to the
 * message text, except in printErrStackTrace, where they are format arguments.
 */
package com.qualefen.base.util;

import android.util.Log;

public class Logger {

    public static final String TAG = "OrionBase";

    /**
     * debugLog reads this on every call, so setDebuggable takes effect for all later log calls at
     * once.
     */
    private static boolean mDebuggable = false;

    private static LoggerImp mLogImp;

    /**
     * Each method writes a single Log line and only builds a combined string when extra arguments
     * are present.
     */
    private static LoggerImp debugLog = new LoggerImp() {

        @Override
        public void v(String tag, String msg, Object... objects) {

            if (mDebuggable) {
                if (objects == null || objects.length == 0) {
                    Log.v(tag, msg);
                } else {
                    // Here each argument is followed by a space, while the other levels put the
                    // space before it: v("n=", 3, 4) logs "n=3 4 " but d("n=", 3, 4) logs "n= 3
                    // 4".
                    StringBuilder sb = new StringBuilder(msg);
                    for (Object obj : objects) {
                        sb.append(obj).append(" ");
                    }
                    Log.v(tag, sb.toString());
                }
            }
        }

        @Override
        public void i(String tag, String msg, Object... objects) {
            if (mDebuggable) {
                if (objects == null || objects.length == 0) {
                    Log.i(tag, msg);
                } else {
                    StringBuilder sb = new StringBuilder(msg);
                    for (Object obj : objects) {
                        sb.append(" ").append(obj);
                    }
                    Log.i(tag, sb.toString());
                }
            }
        }

        @Override
        public void d(String tag, String msg, Object... objects) {
            if (mDebuggable) {
                if (objects == null || objects.length == 0) {
                    Log.d(tag, msg);
                } else {
                    StringBuilder sb = new StringBuilder(msg);
                    for (Object obj : objects) {
                        sb.append(" ").append(obj);
                    }
                    Log.d(tag, sb.toString());
                }
            }
        }

        @Override
        public void w(String tag, String msg, Object... objects) {
            if (mDebuggable) {
                if (objects == null || objects.length == 0) {
                    Log.w(tag, msg);
                } else {
                    StringBuilder sb = new StringBuilder(msg);
                    for (Object obj : objects) {
                        sb.append(" ").append(obj);
                    }
                    Log.w(tag, sb.toString());
                }
            }
        }

        @Override
        public void e(String tag, String msg, Object... objects) {
            // errors are logged regardless of the debuggable flag
            if (objects == null || objects.length == 0) {
                Log.e(tag, msg);
            } else {
                StringBuilder sb = new StringBuilder(msg);
                for (Object obj : objects) {
                    sb.append(" ").append(obj);
                }
                Log.e(tag, sb.toString());
            }
        }

        @Override
        public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
            if (mDebuggable) {
                // Only with arguments is format treated as a String.format pattern, so a message
                // containing % is logged literally when no arguments are passed.
                if (args != null && args.length != 0) {
                    format = String.format(format, args);
                }
                // A null format is logged as an empty string, followed by two spaces and the full
                // stack trace text of tr.
                Log.e(tag, (format == null ? ""
                        : format) + "  " + Log.getStackTraceString(tr));
            }
        }
    };

    private Logger() {

    }

    static {
        // Runs after the field initializers on class load, so the first logging call finds
        // debugLog installed and logging off until setDebuggable(true).
        mDebuggable = false;
        mLogImp = debugLog;
    }

    public static boolean debuggable() {
        return mDebuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    /**
     * Each wrapper supplies TAG and passes the varargs array to the implementation unchanged.
     */
    public static void v(String s, Object... objects) {
        if (mLogImp != null) {
            mLogImp.v(TAG, s, objects);
        }
    }

    public static void e(String s, Object... objects) {
        if (mLogImp != null) {
            mLogImp.e(TAG, s, objects);
        }
    }

    public static void w(String s, Object... objects) {
        if (mLogImp != null) {
            mLogImp.w(TAG, s, objects);
        }
    }

    public static void i(String s, Object... objects) {
        if (mLogImp != null) {
            mLogImp.i(TAG, s, objects);
        }
    }

    public static void d(String s, Object... objects) {
        if (mLogImp != null) {
            mLogImp.d(TAG, s, objects);
        }
    }

    /**
     * Unlike the other wrappers, args here are String.format arguments for format, not values
     * appended to the message.
     */
    public static void printErrStackTrace(Throwable tr, String format, java.lang.Object... args) {
        if (mLogImp != null) {
            mLogImp.printErrStackTrace(TAG, tr, format, args);
        }
    }

    public interface LoggerImp {

        void d(String tag, String msg, Object... objects);

        void e(String tag, String msg, Object... objects);

        void i(String tag, String msg, Object... objects);

        void printErrStackTrace(String tag, Throwable tr, String format,
                                java.lang.Object... args);

        void v(String tag, String msg, Object... objects);

        void w(String tag, String msg, Object... objects);

    }
}
