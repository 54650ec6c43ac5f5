/*
 * Holds cleared objects for reuse, with every deque access done under one lock.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

class RecyclablePool<T extends IRecyclable> {
    private ArrayDeque<T> mPool = new ArrayDeque<>();
    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Returns null when the pool is empty, so callers must build a new object.
     */
    T obtain() {
        mLock.lock();
        try {
            return mPool.poll();
        } finally {
            mLock.unlock();
        }
    }

    void recycle(T item) {
        item.recycle();
        mLock.lock();
        try {
            // The contains check is a linear scan. It keeps an item that is recycled twice from
            // being queued twice and later handed to two owners.
            if (!mPool.contains(item)) {
                mPool.add(item);
            }
        } finally {
            mLock.unlock();
        }
    }
}
