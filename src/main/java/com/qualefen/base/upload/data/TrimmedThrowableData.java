/*
 * Builds a chain of trimmed snapshots of a throwable. Each node keeps the message, the class name
 * and the frames left by the strategy. It then recurses into the cause, so the chain mirrors the
 * cause chain and ends at a null cause.
 */
package com.qualefen.base.upload.data;

/**
 * A representation of a trimmed stacktrace.
 */
public class TrimmedThrowableData {
    public final Throwable throwable;
    public final String localizedMessage;
    public final String className;
    public final StackTraceElement[] stacktrace;
    public final TrimmedThrowableData cause;

    public TrimmedThrowableData(Throwable throwable, StackTraceTrimmingStrategy strategy) {
        this.throwable = throwable;
        localizedMessage = throwable.getLocalizedMessage();
        className = throwable.getClass().getName();
        stacktrace = strategy.getTrimmedStackTrace(throwable.getStackTrace());

        Throwable cause = throwable.getCause();
        if (cause != null) {
            this.cause = new TrimmedThrowableData(cause, strategy);
        } else {
            this.cause = null;
        }
    }
}
