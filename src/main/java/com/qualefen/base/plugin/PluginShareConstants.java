/*
 * String keys for memory figures, grouped under MemoryCanaryShareKeys. Readers and writers must
 * use the same literal. Changing a value here would stop it matching data stored under the old
 * key.
 */
package com.qualefen.base.plugin;

public class PluginShareConstants {
    public static class MemoryCanaryShareKeys {
        public static final String IS_LOW = "islow";
        public static final String MEM_FREE = "memfree";
        public static final String MEM_CLASS = "memClass";
        public static final String AVAILABLE = "available";
        public static final String VM_SIZE = "vmSize";
        public static final String SYSTEM_MEMORY = "sysMem";
        public static final String NATIVE_HEAP = "nativeHeap";
        public static final String DALVIK_HEAP = "dalvikHeap";
    }
}
