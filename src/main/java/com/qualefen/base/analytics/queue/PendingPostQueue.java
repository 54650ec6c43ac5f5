/*
 * A FIFO of PendingPost nodes linked through next, with every method synchronized on the queue.
 * enqueue appends at the tail and wakes waiting threads, and poll removes the head and clears tail
 * once the queue empties. The timed poll waits once, for up to the given milliseconds and only
 * when empty, so it can still return null after a timeout or a spurious wakeup.
 */
package com.qualefen.base.analytics.queue;

final class PendingPostQueue {

    private PendingPost head;
    private PendingPost tail;

    /** 入列 **/
    synchronized void enqueue(PendingPost pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }

        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else if (head == null) {
            tail = head = pendingPost;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    /** 出列 取队列返回对头 **/
    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return pendingPost;
    }

    /** 出队 针对队头出队，使用wait在队列空的时候阻塞等待 **/
    synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            wait(maxMillisToWait);
        }
        return poll();
    }
}
