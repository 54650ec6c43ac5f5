/*
 * Reads device facts from Android system services and the kernel. It finds a process by name and
 * gets the memory of a pid. It gives storage in whole megabytes. It counts CPU cores by parsing
 * the present-CPU list that ShellUtils reads through the shell.
 */
package com.qualefen.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.StatFs;

import java.util.List;

/**
 * The device's processes, memory, storage and CPU cores.
 */
public class DeviceUtil {
    private static final long MB = 1024 * 1024;

    /** The pid of the running process of that name, or -1. */
    public static int getProcessIdByName(Context context, String processName) {
        // getRunningAppProcesses may return null, which is treated like an empty list.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager(context).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(processName)) {
                    return process.pid;
                }
            }
        }
        return -1;
    }

    public static Debug.MemoryInfo getProcessMemory(Context context, String processName) {
        // The name is looked up first; when no process matches, -1 is passed on as the pid.
        return getAppMemory(context, getProcessIdByName(context, processName));
    }

    public static Debug.MemoryInfo getAppMemory(Context context, int pid) {
        // One pid is passed, so the array has one element.
        return activityManager(context).getProcessMemoryInfo(new int[]{pid})[0];
    }

    /** In MB. */
    public static int getAvailableSize(StatFs statFs) {
        // Integer division truncates; for example, 1.5 GiB available (1610612736 bytes) gives
        // 1536, and anything under 1 MiB gives 0.
        return (int) (statFs.getAvailableBytes() / MB);
    }

    /** In MB. */
    public static int getTotalSize(StatFs statFs) {
        return (int) (statFs.getTotalBytes() / MB);
    }

    /** The CPU cores that /sys/devices/system/cpu/present lists ("0-3" is four); 0 if unread. */
    public static int getNumOfCores() {
        // If the shell fails, successMsg is null. Calling trim on it throws a RuntimeException,
        // which the catch turns into 0.
        String present = ShellUtils.execCommand("cat /sys/devices/system/cpu/present", false).successMsg;
        int cores = 0;
        try {
            for (String range : present.trim().split(",")) {
                String[] ends = range.split("-");
                // Each range counts last minus first plus one. "0-3,5" gives 4 + 1 = 5, and a lone
                // "0" splits to ["0"] and gives 1.
                cores += Integer.parseInt(ends[ends.length - 1]) - Integer.parseInt(ends[0]) + 1;
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return cores;
    }

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
