package com.qualefen.base.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs the SDK's file and upload jobs on the executor it is given.
 */
public class BackgroundWorker {
    private final ExecutorService executorService;

    public BackgroundWorker(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public Future<?> submit(Runnable runnable) {
        return executorService.submit(runnable);
    }

    /**
     * An exception from the job is kept in the returned Future, and callers that drop it never see
     * it.
     */
    public <T> Future<T> submit(Callable<T> callable) {
        return executorService.submit(callable);
    }
}
