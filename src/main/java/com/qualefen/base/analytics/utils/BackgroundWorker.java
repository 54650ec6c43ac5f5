/*
 * Shares one analytics background worker whose single-thread executor runs its tasks one at a
 * time, in the order they are given.
 */
package com.qualefen.base.analytics.utils;

import com.qualefen.base.util.ExecutorUtils;

/**
 * The analytics side's one background worker.
 */
public class BackgroundWorker extends com.qualefen.base.util.BackgroundWorker {

    /**
     * This class loads on the first getInstance call, so the worker is built lazily and only once.
     */
    private static class Holder {
        private static final BackgroundWorker INSTANCE =
                new BackgroundWorker();
    }

    private BackgroundWorker() {
        super(ExecutorUtils.buildSingleThreadExecutorService());
    }

    public static BackgroundWorker getInstance() {
        return Holder.INSTANCE;
    }
}
