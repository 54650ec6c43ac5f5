/*
 * Tests the public OrionBase calls of the monitoring SDK end to end: start and startProcess, crash
 * and API logging, CPU and memory warnings, device sampling, DropBox parsing, monitor listeners
 * and main-looper block detection. setUp clears the SDK's static singletons by reflection so each
 * test builds a new core. It also starts a ReportServer on a free port and routes HTTP through it.
 * tearDown undoes the proxy and the static metadata. Uploads run off the test thread, so tests
 * call idleUploads before counting requests at a path, and they advance the Robolectric clock of
 * the SDK's own loopers to make timed sampling happen inside one test.
 */
package com.qualefen.base;

import static com.qualefen.base.ReportServerRequests.filesOf;
import static com.qualefen.base.ReportServerRequests.idleUploads;
import static com.qualefen.base.ReportServerRequests.onlyFile;
import static com.qualefen.base.ReportServerRequests.proxyTo;
import static com.qualefen.base.ReportServerRequests.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.base.config.Constants;
import com.qualefen.base.contentprovider.ErrorInfoResolver;
import com.qualefen.base.cpumemory.CPUMemoryCanaryPlugin;
import com.qualefen.base.cpumemory.core.CPUMemoryReportCanaryCore;
import com.qualefen.base.dropbox.BugReceiver;
import com.qualefen.base.dropbox.DropBoxPlugin;
import com.qualefen.base.listener.ICpuFreMonitorListener;
import com.qualefen.base.listener.ICpuWarnListener;
import com.qualefen.base.listener.IMemoryWarnListener;
import com.qualefen.base.listener.ITempMonitorListener;
import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.trace.TracePlugin;
import com.qualefen.base.upload.UploadManager;
import com.qualefen.base.util.LocalUtils;
import com.qualefen.base.util.OrionBaseHandlerThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import errorinfo.ErrorInfoProvider;
import reports.ReportServer;
import reports.ReportServer.Part;
import reports.ReportServer.Request;

/**
 * OrionBase, the monitoring SDK's face: its two starts and their plugins, in the SDK's test
 * environment (setDomainEnv(false, "", true): plain-http URLs) with the JVM's HTTP proxy pointed
 * at the report-server stand-in. The device's dumpsys and sysfs files are the stand-in in
 * stubs/device (the pom puts its bin first on PATH).
 */
@RunWith(RobolectricTestRunner.class)
public class OrionBaseTest {
    /**
     * In these tests, crash, native crash, API log and performance uploads all arrive at this
     * path, while ANR uploads use their own path.
     */
    private static final String CRASH_PATH = "/ob/file/crash/upload";
    private ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // These statics keep SDK state between tests in the same JVM, and nulling them makes the
        // next start build new objects. Only the handler of the report core is cleared, not the
        // instance, which lets reportLooper wait for a handler created by this test's start.
        ReflectionHelpers.setStaticField(OrionBaseCore.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UploadManager.class, "singleton", null);
        ReflectionHelpers.setField(CPUMemoryReportCanaryCore.getInstance(), "mHandler", null);
        // Clearing mConfig keeps thresholds, listeners and rates set by an earlier test from
        // carrying over.
        OrionBaseInternal.mConfig = null;
        // Port 0 makes ReportServer take a free port, which is read back through getPort for the
        // proxy.
        server = new ReportServer(0);
        server.start();
        // proxyTo points the JVM's HTTP proxy at this port, so plain-http uploads reach the server
        // whatever host their URL names.
        proxyTo(server.getPort());
        app = RuntimeEnvironment.getApplication();
        OrionBase.setDomainEnv(false, "", true);
    }

    @After
    public void tearDown() {
        server.stop();
        // The proxy properties are cleared so later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Constants.BUILD_TYPE_UNIT_TEST = false;
        // The static metadata is set back to null so values from one test do not show through
        // another test's getters.
        ApplicationWrapper.setApplicationContext(null);
        OrionBase.setAppVersion(null);
        OrionBase.setAppName(null);
        OrionBase.setAppPackageName(null);
    }

    @Test
    public void startStartsItsPluginsOnceKeepsTheMetadataAndWatchesThePlatform() throws Exception {
        OrionBase.start(app, "client-1");
        assertTrue(OrionBase.isInitialized());
        Plugin trace = OrionBaseInternal.getPluginByClass(TracePlugin.class);
        Plugin cpuMemory = OrionBaseInternal.getPluginByClass(CPUMemoryCanaryPlugin.class);
        assertTrue(trace.isPluginStarted());
        assertTrue(cpuMemory.isPluginStarted());
        // After start, ApplicationWrapper hands back the very Application passed in.
        assertSame(app, ApplicationWrapper.getApplicationContext());

        // a second start, of either kind, keeps the first core
        OrionBase.start(app, "client-2");
        // startProcess after start must not add DropBoxPlugin. This test checks DropBoxPlugin is
        // absent, while dropBoxCrashesAndAnrAreParsedAndUploaded relies on startProcess alone for
        // DropBox handling.
        OrionBase.startProcess(app);
        assertSame(trace, OrionBaseInternal.getPluginByClass(TracePlugin.class));
        assertNull(OrionBaseInternal.getPluginByClass(DropBoxPlugin.class));

        OrionBase.setAppVersion("3.2.0");
        OrionBase.setAppName("Guide");
        OrionBase.setAppPackageName("com.qualefen.guide");
        OrionBase.setJsRole("skill");
        OrionBase.setJsScene("lobby");
        OrionBase.setOptJson("{\"floor\":2}");
        assertEquals("3.2.0", OrionBase.getAppVersion(app));
        assertEquals("Guide", OrionBase.getAppName(app));
        assertEquals("com.qualefen.guide", OrionBase.getAppPackageName(app));
        assertEquals("skill", OrionBase.getJsRole());
        assertEquals("lobby", OrionBase.getJsScene());
        assertEquals("{\"floor\":2}", OrionBase.getOptJson());

        // The change to the global setting reaches LocalUtils.sRobotPlatform once the main looper
        // has run.
        Settings.Global.putString(app.getContentResolver(), "robot_setting_platform_name", "meissa2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("meissa2", ReflectionHelpers.getStaticField(LocalUtils.class, "sRobotPlatform"));
    }

    @Test
    public void crashNativeCrashSendAllAndApiLogReachTheReportServer() throws Exception {
        OrionBase.start(app, null);
        // Uploads caused by start itself are drained first, so they are not mixed up with the
        // crash below.
        idleUploads();
        // the server is down: the crash stays until sendAllReport
        try (ServerSocket closed = new ServerSocket(0)) {
            // The port was just opened and then released, so nothing listens there and every
            // proxied upload fails.
            proxyTo(closed.getLocalPort());
        }
        OrionBase.logCrash(new IllegalStateException("boom"), crashBundle());
        idleUploads();
        assertEquals(0, requests(server, CRASH_PATH).size());
        proxyTo(server.getPort());
        // With the proxy back on the server, sendAllReport sends the held crash, so it becomes the
        // first of the three uploads counted below.
        OrionBase.sendAllReport();
        idleUploads();
        Bundle nativeCrash = new Bundle();
        nativeCrash.putInt("key_collapse", 2);
        nativeCrash.putString("backtrace", "#00 pc 000000000001e2a0  /system/lib64/libc.so (abort+160)\n");
        // The native crash's backtrace text is checked later only for the abort+160 frame.
        OrionBase.logNativeCrash(nativeCrash);
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playText", "{\"text\":\"hello\"}");
        idleUploads();

        List<Request> uploads = requests(server, CRASH_PATH);
        // There are three uploads, in order: the held Java crash, the native crash and the API
        // log. Each has exactly one file part.
        assertEquals(3, uploads.size());
        Part crash = onlyFile(uploads.get(0));
        assertTrue(crash.fileName, crash.fileName.endsWith(".crash"));
        assertEquals("boom", new JSONObject(crash.body).getJSONObject("exception").getString("message"));
        assertTrue(onlyFile(uploads.get(1)).body.contains("abort+160"));
        // The API log body holds an apis array, and its first entry carries the action passed to
        // logApi.
        JSONObject api = new JSONObject(onlyFile(uploads.get(2)).body).getJSONArray("apis").getJSONObject(0);
        assertEquals("playText", api.getString("actionId"));
    }

    @Test
    public void cpuAndMemoryWarningsReachTheirListenersOncePerBandUntilReset() throws Exception {
        // a running process: this JVM, so its CPU time and memory are real
        int pid = (int) ProcessHandle.current().pid();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager lists this JVM's pid under the watched process name, so the
        // SDK samples this very process.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.qualefen.moduleapp", pid, null)));
        OrionBase.setProcessName("com.qualefen.moduleapp");
        // These are CPU threshold 1 and memory thresholds 1024 and Integer.MAX_VALUE. With one
        // sample per 1000 ms, each simulated second ends in a check against these bands.
        OrionBase.setCpuWarnThreshold(new int[]{1});
        OrionBase.setMemoryWarnThreshold(new int[]{1024, Integer.MAX_VALUE});
        OrionBase.setWarnSampleCount(1);
        OrionBase.setWarnSampleRate(1000);
        List<String> warnings = new CopyOnWriteArrayList<>();
        OrionBase.setCpuWarnListener(new ICpuWarnListener() {
            @Override
            public void cpuWarn(String packageName, int currentState, double currentCpuRate, int totalMemory) {
                // The listeners record only booleans and the band, never raw values, because real
                // CPU and memory figures differ from run to run.
                warnings.add("cpu " + packageName + " " + currentState + " " + (currentCpuRate >= 1) + " " + (totalMemory >= 1024));
            }
        });
        IMemoryWarnListener memoryListener = new IMemoryWarnListener() {
            @Override
            public void memoryWarn(String packageName, int currentState, int totalMemory, double currentCpuRate) {
                warnings.add("memory " + packageName + " " + currentState + " " + (totalMemory >= 1024));
            }
        };
        OrionBase.setMemoryWarnListener(memoryListener);
        // set before the start: queued until then
        OrionBase.start(app, null);
        // currentState is the band crossed. The CPU reports 1, and the memory reports 1024 because
        // usage lies above 1024 but below Integer.MAX_VALUE.
        List<String> expected = List.of("cpu com.qualefen.moduleapp 1 true true", "memory com.qualefen.moduleapp 1024 true");

        sampleForOneSecond();
        // The two listeners fire in no fixed order on the SDK's thread, so the list is compared
        // sorted. CopyOnWriteArrayList makes their adds safe to read here.
        assertEquals(expected, sorted(warnings));
        // a band warns once
        sampleForOneSecond();
        // The second second adds nothing, because each band has already warned once.
        assertEquals(2, warnings.size());
        OrionBase.resetCPUMemoryWarnCount();
        sampleForOneSecond();
        // After resetCPUMemoryWarnCount the same two bands warn again, giving four entries in all.
        assertEquals(4, warnings.size());
        assertEquals(expected, sorted(warnings.subList(2, 4)));
        // no sampling after the clean
        OrionBase.cleanCpuMemoryConfig();
        OrionBase.resetCPUMemoryWarnCount();
        sampleForOneSecond();
        // The count stays at 4 even after a reset, because cleanCpuMemoryConfig stopped the
        // sampling.
        assertEquals(4, warnings.size());
        // set again without thresholds: the config's defaults, 60 and 100 MB
        OrionBase.setProcessName("com.qualefen.moduleapp");
        OrionBase.setWarnSampleCount(1);
        OrionBase.setWarnSampleRate(1000);
        OrionBase.setMemoryWarnListener(memoryListener);
        sampleForOneSecond();
        // Only the memory listener was set again, so only a memory warning arrives. 102400 is 100
        // × 1024, the 100 MB default in the same units as the 1024 threshold above.
        assertEquals(List.of("memory com.qualefen.moduleapp 102400 true"), warnings.subList(4, warnings.size()));
    }

    /**
     * instrumentedPackages makes Robolectric load the SDK's classes through its instrumenting
     * class loader for this test only.
     */
    @Test
    @Config(instrumentedPackages = "com.qualefen.base")
    public void deviceSamplesOfEveryKindReachThePerformanceUpload() throws Exception {
        // The storage is given 16384 blocks in total and 8192 free and available. With
        // ShadowStatFs's 4096-byte blocks that is 64 MB and 32 MB, the values that type 9 must
        // report.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16384, 8192, 8192);
        OrionBase.startProcess(app);
        // the probes at 5, 7 and 9 minutes and on; at 32 minutes the held samples go out
        Looper reportLooper = reportLooper();
        // A single idleFor moves the sampling looper forward 32 simulated minutes and runs every
        // task due in that span, in time order.
        shadowOf(reportLooper).idleFor(Duration.ofMinutes(32));
        idleUploads();

        Map<Integer, JSONObject> samples = new HashMap<>();
        // Samples are keyed by type, so a later sample of the same type replaces an earlier one,
        // and the checks read the last one uploaded.
        for (Request upload : requests(server, CRASH_PATH)) {
            JSONArray performances = new JSONObject(onlyFile(upload).body).getJSONArray("performances");
            for (int i = 0; i < performances.length(); i++) {
                JSONObject sample = performances.getJSONObject(i);
                samples.put(sample.getInt("type"), new JSONObject(sample.getString("data")));
            }
        }
        // Types 6 to 11 are CPU, memory, temperature, storage, frequency and GPU, going by the
        // fields read from each.
        JSONObject cpu = samples.get(6);
        assertEquals("system_server", cpu.getJSONArray("cpu_info").getJSONObject(0).getString("pid_cpu"));
        assertEquals(5, cpu.getJSONArray("cpu_info").length());
        assertEquals("38.0", cpu.getString("total"));
        JSONObject memory = samples.get(7);
        assertEquals("system", memory.getJSONArray("memory_info").getJSONObject(0).getString("pid_memory"));
        // the PSS of each process in the device's table (stubs/device/dumpsys/meminfo.txt)
        assertEquals(5, memory.getJSONArray("memory_info").length());
        // The memory total is the sum of the five PSS values, 312480 + 245112 + 150004 + 98220 +
        // 60312 = 866128, compared as a string.
        assertEquals(String.valueOf(312480 + 245112 + 150004 + 98220 + 60312), memory.getString("total"));
        assertEquals("12", samples.get(11).getJSONArray("gpu").getJSONObject(0).getString("usage"));
        assertEquals(32, samples.get(9).getInt("available"));
        assertEquals(64, samples.get(9).getInt("total"));
        JSONArray temperatures = samples.get(8).getJSONArray("cpu_info");
        // The second temperature entry must be cpu0 at 45.
        assertEquals("cpu0 45", temperatures.getJSONObject(1).getString("name") + " " + temperatures.getJSONObject(1).getInt("temp"));
        JSONArray frequencies = samples.get(10).getJSONArray("cpu_info");
        assertEquals(4, frequencies.length());
        assertEquals(2150400, frequencies.getJSONObject(3).getLong("freq"));

        // the plugin's stop ends the sampling thread
        OrionBaseInternal.getPluginByClass(CPUMemoryCanaryPlugin.class).stop();
        // join waits up to 30 s of real time, and the thread must have ended by then.
        reportLooper.getThread().join(30_000);
        assertFalse(reportLooper.getThread().isAlive());
    }

    @Test
    public void dropBoxCrashesAndAnrAreParsedAndUploaded() throws Exception {
        // ErrorInfoProvider is registered under ErrorInfoResolver's authority, so queries the SDK
        // makes on that authority reach it.
        Robolectric.setupContentProvider(ErrorInfoProvider.class, ErrorInfoResolver.AUTHORITY);
        OrionBase.startProcess(app);
        android.os.DropBoxManager dropBox = (android.os.DropBoxManager) app.getSystemService(Context.DROPBOX_SERVICE);
        String[][] entries = {
                {"data_app_crash", "1700000001000", "Process: com.qualefen.guide\nPID: 4242\nFlags: 0x38c83e44\n\n"
                        + "java.lang.IllegalStateException: boom\n\tat com.qualefen.guide.Tour.next(Tour.java:42)\n"
                        + "\tat android.os.Handler.handleCallback(Handler.java:938)\n"},
                {"data_app_native_crash", "1700000002000", "Build fingerprint: 'qualefen/meissa:9/1.0:user/release-keys'\n"
                        + "ABI: 'arm64'\npid: 4243, tid: 4250, name: RenderThread  >>> com.qualefen.guide <<<\n"
                        + "signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0\n    x0  0000000000000000  x1  0000007fd2e0c1a8\n\n"
                        + "backtrace:\n    #00 pc 000000000001e2a0  /system/lib64/libc.so (abort+160)\n"},
                {"data_app_anr", "1700000003000", "Process: com.qualefen.guide\nSubject: Input dispatching timed out\n\n"
                        + "----- pid 4244 at 2023-11-14 22:13:23 -----\n\"main\" prio=5 tid=1 Sleeping\n----- end 4244 -----\n"},
        };
        for (String[] entry : entries) {
            shadowOf(dropBox).addData(entry[0], Long.parseLong(entry[1]), entry[2].getBytes(StandardCharsets.UTF_8));
            app.sendBroadcast(new Intent(BugReceiver.DROPBOX_ENTRY_ADDED).putExtra("logname", entry[0] + "@" + entry[1] + ".txt"));
        }
        // Idling the main looper delivers the three broadcasts, and idleUploads then waits for the
        // uploads they started.
        shadowOf(Looper.getMainLooper()).idle();
        idleUploads();

        List<Request> crashes = requests(server, CRASH_PATH);
        // Two uploads go to the crash path, Java first and then native, in the order the entries
        // were added. The ANR goes to its own path.
        assertEquals(2, crashes.size());
        JSONObject javaCrash = new JSONObject(onlyFile(crashes.get(0)).body);
        assertEquals("java.lang.IllegalStateException", javaCrash.getJSONObject("exception").getString("class_name"));
        assertEquals("boom", javaCrash.getJSONObject("exception").getString("message"));
        assertEquals("com.qualefen.guide", javaCrash.getString("key_package_name"));
        JSONObject nativeCrash = new JSONObject(onlyFile(crashes.get(1)).body);
        assertEquals("arm64", nativeCrash.getString("abi"));
        assertTrue(nativeCrash.getString("backtrace").contains("abort+160"));
        Request anr = requests(server, "/ob/file/anr/upload").get(0);
        // key_short_msg must equal the first line of the ANR's stack section.
        assertEquals("----- pid 4244 at 2023-11-14 22:13:23 -----", new JSONObject(filesOf(anr).get(0).body).getString("key_short_msg"));
    }

    @Test
    public void monitorListenersGetTheFrequencyAndTemperatureSamples() throws Exception {
        // The monitor service is registered before the SDK starts, so the bind made by
        // startCpuFreTempMonitor can be delivered.
        AppLauncher.registerMonitorService();
        OrionBase.start(app, null);
        List<JSONObject> frequencies = new CopyOnWriteArrayList<>();
        List<JSONObject> temperatures = new CopyOnWriteArrayList<>();
        // The latch counts two callbacks from either listener, and await returns false if they do
        // not arrive within 30 s.
        CountDownLatch sampled = new CountDownLatch(2);
        OrionBase.startCpuFreTempMonitor(app);
        OrionBase.setCpuFreMonitor(new ICpuFreMonitorListener() {
            @Override
            public void cpuFreMonitor(String info) {
                frequencies.add(json(info));
                sampled.countDown();
            }
        });
        OrionBase.setTempMonitor(new ITempMonitorListener() {
            @Override
            public void tempMonitor(String temp) {
                temperatures.add(json(temp));
                sampled.countDown();
            }
        });
        // the bind is delivered; the service samples on its own thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sampled.await(30, TimeUnit.SECONDS));

        assertEquals(1593600, frequencies.get(0).getJSONArray("cpu_info").getJSONObject(0).getLong("freq"));
        // Entry 5 of the temperature list must be the gpu sensor at 43.
        JSONObject gpu = temperatures.get(0).getJSONArray("cpu_info").getJSONObject(5);
        assertEquals("gpu 43", gpu.getString("name") + " " + gpu.getInt("temp"));
    }

    /**
     * INSTRUMENTATION_TEST mode runs the main looper on its own thread with real time, so slowWork
     * really blocks it for 2 s.
     */
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void aSlowMainLooperMessageIsUploadedAtOnceAsABlock() throws Exception {
        OrionBase.start(app, null);
        idleUploads();
        CountDownLatch done = new CountDownLatch(1);
        Handler main = new Handler(Looper.getMainLooper());
        // Both tasks are posted in order to the same looper, so done counts down only after
        // slowWork has returned.
        main.post(OrionBaseTest::slowWork);
        main.post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        idleUploads();

        JSONArray performances = new JSONObject(onlyFile(requests(server, CRASH_PATH).get(0)).body).getJSONArray("performances");
        // There must be exactly one upload holding one sample of type 5, the block, sent on its
        // own rather than held for a later batch.
        assertEquals(1, requests(server, CRASH_PATH).size());
        assertEquals(1, performances.length());
        assertEquals(5, performances.getJSONObject(0).getInt("type"));
        JSONObject block = new JSONObject(performances.getJSONObject(0).getString("data"));
        // cost must be at least 2000, the length of the sleep in milliseconds.
        assertTrue(block.toString(), block.getLong("cost") >= 2000);
        // the stack sampled at the threshold, from its top frame: the blocking code
        assertTrue(block.getString("stack"), block.getString("stack").contains("at com.qualefen.base.OrionBaseTest:slowWork"));
    }

    private static void slowWork() {
        try {
            // The 2000 ms sleep is the delay the SDK must report as a block.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A second of Robolectric's clock on the SDK's warning thread, while this JVM keeps a CPU busy. */
    private static void sampleForOneSecond() throws Exception {
        // The spinner keeps one core busy on another thread, so the process's CPU rate stays above
        // the threshold of 1 during the sample.
        AtomicBoolean busy = new AtomicBoolean(true);
        Thread spinner = new Thread(() -> {
            while (busy.get()) {
                Thread.onSpinWait();
            }
        });
        spinner.start();
        try {
            // One simulated second on the SDK's default handler thread. With sample rate 1000 and
            // count 1, this covers a single sample window.
            shadowOf(OrionBaseHandlerThread.getDefaultHandlerThread().getLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            busy.set(false);
            // busy is cleared and the spinner joined in finally, so no spinning thread outlives
            // the call even if idleFor throws.
            spinner.join();
        }
    }

    /** The device sampling's thread, once the CPU/memory plugin's start has scheduled its probes. */
    private static Looper reportLooper() throws Exception {
        // The loop waits until the core's handler exists and its last scheduled task is at least 9
        // minutes ahead. That means the 9-minute probe is queued, so the caller's idleFor covers
        // every probe.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        Handler handler;
        while ((handler = ReflectionHelpers.getField(CPUMemoryReportCanaryCore.getInstance(), "mHandler")) == null
                || shadowOf(handler.getLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 9 * 60 * 1000) {
            assertTrue("the report core did not start", System.nanoTime() < deadline);
            Thread.sleep(10);
        }
        return handler.getLooper();
    }

    /**
     * Parse errors become an AssertionError that carries the text, because the listener methods
     * cannot throw checked exceptions.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, leaving the listener list in arrival order so later subList checks still
        // work.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private static Bundle crashBundle() {
        // The crash bundle gives key_collapse 3, an empty key_source and key_source_type 1.
        Bundle bundle = new Bundle();
        bundle.putInt("key_collapse", 3);
        bundle.putString("key_source", "");
        bundle.putInt("key_source_type", 1);
        return bundle;
    }
}
