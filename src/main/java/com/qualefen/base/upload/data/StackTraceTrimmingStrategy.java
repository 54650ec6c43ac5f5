/*
 * Takes a stack trace and returns a trimmed array of its frames.
 */
package com.qualefen.base.upload.data;

public interface StackTraceTrimmingStrategy {
    StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace);
}
