package com.qualefen.coreservice.utils;

import com.qualefen.coreservice.client.Invoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide scheduler on five threads; futures are grouped by tag so a whole group can be
 * cancelled at once.
 */
public class DelayTask {
    private static DelayTask mInstance = new DelayTask();
    private ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(5);
    /**
     * Plain HashMap; it is touched from submitting threads and worker threads, always under the
     * class lock that the static cancel and remove methods hold.
     */
    private HashMap<Object, List<Future>> mTasks = new HashMap<>();

    private DelayTask() {
    }

    private Future submit(Object tag, Runnable runnable, long delay, TimeUnit unit) {
        ScheduledFuture schedule = this.mExecutor.schedule(runnable, delay, unit);
        addTask(tag, schedule);
        return schedule;
    }

    private Future submit(Object tag, Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        ScheduledFuture schedule = this.mExecutor.scheduleAtFixedRate(runnable, initialDelay, period, unit);
        addTask(tag, schedule);
        return schedule;
    }

    /**
     * Untagged tasks are never tracked, so they can be cancelled only through their returned
     * Future.
     */
    private void addTask(Object tag, Future future) {
        if (tag == null) {
            return;
        }
        synchronized (DelayTask.class) {
            if (this.mTasks.containsKey(tag)) {
                this.mTasks.get(tag).add(future);
                return;
            }
            List<Future> list = new ArrayList<>();
            list.add(future);
            this.mTasks.put(tag, list);
        }
    }

    /**
     * Interrupts every pending or running future under the tag, then forgets the tag entirely.
     */
    public void cancelTask(Object tag) {
        List<Future> futures = this.mTasks.get(tag);
        if (futures == null) {
            return;
        }
        for (Future f : futures) {
            if (f!= null && !f.isCancelled() && !f.isDone()) {
                f.cancel(true);
            }
        }
        this.mTasks.remove(tag);
    }

    public void cancelTask(Object tag, Future future) {
        List<Future> list = this.mTasks.get(tag);
        if (list == null) {
            return;
        }
        future.cancel(true);
        list.remove(future);
        if (list.isEmpty()) {
            this.mTasks.remove(tag);
        }
    }

    public static Future submit(Runnable runnable) {
        return mInstance.submit(null, runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The wrapper needs its own future so it can remove itself from the tag list after running;
     * the future is set after scheduling, under the class lock, so a task that finishes first
     * waits for it there.
     */
    public static Future submit(Object tag, Runnable runnable) {
        DelayRunnable runnableWrap = new DelayRunnable(tag, runnable);
        synchronized (DelayTask.class) {
            Future future = mInstance.submit(tag, runnableWrap, 0, TimeUnit.MILLISECONDS);
            runnableWrap.setFuture(future);
            return future;
        }
    }

    public static Future submit(Runnable runnable, long delay) {
        return mInstance.submit(null, runnable, delay, TimeUnit.MILLISECONDS);
    }

    public static Future submit(Object tag, Runnable runnable, long delay) {
        DelayRunnable runnableWrap = new DelayRunnable(tag, runnable);
        synchronized (DelayTask.class) {
            Future future = mInstance.submit(tag, runnableWrap, delay, TimeUnit.MILLISECONDS);
            runnableWrap.setFuture(future);
            return future;
        }
    }

    public static Future submit(Runnable runnable, long initialDelay, long period) {
        return mInstance.submit(null, runnable, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Periodic tasks get no future, so the wrapper never removes them; they stay until
     * cancel(tag).
     */
    public static Future submit(Object tag, Runnable runnable, long initialDelay, long period) {
        DelayRunnable runnableWrap = new DelayRunnable(tag, runnable);
        return mInstance.submit(tag, runnableWrap, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    public synchronized static void cancel(Object tag) {
        mInstance.cancelTask(tag);
    }

    /**
     * Drops a one-shot task that has run from its tag list; its future is left as it is.
     */
    private synchronized static void remove(Object tag, Future future) {
        List<Future> list = mInstance.mTasks.get(tag);
        if(future == null || list == null) {return;}
        list.remove(future);
        if (list.isEmpty()) {
            mInstance.mTasks.remove(tag);
        }
    }

    private static class DelayRunnable implements Runnable {
        private final Runnable runnable;
        private final Object tag;
        private Future future;

        private DelayRunnable(Object tag, Runnable runnable) {
            this.tag = tag;
            this.runnable = runnable;
        }

        public void run() {
            if (runnable == null) {
                return;
            }
            // For an Invoker tag, the task runs only while the invoker is alive, holding the
            // invoker's lock so state cannot change mid-run.
            if (tag instanceof Invoker) {
                Invoker invoker = (Invoker) tag;
                synchronized (tag) {
                    if (invoker.isAlive()) {
                        this.runnable.run();
                    }
                }
            } else {
                runnable.run();
            }
            // Drops this one-shot task from its tag list once done; the future is read under the
            // class lock, which submit holds until it is set.
            synchronized (DelayTask.class) {
                remove(tag, future);
            }
        }

        void setFuture(Future future) {
            this.future = future;
        }
    }
}
