package com.qualefen.base.cpumemory.utils;

import com.qualefen.base.util.DeviceUtil;
import com.qualefen.base.util.ShellUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current frequency of each CPU core, in kHz, from cpufreq.
 */
public class CpuFrequency {

    /** {"ctime", "cpu_info": [{"name": "cpu0", "freq": kHz}, …]}; a core that can't be read is left out; null if none can. */
    public static JSONObject getCpuFrequency() {
        try {
            JSONArray cpuInfo = new JSONArray();
            // One shell cat per core, run without root.
            for (int i = 0; i < DeviceUtil.getNumOfCores(); i++) {
                String freq = ShellUtils.execCommand("cat /sys/devices/system/cpu/cpu" + i
                        + "/cpufreq/scaling_cur_freq", false).successMsg;
                if (freq != null && !freq.trim().isEmpty()) {
                    // A value that is not a number throws and makes the whole result null, not
                    // only that core's.
                    cpuInfo.put(new JSONObject().put("name", "cpu" + i).put("freq", Long.parseLong(freq.trim())));
                }
            }
            if (cpuInfo.length() == 0) {
                return null;
            }
            return new JSONObject().put("ctime", System.currentTimeMillis()).put("cpu_info", cpuInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
