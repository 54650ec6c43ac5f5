package com.qualefen.base;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for the device's process memory (ActivityManager.getProcessMemoryInfo), which
 * Robolectric doesn't have; registered for every Robolectric run of the project
 * (src/test/resources/robolectric.properties). A pid that the device lists in the "Total PSS by
 * process" table of its `dumpsys meminfo` (the dumpsys stand-in, stubs/device, on PATH) has that
 * PSS; else a process of this machine has its PSS and private memory from /proc/<pid>/smaps_rollup;
 * any other pid has an empty MemoryInfo, as a dead process. In KB.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    /**
     * The row pattern is "<PSS>K: <name> (pid <pid>". Group 1 may carry thousands commas, so "
     * 12,345K: com.example.app (pid 42 / activities)" maps pid 42 to 12345.
     */
    private static final Pattern PROCESS_ROW = Pattern.compile("^\\s*([\\d,]+)K: .*\\(pid (\\d+)");

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // Runs dumpsys once for the whole pid array, not once per pid.
        Map<Integer, Integer> devicePss = devicePss();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = devicePss.get(pids[i]);
            if (pss != null) {
                // Device rows give only a PSS figure, so the private fields stay zero.
                infos[i].otherPss = pss;
            } else {
                // A pid missing from both dumpsys and /proc keeps an all-zero MemoryInfo, like a
                // dead process.
                readProc(pids[i], infos[i]);
            }
        }
        return infos;
    }

    /** The device's PSS by pid; empty where no dumpsys answers. */
    private static Map<Integer, Integer> devicePss() {
        Map<Integer, Integer> pss = new HashMap<>();
        try {
            // With stderr merged into stdout, one reader drains both, so dumpsys cannot stall on a
            // full error pipe.
            Process dumpsys = new ProcessBuilder("dumpsys", "meminfo").redirectErrorStream(true).start();
            boolean inTable = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(dumpsys.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    // The table runs from its header to the first blank line. Rows of the same
                    // form elsewhere in the output are not counted.
                    if (line.startsWith("Total PSS by process")) {
                        inTable = true;
                    } else if (line.trim().isEmpty()) {
                        inTable = false;
                    } else if (inTable) {
                        Matcher row = PROCESS_ROW.matcher(line);
                        if (row.find()) {
                            // If a pid repeats, its last row wins.
                            pss.put(Integer.parseInt(row.group(2)), Integer.parseInt(row.group(1).replace(",", "")));
                        }
                    }
                }
            }
            // This waits only after all output is read, so the child never blocks writing to an
            // undrained pipe.
            dumpsys.waitFor();
        } catch (IOException e) {
            // no dumpsys: not a device
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set and returns whatever rows were read so far.
            Thread.currentThread().interrupt();
        }
        return pss;
    }

    private static void readProc(int pid, Debug.MemoryInfo info) {
        try {
            // Lines look like "Pss:   1234 kB", so field[1] is already in KB. The header line and
            // blank lines fall through to default.
            for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/smaps_rollup"))) {
                String[] field = line.trim().split("\\s+");
                switch (field[0]) {
                    case "Pss:":
                        info.otherPss = Integer.parseInt(field[1]);
                        break;
                    case "Private_Clean:":
                        info.otherPrivateClean = Integer.parseInt(field[1]);
                        break;
                    case "Private_Dirty:":
                        info.otherPrivateDirty = Integer.parseInt(field[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // no such process here
        }
    }
}
