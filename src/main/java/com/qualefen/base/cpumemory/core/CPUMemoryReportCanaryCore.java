/*
 * Samples GPU load, CPU load, process memory, CPU temperature, CPU frequency and external storage
 * space on one background handler thread, and passes each sample to a plugin handler as a
 * ReportData with a numeric type. The single instance must get init first, which creates the
 * thread and handler and keeps the context; start then queues three self-rescheduling tasks, and
 * stop cancels them and ends the thread. The nested helper classes run shell commands (dumpsys
 * cpuinfo, dumpsys meminfo, top, a sysfs read) and turn the text output into JSON with regular
 * expressions. The plugin handler and the two monitor callbacks are read each time a task runs, so
 * setting them after start takes effect on the next run. Nothing is reported or called back unless
 * a plugin handler is set and Constants.ENABLE_DOMAIN_GLOBAL is false.
 */
package com.qualefen.base.cpumemory.core;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.base.config.Constants;
import com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback;
import com.qualefen.base.cpumemory.aidl.ITempMonitorCallback;
import com.qualefen.base.cpumemory.config.SharePluginInfo;
import com.qualefen.base.cpumemory.utils.CPUTemperatureInfo;
import com.qualefen.base.cpumemory.utils.CpuFrequency;
import com.qualefen.base.plugin.PluginHandler;
import com.qualefen.base.report.ReportData;
import com.qualefen.base.util.DeviceUtil;
import com.qualefen.base.util.Logger;
import com.qualefen.base.util.ShellUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPUMemoryReportCanaryCore {
    private static final String TAG = "CPUMemoryCanaryCore";

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private PluginHandler mPluginHandler;
    private ICpuFreMonitorCallback mCpuFreMonitorCallback;
    private ITempMonitorCallback mTempMonitorCallback;
    private Context mContext;

    /**
     * The JVM creates INSTANCE on the first getInstance call, when this holder class is
     * initialised, and class initialisation is thread-safe, so every caller gets the same object
     * with no explicit locking.
     */
    private static class SingletonHolder {
        private static final CPUMemoryReportCanaryCore INSTANCE = new CPUMemoryReportCanaryCore();
    }

    private CPUMemoryReportCanaryCore() {
    }

    public static CPUMemoryReportCanaryCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before start or stop, which both dereference mHandler and mHandlerThread. All three
     * detection tasks post to this one looper, so they run one after another and never overlap.
     */
    public synchronized void init(Context context) {
        mHandlerThread = new HandlerThread("cpuMemory.report.thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mContext = context;
    }

    /**
     * The first runs are staggered at 300000, 420000 and 540000 ms (5, 7 and 9 minutes), so the
     * three shell-heavy samples do not start together; later runs use the delays from
     * SharePluginInfo.
     */
    public void start() {
        detectAppInfo(5 * 60 * 1000);
        detectCPUInfo(7 * 60 * 1000);
        detectStorage(9 * 60 * 1000);
    }

    /**
     * Removing callbacks with a null token drops every pending runnable of all three tasks before
     * the looper quits. Once the looper has quit, start only gets a working handler again after a
     * new init.
     */
    public void stop() {
        // The Exception is never thrown; it is passed only so the log shows the stack trace of
        // whoever called stop.
        Logger.d("stop cpu memory core", new Exception());
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }

    /**
     * Posts one run of GPU, CPU and memory sampling after the given delay in ms; the runnable then
     * posts the next run itself, which forms a repeating loop that only stop ends.
     */
    private void detectAppInfo(long time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a plugin handler none of the three shell commands runs, but the task
                    // still reschedules, so sampling begins on the first run after
                    // setPluginHandler.
                    if(mPluginHandler!=null) {
                        JSONObject jsonObject = DumpsysCpuCMD.getGpuJsonObject();
                        if (jsonObject != null) {
                            Log.e("OrionBase", "detectAppInfo gpuJson = " + jsonObject.toString());
                            // The JSON is built and logged even when the global flag is set; the
                            // flag only suppresses the report.
                            if(!Constants.ENABLE_DOMAIN_GLOBAL) {
                                ReportData data = new ReportData();
                                data.type = 11;
                                // Rebuilding the object from its string gives the report its own
                                // parsed copy, separate from the object just logged.
                                data.data = new JSONObject(jsonObject.toString());
                                mPluginHandler.handleData(data);
                            }
                        }
                        JSONObject cpuJsonObject = DumpsysCpuCMD.getCpuJsonObject();
                        if (cpuJsonObject != null) {
                            Log.i("OrionBase", "detectAppInfo cpuJson = " + cpuJsonObject.toString());
                            if(!Constants.ENABLE_DOMAIN_GLOBAL) {
                                ReportData data = new ReportData();
                                data.type = 6;
                                data.data = new JSONObject(cpuJsonObject.toString());
                                mPluginHandler.handleData(data);
                            }
                        }

                        JSONObject memoryJson = DumpsysMemCMD.getMemoryJsonObject(mContext);
                        if (memoryJson != null) {
                            Log.i("OrionBase", "detectAppInfo memoryJson = " + memoryJson.toString());
                            if(!Constants.ENABLE_DOMAIN_GLOBAL) {
                                ReportData data = new ReportData();
                                data.type = 7;
                                data.data = new JSONObject(memoryJson.toString());
                                mPluginHandler.handleData(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both success and any caught exception, so one failed sample never
                // stops the loop.
                detectAppInfo(SharePluginInfo.DEFAULT_REPORT_THRESHOLD);
            }
        }, time);
    }

    /**
     * Samples CPU temperature and then CPU frequency in one run, each going to its monitor
     * callback and to the plugin handler, and reschedules itself the same way as detectAppInfo.
     */
    private void detectCPUInfo(long time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = CPUTemperatureInfo.getTemperature();
                    Log.i("OrionBase", "detectTemperature json = " + json);

                    // A null temperature result, a missing plugin handler or the global flag skips
                    // both the callback and the report for temperature, but the frequency step
                    // below still runs.
                    if (mPluginHandler != null && json != null) {
                        if(!Constants.ENABLE_DOMAIN_GLOBAL) {
                            // The callback gets the JSON as a string before the report is handed
                            // on; if it throws, the catch below also skips the frequency step for
                            // this run.
                            if (mTempMonitorCallback != null) {
                                mTempMonitorCallback.tempMonitor(json.toString());
                            }

                            ReportData data = new ReportData();
                            data.type = 8;
                            data.data = new JSONObject(json.toString());

                            mPluginHandler.handleData(data);
                        }
                    }

                    // Reached only if the temperature step threw nothing, since both steps share
                    // one try block.
                    JSONObject jsonFre = CpuFrequency.getCpuFrequency();
                    Log.i("OrionBase", "detectCpuFrequency json = " + jsonFre);

                    if (mPluginHandler != null && jsonFre != null) {
                        if(!Constants.ENABLE_DOMAIN_GLOBAL) {
                            if (mCpuFreMonitorCallback != null) {
                                mCpuFreMonitorCallback.cpuFreMonitor(jsonFre.toString());
                            }

                            ReportData data = new ReportData();
                            data.type = 10;
                            data.data = new JSONObject(jsonFre.toString());

                            mPluginHandler.handleData(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the same DEFAULT_REPORT_THRESHOLD delay as detectAppInfo, while
                // detectStorage has its own STORAGE_REPORT_THRESHOLD.
                detectCPUInfo(SharePluginInfo.DEFAULT_REPORT_THRESHOLD);
            }
        }, time);
    }

    /**
     * Reads total and free space of the external storage directory through StatFs, in the units
     * the DeviceUtil helpers return, and reschedules itself with STORAGE_REPORT_THRESHOLD.
     */
    private void detectStorage(long time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the other tasks, the StatFs query runs and is logged even with no
                    // plugin handler set; only the report depends on it.
                    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    int available = DeviceUtil.getAvailableSize(statFs);
                    int total = DeviceUtil.getTotalSize(statFs);

                    JSONObject json = new JSONObject();
                    json.put("ctime", System.currentTimeMillis());
                    json.put("available", available);
                    json.put("total", total);
                    Log.i(TAG, " sdcard storage = " + json.toString());

                    // One combined check here covers what the other tasks test in two nested ifs.
                    if (mPluginHandler != null
                            && !Constants.ENABLE_DOMAIN_GLOBAL) {
                        ReportData data = new ReportData();
                        data.type = 9;
                        data.data = new JSONObject(json.toString());
                        mPluginHandler.handleData(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // As in the other tasks, rescheduling sits outside the try so a failing StatFs
                // call still leads to the next run.
                detectStorage(SharePluginInfo.STORAGE_REPORT_THRESHOLD);
            }
        }, time);
    }

    /**
     * Plain field assignment; the tasks read this field when they run, so a null here pauses
     * reporting without stopping the loops.
     */
    public void setPluginHandler(PluginHandler pluginHandler) {
        mPluginHandler = pluginHandler;
    }

    public void setCpuFreMonitorListener(ICpuFreMonitorCallback callback) {
        mCpuFreMonitorCallback = callback;
    }

    public void setTempMonitorCallback(ITempMonitorCallback callback) {
        mTempMonitorCallback = callback;
    }

    /**
     * Builds the same cpu_info and total JSON shape as DumpsysCpuCMD, but from one run of top
     * limited to 20 processes, with integer percentages.
     */
    static class TopCMD {
        /**
         * [Tasks: 339 total,   4 running, 332 sleeping,   0 stopped,   3 zombie]
         * Cpu(s):   0%us,   2%sy,   1%ni,  97%id,   0%wa,   0%hi,   0%si,   0%st
         * Mem:   2022240k total,  1805512k used,   216728k free,    77984k buffers
         * Swap:        0k total,        0k used,        0k free,   916380k cached
         * PID USER     PR  NI  VIRT  RES  SHR S %CPU %MEM    TIME+  COMMAND
         * 2481 shell     16   0  212m  59m  11m S   6  3.0   5:59.28 com.qualefen.orionstar
         */
        private static JSONObject getCpuJsonObject() {
            try {
                // 使用top命令，只截取top中需要的部分进行解析
                //采集前20个
                String command = "top -m 20 -n 1";
                // The false argument is passed to execCommand, and only successMsg is read; any
                // error output is ignored.
                ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
                if (result != null && result.successMsg != null) {
                    String[] resultArr = result.successMsg.split("\n");
                    // More than five lines are needed because the first line feeds the total and
                    // process rows are read from index 4 on.
                    if (resultArr != null && resultArr.length > 5) {
                        JSONObject cpuJson = new JSONObject();
                        JSONArray array = new JSONArray();

                        // Here the total is the sum of the first two numbers found in the first
                        // output line, not a figure read from the process rows.
                        int total_rate = getTotalCpu(resultArr[0]);
                        // Rows are assumed sorted by CPU use, so the first row with rate 0 ends
                        // the list; a row with no " n% " match gives an empty string, whose
                        // parseInt throws and makes the whole call return null.
                        for (int i = 4; i < resultArr.length; i++) {
                            String item = resultArr[i];
                            int cpuRate = Integer.parseInt(getRate(item));

                            if (cpuRate == 0) {
                                //没有了, 不再取了.
                                break;
                            }

                            JSONObject obj = new JSONObject();
                            obj.put("pid_cpu", getPidName(item));
                            // getRate is called again on the same row, so the ratio is stored as
                            // the digit string, such as "6", not as the parsed int.
                            obj.put("ratio", getRate(item));
                            array.put(obj);
                        }

                        cpuJson.put("ctime", String.valueOf(System.currentTimeMillis()));
                        cpuJson.put("cpu_info", array);
                        cpuJson.put("total", String.valueOf(total_rate));
                        return cpuJson;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns 0 when the line has fewer than one number or parsing fails; with one number
         * only, that number is the total.
         */
        private static int getTotalCpu(String firstRow) {
            int total = 0;
            try {
                // Each find consumes one digit run and the non-digits around it, so "User 5%,
                // System 3%, IOW 0%" gives user 5 and sys 3, total 8.
                Pattern pattern = Pattern.compile("\\D*(\\d+)\\D*");
                Matcher matcher = pattern.matcher(firstRow);
                int user = 0;
                int sys = 0;
                if (matcher.find())
                    user = Integer.parseInt(matcher.group(1));
                if (matcher.find())
                    sys = Integer.parseInt(matcher.group(1));
                total = user + sys;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }

        /**
         * Finds the first whole number written as " n% " with a space on both sides; for "2481
         * shell 16 0 212m 59m 11m S 6% ..." it returns "6", and "" when nothing matches.
         */
        private static String getRate(String str) {
            String rate = "";
            try {
                Pattern pattern = Pattern.compile(" (\\d+)% ");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    rate = matcher.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rate;
        }

        /**
         * Takes the last space-separated token of the row, such as com.qualefen.orionstar at the
         * end of a top row; a row ending in a space yields "".
         */
        private static String getPidName(String str) {
            String name = "";
            try {
                Pattern pattern = Pattern.compile(" (\\S+)$");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    name = matcher.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }
    }

    /**
     * "cpu_info":
     * [{"pid_cpu":"system_server","ratio":"14.7"},
     * {"pid_cpu":"mediaserver","ratio":"1.5"},
     * {"pid_cpu":"cmsthread","ratio":"1.5"},
     * {"pid_cpu":"resampler1","ratio":"0.7"}]
     */
    public static class DumpsysCpuCMD {
        /**
         * Parses dumpsys cpuinfo into per-process rows from index 2 on plus the total from the
         * last line; it returns null when the command gives no output, gives four or fewer lines,
         * or any step throws.
         */
        public static JSONObject getCpuJsonObject() {
            try {
                // 使用dumpsys cpuinfo命令，只截取需要的部分进行解析
                String command = "dumpsys cpuinfo";
                ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
                if (result != null && result.successMsg != null) {
                    String[] resultArr = result.successMsg.split("\n");
                    // More than three lines are required since rows start at index 2 and the last
                    // line is read separately for the total.
                    if (resultArr != null && resultArr.length > 3) {
                        JSONObject cpuJson = new JSONObject();
                        JSONArray array = new JSONArray();

                        // Stops at the first row whose rate is 0, which includes rows with no " x%
                        // " match, because getRate then returns 0 rather than throwing.
                        for (int i = 2; i < resultArr.length; i++) {
                            String item = resultArr[i];
                            float cpuRate = getRate(item);

                            if (cpuRate == 0) {
                                //没有了, 不再取了.
                                break;
                            }

                            JSONObject obj = new JSONObject();
                            obj.put("pid_cpu", getPidName(item));
                            // Float concatenation gives strings such as "14.7", or "1.0" for a
                            // whole number.
                            obj.put("ratio", cpuRate + "");
                            array.put(obj);
                        }

                        cpuJson.put("ctime", String.valueOf(System.currentTimeMillis()));
                        cpuJson.put("cpu_info", array);

                        //最后一行为有用信息
                        float total = getTotal(resultArr[resultArr.length - 1]);
                        // The total comes from the last output line; if it has no "x% TOTAL" text,
                        // getTotal returns 0 and "0.0" is stored.
                        cpuJson.put("total", total + "");
                        return cpuJson;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the first space-separated token of the sysfs file as the usage value and wraps it
         * in a one-item "gpu" array with a timestamp.
         */
        public static JSONObject getGpuJsonObject() {
            try {
                String command = "cat /sys/kernel/gpu/gpu_busy";
                ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
                if (result != null && result.successMsg != null) {
                    //取<busy>
                    String str = result.successMsg;
                    JSONObject cpuJson = new JSONObject();
                    JSONArray array = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("name", "gpu");
                    // If the output has no space, indexOf returns -1 and substring throws, so the
                    // method returns null; for "35 100" the usage is "35".
                    obj.put("usage", result.successMsg.substring(0, str.indexOf(" ")));//busy需要从返回result中拿
                    array.put(obj);
                    cpuJson.put("ctime", String.valueOf(System.currentTimeMillis()));
                    cpuJson.put("gpu", array);
                    return cpuJson;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns 0 when no match is found or the text does not parse, which the caller treats as
         * the end of the list.
         */
        public static float getRate(String str) {
            float rate = 0;
            try {
                // Both parts are optional, so " 14.7% " gives 14.7 and " 5% " gives 5; a bare " %
                // " matches an empty group, whose parse fails and also leaves 0.
                Pattern pattern = Pattern.compile(" (\\d*\\.*\\d*)% ");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    rate = Float.parseFloat(matcher.group(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rate;
        }

        public static String getPidName(String str) {
            String name = "";
            try {
                // For "14.7% 1234/system_server: 10% user" the group is system_server, the token
                // between the pid slash and the colon-space.
                Pattern pattern = Pattern.compile("\\d+[\\/](\\S+): ");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    name = matcher.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }

        /**
         * For "25% TOTAL: 10% user + 15% kernel" this returns 25.0; with no match, or a match that
         * does not parse, it returns 0.
         */
        public static float getTotal(String str) {
            float total = 0;
            try {
                Pattern pattern = Pattern.compile("(\\d*\\.*\\d*)% TOTAL");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    total = Float.parseFloat(matcher.group(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }
    }

    static class DumpsysMemCMD {
        /**
         * Lists processes from dumpsys meminfo rows with their total PSS from DeviceUtil, keeping
         * whitelisted names and the first TOP_MEMORY_COUNT rows, while the total adds every row
         * with a readable pid.
         */
        private static JSONObject getMemoryJsonObject(Context context) {
            try {
                // 使用dumpsys meminfo命令，只截取中需要的部分进行解析
                String command = "dumpsys meminfo";
                ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);
                if (result != null && result.successMsg != null) {
                    String[] resultArr = result.successMsg.split("\n");
                    // Rows are read from index 4 on, so more than five lines are needed before any
                    // parsing starts.
                    if (resultArr != null && resultArr.length > 5) {
                        JSONObject memoryJson = new JSONObject();
                        JSONArray array = new JSONArray();

                        // A process on this list is recorded wherever its row appears, even past
                        // the top count.
                        List<String> appList = SharePluginInfo.PROCESS_WHITE_LIST;

                        long totalMem = 0;
                        //前10个
                        int count = 0;

                        for (int i = 4; i < resultArr.length; i++) {
                            // count rises for every row before any check, so rows skipped for a
                            // bad pid still use up positions in the top count.
                            count++;
                            //不在白名单且在前10个之外的不记录，但是计入大小
                            boolean isGoToRecord = true;

                            String element = resultArr[i];
                            String pidName = getTopMemPidName(element);

                            // The first empty line ends the process section and the loop; the name
                            // lookup above it has already run but its result is unused there.
                            if (TextUtils.isEmpty(element)) {
                                //空行, 结束
                                break;
                            }

                            int pid = 0;
                            try {
                                // A row without "pid n" makes parseInt throw on an empty string,
                                // and continue skips the row, so it adds nothing to the total.
                                pid = Integer.parseInt(getTopMemPid(element));
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            // With TOP_MEMORY_COUNT of 10, for example, a non-whitelisted process
                            // on the eleventh counted row is left out of the array.
                            if (!appList.contains(pidName)) {   //排除不在白名单内的app
                                if (count > SharePluginInfo.TOP_MEMORY_COUNT) {    //仅统计前10个，忽略之外的
                                    isGoToRecord = false;
                                }
                            }
                            // Sizes come from getTotalPss of DeviceUtil.getAppMemory for the pid,
                            // not from the numbers printed in the dumpsys row.
                            int appsize = DeviceUtil.getAppMemory(context, pid).getTotalPss();

                            if (isGoToRecord && appsize > 0) {
                                JSONObject obj = new JSONObject();
                                obj.put("pid_memory", pidName);
                                obj.put("app_size", String.valueOf(appsize));
                                array.put(obj);
                            }
                            // Added even for rows left out of the array, so total can be larger
                            // than the sum of the listed app_size values.
                            totalMem = totalMem + appsize;
                        }

                        memoryJson.put("ctime", String.valueOf(System.currentTimeMillis()));
                        memoryJson.put("memory_info", array);
                        memoryJson.put("total", String.valueOf(totalMem));
                        Log.e("MemDump", "totalMem = " + (totalMem));
                        return memoryJson;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Takes the digits and commas just before the first K and strips the commas, so
         * "1,234,567K" gives 1234567; an empty group fails to parse and gives 0.
         */
        private static long getTotal(String str) {
            long total = 0;
            try {
                Pattern pattern = Pattern.compile("([\\d,]*)K");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    total = Long.parseLong(matcher.group(1).replace(",", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }

        /**
         * For "123,456K: com.example.app (pid 1234 / activities)" this returns "1234", and "" when
         * the row has no "pid n".
         */
        private static String getTopMemPid(String str) {
            String pid = "";
            try {
                Pattern pattern = Pattern.compile("pid (\\d+)");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    pid = matcher.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pid;
        }

        /**
         * Takes the token between ": " and " (", so the same row gives com.example.app; a name
         * containing spaces does not match and gives "".
         */
        private static String getTopMemPidName(String str) {
            String name = "";
            try {
                Pattern pattern = Pattern.compile(": (\\S+) [(]");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find())
                    name = matcher.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }
    }
}
