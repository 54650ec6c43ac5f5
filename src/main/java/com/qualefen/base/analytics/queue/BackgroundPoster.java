/*
 * Hands events to an IAnalyticsConsumer on a background thread, one at a time and in arrival
 * order. enqueue takes a pooled PendingPost, appends it to the queue and, if no worker is marked
 * running, sets the flag and submits this Runnable to BackgroundWorker. run drains the queue,
 * waiting up to one second for more work before it stops, so at most one worker runs per poster.
 */
package com.qualefen.base.analytics.queue;

import com.qualefen.base.analytics.interfaces.IAnalyticsConsumer;
import com.qualefen.base.analytics.model.Event;
import com.qualefen.base.analytics.utils.BackgroundWorker;
import com.qualefen.base.util.Logger;

public final class BackgroundPoster implements Runnable {

    private final IAnalyticsConsumer mConsumer;
    private final PendingPostQueue queue;
    private volatile boolean executorRunning;

    public BackgroundPoster(IAnalyticsConsumer consumer) {
        queue = new PendingPostQueue();
        mConsumer = consumer;
    }

    public void enqueue(Event event) {

        PendingPost pendingPost = PendingPost.obtainPendingPost(event);
        synchronized (this) {
            queue.enqueue(pendingPost);

            if (!executorRunning) {
                executorRunning = true;

                BackgroundWorker.getInstance().submit(this);
            }
        }
    }

    @Override
    public void run() {
        boolean idle = false;
        try {
            while (true) {
                PendingPost pendingPost = queue.poll(1000);

                if (pendingPost == null) {
                    synchronized (this) {
                        // Re-polling under the same lock that enqueue holds closes the gap where
                        // an event arrives after the timed poll: either it is found here, or
                        // enqueue sees the flag cleared and submits a new worker.
                        pendingPost = queue.poll();

                        if (pendingPost == null) {
                            executorRunning = false;
                            idle = true;
                            return;
                        }
                    }
                }

                invokeConsumer(pendingPost);
            }
        } catch (InterruptedException e) {
            Logger.d(Thread.currentThread().getName() + " was interruppted", new Object[]{e});
        } finally {
            // Also cleared after an interrupt or a consumer's exception, so the next enqueue
            // submits a new worker. An idle end cleared it under the lock, where a new worker may
            // since have set it.
            if (!idle) {
                executorRunning = false;
            }
        }
    }

    private void invokeConsumer(PendingPost pendingPost) {
        Event event = pendingPost.event;
        this.mConsumer.consumeEvent(event);
        // The node goes back to the pool only after consumeEvent returns; if the consumer throws,
        // the loop ends and the finally block clears the flag.
        PendingPost.releasePendingPost(pendingPost);
    }



}
