package com.qualefen.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {

    /**
     * One daemon thread, so the submitted jobs run one at a time in the order given.
     */
    public static ExecutorService buildSingleThreadExecutorService() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "OrionHawk-worker");
            // Daemon, so waiting jobs do not keep the process alive and are lost when it exits.
            thread.setDaemon(true);
            return thread;
        });
    }
}
