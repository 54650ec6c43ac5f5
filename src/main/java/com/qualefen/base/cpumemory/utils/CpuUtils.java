package com.qualefen.base.cpumemory.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process's CPU usage from /proc, over a short sampling window.
 */
public class CpuUtils {
    private static final long SAMPLE_MILLIS = 500;

    /** The share of all the CPUs' time that the process took, in percent; 0 if unread. */
    public static double getProcessCpuUsage(int pid) {
        try {
            long total = totalCpuTime();
            long process = processCpuTime(pid);
            // Blocks the caller for the sampling window; an interrupt gives 0.
            Thread.sleep(SAMPLE_MILLIS);
            long totalDelta = totalCpuTime() - total;
            // Both deltas are in jiffies: a process delta of 100 over a total of 400 is 25%, a
            // share of all cores together.
            return totalDelta <= 0 ? 0 : 100.0 * (processCpuTime(pid) - process) / totalDelta;
        } catch (IOException | RuntimeException | InterruptedException e) {
            return 0;
        }
    }

    /** The jiffies of the "cpu" line of /proc/stat: user, nice, system, idle, iowait, irq, softirq, steal. */
    private static long totalCpuTime() throws IOException {
        String[] fields = readLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        // At most the first 8 numbers after the "cpu" label; fewer are summed when the line is
        // shorter.
        for (int i = 1; i <= 8 && i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return total;
    }

    /** utime + stime of /proc/<pid>/stat (fields 14 and 15; the name in parentheses may hold spaces). */
    private static long processCpuTime(int pid) throws IOException {
        String line = readLine("/proc/" + pid + "/stat");
        // Skipping ") " makes index 0 field 3 (the state), so field n sits at index n - 3: 14 at
        // 11, 15 at 12.
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private static String readLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
