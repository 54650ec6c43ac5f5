/*
 * Exercises event reporting end to end. Each test starts a local ReportServer, routes the JVM's
 * HTTP proxy to it, resets the analytics singletons by reflection and sets the unit-test flag
 * before any init. Events logged through QualeFenAnalytics report back through the listener, which
 * appends one string per outcome to results. await pumps the main looper until the expected count
 * arrives. The tests then check what the server got on the collector path and what is left in the
 * cache folder. tearDown quits the thread that init created, stops the server and clears the proxy
 * and flag so the next test starts clean.
 */
package com.qualefen.base;

import static com.qualefen.base.ReportServerRequests.proxyTo;
import static com.qualefen.base.ReportServerRequests.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.qualefen.base.analytics.interfaces.OnReportResultListener;
import com.qualefen.base.analytics.model.AnalyticsDataManager;
import com.qualefen.base.config.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import reports.ReportServer;
import reports.ReportServer.Request;

/**
 * Analytics events through QualeFenAnalytics, in the SDK's test environment (plain-http URLs)
 * with the JVM's HTTP proxy pointed at the report-server stand-in, which is also the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class QualeFenAnalyticsTest {
    /**
     * Passed to logEvent and expected back as table_name in the sent event.
     */
    private static final String TABLE = "gb_robot_event";
    private ReportServer server;
    private Application app;
    /**
     * Holds outcomes in arrival order, so index 0 is the first report and index 1 is the timer's
     * resend.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final OnReportResultListener listener = new OnReportResultListener() {
        @Override
        public void onReportSuccess(String requestData, JSONObject result) {
            results.add("success");
        }

        @Override
        public void onReportException(String requestData, String errorMessage) {
            results.add("exception");
        }

        @Override
        public void onReportFail(String requestData, JSONObject result) {
            // Gives, for example, "fail 500" when the collector answers 500; optInt yields 0 if
            // the result has no code.
            results.add("fail " + result.optInt("code"));
        }
    };

    @Before
    public void setUp() throws Exception {
        // the process-wide singletons as a fresh process has them
        ReflectionHelpers.setField(QualeFenAnalytics.getInstance(), "analyticsController", null);
        // Nulling the cache field as well means no cache object from an earlier test is reused.
        ReflectionHelpers.setField(AnalyticsDataManager.getInstance(), "mAnalyticsFileCache", null);
        // Port 0 lets the system pick a free port, which getPort then hands to proxyTo.
        server = new ReportServer(0);
        server.start();
        proxyTo(server.getPort());
        // The flag is static, so tearDown has to reset it.
        Constants.BUILD_TYPE_UNIT_TEST = true;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The controller is null when the test never called init, as in eventBeforeInitIsRefused,
        // and then there is no thread to quit.
        Object controller = ReflectionHelpers.getField(QualeFenAnalytics.getInstance(), "analyticsController");
        if (controller != null) {
            // the timer thread of this test's init
            Object manager = ReflectionHelpers.getField(controller, "mAnalyticsReportManager");
            // Quitting ends the thread's looper; without it every test would leave a live thread
            // behind.
            ReflectionHelpers.<HandlerThread>getField(manager, "mHandlerThread").quit();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Constants.BUILD_TYPE_UNIT_TEST = false;
    }

    @Test
    public void forcedEventGoesToTheCollectorWithThePublicFields() throws Exception {
        // The 60_000 interval is passed by the 61 s that the later tests idle for. The callback
        // adds app_channel to the public fields checked on the batch.
        QualeFenAnalytics.init(app, 60_000, publicData -> publicData.put("app_channel", "robot"));
        QualeFenAnalytics.getInstance().setOnReportResultListener(listener);
        // The key=value pairs joined by & arrive as separate fields, with id as the string "7".
        QualeFenAnalytics.getInstance().logEvent(TABLE, "action=start&id=7", true);
        await("the result", () -> results.size() == 1);
        assertEquals("success", results.get(0));

        // The body is a JSON array whose first element is the batch; its business_field array
        // holds the events.
        JSONObject batch = new JSONArray(requests(server, ReportServer.COLLECTOR_PATH).get(0).body).getJSONObject(0);
        assertEquals("robot", batch.getString("app_channel"));
        assertTrue(batch.toString(), batch.has("send_time") && batch.has("brand") && batch.has("network"));
        JSONObject event = batch.getJSONArray("business_field").getJSONObject(0);
        assertEquals(TABLE, event.getString("table_name"));
        assertEquals("start", event.getString("action"));
        assertEquals("7", event.getString("id"));
        // A successful send leaves nothing in the cache.
        assertEquals(0, cacheFiles().length);
    }

    @Test
    public void rejectedEventStaysCachedAndTheTimerSendsIt() throws Exception {
        // With the collector answering 500, the first report ends in onReportFail and the event is
        // kept in the cache.
        server.setCollectorCode(500);
        QualeFenAnalytics.init(app, 60_000, null);
        QualeFenAnalytics.getInstance().setOnReportResultListener(listener);
        QualeFenAnalytics.getInstance().logKTVEvent("open_door", true);
        await("the cached event", () -> results.size() == 1 && cacheFiles().length == 1);
        assertEquals("fail 500", results.get(0));

        server.setCollectorCode(200);
        // Advances the main looper's clock past the 60_000 interval, so the timer runs its resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await("the timer's result", () -> results.size() == 2);
        assertEquals("success", results.get(1));
        // Two requests: the rejected first attempt and the timer's resend.
        assertEquals(2, requests(server, ReportServer.COLLECTOR_PATH).size());
        JSONObject event = events(requests(server, ReportServer.COLLECTOR_PATH).get(1)).getJSONObject(0);
        assertEquals(AnalyticsConfig.KTV_TABLE_NAME, event.getString("table_name"));
        assertEquals("open_door", event.getString("logevent"));
        assertEquals("com.lenovo.orionrobot", event.getString("app_package"));
        assertEquals(0, cacheFiles().length);
    }

    @Test
    public void eventIsCachedEncryptedWhileTheCollectorIsDownAndSentLater() throws Exception {
        // The socket is closed at the end of the block, so nothing listens on that port. The
        // report then ends in onReportException.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        QualeFenAnalytics.init(app, 60_000, null);
        QualeFenAnalytics.getInstance().setOnReportResultListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString("action", "dock");
        bundle.putInt("battery", 80);
        QualeFenAnalytics.getInstance().logEvent(TABLE, bundle, true);
        await("the cached event", () -> results.size() == 1 && cacheFiles().length == 1);
        assertEquals("exception", results.get(0));
        // ISO_8859_1 maps every byte to one char, so any file content decodes and can be searched.
        String stored = new String(Files.readAllBytes(cacheFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
        // The cached file does not contain the logged value as plain text.
        assertFalse(stored, stored.contains("dock"));

        proxyTo(server.getPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await("the timer's result", () -> results.size() == 2);
        assertEquals("success", results.get(1));
        // Index 0 holds the resend, because the first attempt never reached this server.
        JSONObject event = events(requests(server, ReportServer.COLLECTOR_PATH).get(0)).getJSONObject(0);
        assertEquals("dock", event.getString("action"));
        // The Bundle's int arrives as a JSON number.
        assertEquals(80, event.getInt("battery"));
        assertEquals(0, cacheFiles().length);
        // the timer's read of the cache folder leaves no handle open on it
        assertEquals(0, openHandlesOn(new File(app.getCacheDir(), "analytics_")));
    }

    @Test
    public void eventBeforeInitIsRefused() throws Exception {
        QualeFenAnalytics.getInstance().setOnReportResultListener(listener);
        QualeFenAnalytics.getInstance().logEvent(TABLE, "action=start", true);
        // Runs anything posted to the main looper before checking that no result came.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(AnalyticsConfig.TAG).stream()
                .anyMatch(log -> log.msg.contains("analyticsController is null")));
        // Without init, nothing is sent, cached or reported; the log line is the only trace.
        assertEquals(0, server.getRequests().size());
        assertEquals(0, cacheFiles().length);
        assertEquals(0, results.size());
    }

    private static JSONArray events(Request batch) throws Exception {
        return new JSONArray(batch.body).getJSONObject(0).getJSONArray("business_field");
    }

    /** The analytics cache files (KSupportEnv's folder under the cache dir). */
    private File[] cacheFiles() {
        File[] files = new File(app.getCacheDir(), "analytics_").listFiles();
        // listFiles returns null when the folder does not exist, so callers get length 0 before
        // anything is cached.
        return files == null ? new File[0] : files;
    }

    /** This process's open descriptors on dir (Linux's /proc/self/fd). */
    private static long openHandlesOn(File dir) throws IOException {
        // toRealPath resolves symlinks so the path can equal the link targets under /proc/self/fd;
        // it throws if the folder is missing.
        Path target = dir.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return target.equals(Files.readSymbolicLink(fd));
                } catch (IOException closedMeanwhile) {
                    return false;
                }
            }).count();
        }
    }

    /** Runs the main looper, where the results are delivered, until done or 30 s have passed. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean()) {
            // Fails the test once 30 s have passed without the condition holding.
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the SDK's background threads time to progress between checks.
            Thread.sleep(10);
        }
    }
}
