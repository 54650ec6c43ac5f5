/*
 * Reads device temperature sensor files and returns the readings as a JSON object. The sensor
 * table is chosen by core count: four cores use the six-entry tables and eight cores use the
 * eleven-entry ones. Each file is read by running cat in a child process, and its first line is
 * scaled to an int.
 */
package com.qualefen.base.cpumemory.utils;

import android.util.Log;

import com.qualefen.base.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPUTemperatureInfo {

    // CPU 温度获取文件路径
    public static final String[] PATH_ARRAY_821 = new String[] {
            "sys/class/thermal/thermal_zone2/temp", // memory
            "sys/class/thermal/thermal_zone5/temp", // cpu0
            "sys/class/thermal/thermal_zone7/temp", // cpu1
            "sys/class/thermal/thermal_zone10/temp", // cpu2
            "sys/class/thermal/thermal_zone12/temp", // cpu3
            "sys/class/thermal/thermal_zone16/temp" // gpu
    };

    /**
     * Must keep the same length and order as PATH_ARRAY_821, because getTemperature pairs names
     * and paths by index; the same holds for NAME_ARRAY_845 and PATH_ARRAY_845.
     */
    public static final String[] NAME_ARRAY_821 = new String[] {
            "memory","cpu0", "cpu1", "cpu2", "cpu3", "gpu"
    };

    // CPU 温度获取文件路径
    public static final String[] PATH_ARRAY_845 = new String[]{
            "sys/class/thermal/thermal_zone24/temp",//memory
            "sys/class/thermal/thermal_zone38/temp",//cpu0
            "sys/class/thermal/thermal_zone39/temp",//cpu1
            "sys/class/thermal/thermal_zone40/temp",//cpu2
            "sys/class/thermal/thermal_zone41/temp",//cpu3
            "sys/class/thermal/thermal_zone44/temp",//cpu4
            "sys/class/thermal/thermal_zone45/temp",//cpu5
            "sys/class/thermal/thermal_zone46/temp",//cpu6
            "sys/class/thermal/thermal_zone47/temp",//cpu7
            "sys/class/thermal/thermal_zone48/temp",//gpu0
            "sys/class/thermal/thermal_zone49/temp"//gpu1
    };

    public static final String[] NAME_ARRAY_845 = new String[]{
            "memory", "cpu0", "cpu1", "cpu2", "cpu3", "cpu4", "cpu5", "cpu6", "cpu7", "gpu0", "gpu1"
    };

    /**
     * The result looks like {"ctime": millis, "cpu_info": [{"name": ..., "temp": ...}]}. For any
     * core count other than 4 or 8 the arrays stay null, the loop throws, the catch absorbs it,
     * and an empty object is returned; ctime is added only after every entry has been built.
     */
    public static JSONObject getTemperature() {
        final int coreNum = DeviceUtil.getNumOfCores();
        String[] nameArray = null;
        String[] pathArray = null;
        if (coreNum == 4) {
            nameArray = NAME_ARRAY_821;
            pathArray = PATH_ARRAY_821;
        } else if (coreNum == 8) {
            nameArray = NAME_ARRAY_845;
            pathArray = PATH_ARRAY_845;
        }
        JSONObject result = new JSONObject();
        JSONArray cpuInfoArr = new JSONArray();
        try {
            for (int i = 0; i < pathArray.length; i++) {
                // A sensor that cannot be read is still listed, with a temp of 0.
                int temp = getItemTemperature(pathArray[i], coreNum);
                JSONObject tempObject = new JSONObject();
                tempObject.put("name", nameArray[i]);
                tempObject.put("temp", temp);
                cpuInfoArr.put(tempObject);
            }
            result.put("ctime", System.currentTimeMillis());
            result.put("cpu_info", cpuInfoArr);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }

    private static int getItemTemperature(String path, int numOfCores) {
        Process process = null;
        InputStream in = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            // Each sensor costs one child process; the finally block closes the streams and
            // destroys the process whatever happens.
            process = Runtime.getRuntime().exec("cat " + path);
            in = process.getInputStream();
            ir = new InputStreamReader(in);
            br = new BufferedReader(ir);
            String temp = "0";
            // Only the first line is used, and the integer division truncates: 45600 on an
            // eight-core device gives 45, and 456 on a four-core device also gives 45.
            while ((temp = br.readLine()) != null) {
                if (numOfCores == 4) {
                    return Integer.parseInt(temp) / 10;
                }else if (numOfCores == 8) {
                    return Integer.parseInt(temp) / 1000;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("OrionBase", "*** getItemTemperature ERROR *** : " + e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.w("OrionBase", "*** getItemTemperature FORMAT ERROR *** : " + e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
                if (ir != null)
                    ir.close();
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Ends the process and closes its other pipes.
            if (process != null)
                process.destroy();
        }
        // Reached on empty output, on an I/O or parse failure, or when the core count is neither 4
        // nor 8; all of these report 0.
        return 0;
    }
}
