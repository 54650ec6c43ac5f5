package com.qualefen.base.cpumemory.utils;

import android.os.Debug;

public class DebugMemoryInfoUtil {

    /** The process's unique set size (its private pages), in KB. */
    public static int getTotalUss(Debug.MemoryInfo memoryInfo) {
        // Private dirty plus private clean pages, both in KB, summed over all heaps.
        return memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPrivateClean();
    }
}
