/*
 * Holds constants shared by the cpuinfo plugin code, namely a top-memory count, two report
 * thresholds, a tag and a list of process names. The list is filled once by the static initializer
 * when the class loads, and nothing else in the class changes it afterwards.
 */
package com.qualefen.base.cpumemory.config;

import java.util.ArrayList;
import java.util.List;

public class SharePluginInfo {
    public static final int TOP_MEMORY_COUNT = 10;

    /**
     * 5*60*1000 = 300000. CPUMemoryConfig divides this by 5 to get its 60000 default threshold and
     * sample rate.
     */
    public static final long DEFAULT_REPORT_THRESHOLD = 5*60*1000L;

    /**
     * 30*60*1000 = 1800000, six times DEFAULT_REPORT_THRESHOLD.
     */
    public static final long STORAGE_REPORT_THRESHOLD = 30*60*1000L;

    public static final String TAG_PLUGIN = "cpuinfo";

    /**
     * This is a public mutable ArrayList, so any code can change it after the static initializer
     * has run.
     */
    public static final List<String> PROCESS_WHITE_LIST = new ArrayList<>();

    static {
        // Entries are full process names, and the ones with a colon suffix follow Android's
        // "package:process" naming for a package's separate processes.
        PROCESS_WHITE_LIST.add("com.qualefen.moduleapp:sandbox");
        PROCESS_WHITE_LIST.add("com.qualefen.moduleapp:sandbox0");
        PROCESS_WHITE_LIST.add("com.qualefen.moduleapp");
        PROCESS_WHITE_LIST.add("com.qualefen.home");
        PROCESS_WHITE_LIST.add("com.qualefen.speechasrservice:asr");
        PROCESS_WHITE_LIST.add("com.qualefen.settings");
        PROCESS_WHITE_LIST.add("com.qualefen.settings:SystemBarsService");
        PROCESS_WHITE_LIST.add("com.qualefen.speechasrservice");
        PROCESS_WHITE_LIST.add("com.qualefen.facedata");
        PROCESS_WHITE_LIST.add("com.qualefen.remotecontrolservice");
        PROCESS_WHITE_LIST.add("com.qualefen.videocall");
        PROCESS_WHITE_LIST.add("com.qualefen.navigationservice");
        PROCESS_WHITE_LIST.add("com.qualefen.uploadservice");
        PROCESS_WHITE_LIST.add("com.qualefen.canservice");
        PROCESS_WHITE_LIST.add("com.qualefen.orionuploadservice");
        PROCESS_WHITE_LIST.add("com.qualefen.coreservice");
        PROCESS_WHITE_LIST.add("com.qualefen.remotecontrolservice:filedownloader");
        PROCESS_WHITE_LIST.add("com.qualefen.headservice");
        PROCESS_WHITE_LIST.add("com.qualefen.ota");
        PROCESS_WHITE_LIST.add("com.qualefen.inspection");
        PROCESS_WHITE_LIST.add("com.qualefen.firstconfig");
        PROCESS_WHITE_LIST.add("com.qualefen.moduleapp:remote");
        PROCESS_WHITE_LIST.add("com.qualefen.maptool");
        PROCESS_WHITE_LIST.add("com.qualefen.coreservice:Daemon");
        PROCESS_WHITE_LIST.add("com.android.systemui");
        PROCESS_WHITE_LIST.add("com.android.system");
        PROCESS_WHITE_LIST.add("com.android.settings");
    }
}
