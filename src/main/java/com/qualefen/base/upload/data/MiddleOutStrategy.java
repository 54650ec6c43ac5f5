package com.qualefen.base.upload.data;

/**
 *  A {@link StackTraceTrimmingStrategy} that preserves the bottom frames, and the top frames of an
 *  exception's backtrace, trimming out the middle frames.
 */
public class MiddleOutStrategy implements StackTraceTrimmingStrategy {
    private final int trimmedSize;

    /**
     * @param trimmedSize Number of frames to maintain, after trimming.
     */
    public MiddleOutStrategy(int trimmedSize) {
        this.trimmedSize = trimmedSize;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace) {
        // A stack no longer than the limit comes back as the same array, uncopied; a negative
        // trimmedSize would fail at the array allocation below.
        if (stacktrace.length <= trimmedSize) {
            return stacktrace;
        }
        // The odd frame goes to the front: trimmedSize 5 keeps the first 3 and last 2 frames, so
        // frames 3..n-3 of the original are dropped.
        final int backFrames = trimmedSize / 2;
        final int frontFrames = trimmedSize - backFrames;

        final StackTraceElement[] trimmedElements = new StackTraceElement[trimmedSize];
        System.arraycopy(stacktrace, 0, trimmedElements, 0, frontFrames);
        System.arraycopy(
                stacktrace, stacktrace.length - backFrames, trimmedElements, frontFrames, backFrames);
        return trimmedElements;
    }
}
