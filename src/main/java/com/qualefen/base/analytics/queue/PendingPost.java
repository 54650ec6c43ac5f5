/*
 * Linked-list nodes for PendingPostQueue, recycled through one shared pool so an event does not
 * need a fresh allocation. obtainPendingPost takes the last pooled node and resets it, or
 * allocates one when the pool is empty. releasePendingPost clears both fields and keeps the node
 * only while the pool holds fewer than 100. A node must be out of any queue before release, since
 * release nulls its next link.
 */
package com.qualefen.base.analytics.queue;

import com.qualefen.base.analytics.model.Event;

import java.util.ArrayList;
import java.util.List;

final class PendingPost {

    private static final List<PendingPost> pendingPostPool = new ArrayList<>();

    Event event;

    PendingPost next;

    private PendingPost(Event event) {
        this.event = event;
    }

    static PendingPost obtainPendingPost(Event event) {
        synchronized (pendingPostPool) {
            int size = pendingPostPool.size();
            if (size > 0) {
                PendingPost post = pendingPostPool.remove(size - 1);
                post.event = event;
                post.next = null;
                return post;
            }
        }
        return new PendingPost(event);
    }

    static void releasePendingPost(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.next = null;
        synchronized (pendingPostPool) {
            // Don't let the pool grow indefinitely
            if (pendingPostPool.size() < 100) {
                pendingPostPool.add(pendingPost);
            }
        }
    }


}
