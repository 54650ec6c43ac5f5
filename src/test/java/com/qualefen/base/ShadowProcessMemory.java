package com.qualefen.base;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's ActivityManager has no process memory; this one answers getProcessMemoryInfo
 * from what a test sets per pid (a pid it has not set has none, as a dead process).
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    static final Map<Integer, Debug.MemoryInfo> MEMORY = new ConcurrentHashMap<>();

    /** Private and proportional memory in KB. */
    static void setMemory(int pid, int privateKb, int pssKb) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.otherPrivateDirty = privateKb;
        info.otherPss = pssKb;
        MEMORY.put(pid, info);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = MEMORY.getOrDefault(pids[i], new Debug.MemoryInfo());
        }
        return infos;
    }
}
