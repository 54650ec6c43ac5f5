/*
 * Drives UploadManager's static entry points and the performance handler under Robolectric, then
 * checks what the local ReportServer recorded and what is left in the SDK's session directory.
 * proxyTo sets the JVM's http proxy properties to a port, which tearDown clears, so every upload
 * in a test reaches this test's server. setUp resets the UploadManager singleton and starts a new
 * server, so one test's state does not reach the next. Each test calls idleUploads before reading
 * the server's requests or the session files. Failure cases aim the proxy at a closed port, check
 * the files stay on disk, then aim it back and submit with logCrash(null, null) to see the held
 * files sent and deleted.
 */
package com.qualefen.base;

import static com.qualefen.base.ReportServerRequests.filesOf;
import static com.qualefen.base.ReportServerRequests.idleUploads;
import static com.qualefen.base.ReportServerRequests.onlyFile;
import static com.qualefen.base.ReportServerRequests.proxyTo;
import static com.qualefen.base.ReportServerRequests.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.qualefen.base.config.Constants;
import com.qualefen.base.contentprovider.ErrorInfoResolver;
import com.qualefen.base.report.ReportData;
import com.qualefen.base.upload.UploadManager;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import errorinfo.ErrorInfoProvider;
import reports.ReportServer;
import reports.ReportServer.Part;
import reports.ReportServer.Request;

/**
 * The upload side of the monitoring SDK, through UploadManager as OrionBase calls it, in the test
 * environment (plain-http URLs, as OrionBase.setDomainEnv(..., true) selects) with the JVM's
 * HTTP proxy pointed at the report-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    /**
     * Crash, native, api and performance files are all found under this path; ANR tests read their
     * own upload path instead.
     */
    private static final String CRASH_PATH = "/ob/file/crash/upload";
    private ReportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton by reflection so that with() in every test starts from no
        // upload side at all.
        ReflectionHelpers.setStaticField(UploadManager.class, "singleton", null);
        // Port 0 lets the server take any free port; the real one is read back through getPort for
        // proxyTo.
        server = new ReportServer(0);
        server.start();
        proxyTo(server.getPort());
        // Set before with() in every test; the api test relies on it for immediate upload, and the
        // batching test switches it off midway.
        Constants.BUILD_TYPE_UNIT_TEST = true;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Undoes the static state a test leaves behind: the proxy properties, the build-type flag
        // and ApplicationWrapper's application context.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Constants.BUILD_TYPE_UNIT_TEST = false;
        ApplicationWrapper.setApplicationContext(null);
    }

    @Test
    public void withSendsTheAppVersionOnce() throws Exception {
        // Called twice on purpose: the second call must not send a second version request.
        UploadManager.with(app);
        UploadManager.with(app);
        idleUploads();
        assertEquals(1, server.getRequests().size());
        Request version = server.getRequests().get(0);
        assertEquals("POST /api/v1/apps/version", version.method + " " + version.path);
        // The body is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(version.body, version.body.contains("package_name=com.lenovo.orionrobot"));
    }

    @Test
    public void aCrashLoggedWhileWithStartsIsNotHandedToAHalfStartedSide() throws Exception {
        // starting opens once with() reaches getApplicationContext; logged keeps it there until
        // the crash has been logged.
        CountDownLatch starting = new CountDownLatch(1);
        CountDownLatch logged = new CountDownLatch(1);
        // with()'s init asks the context for its application once the upload side is made
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                starting.countDown();
                try {
                    // A bounded wait, so the starter thread cannot block forever if logged is
                    // never counted down.
                    logged.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.getApplicationContext();
            }
        };
        Thread starter = new Thread(() -> UploadManager.with(context));
        starter.start();
        // Fails instead of hanging if with() never reaches getApplicationContext.
        assertTrue(starting.await(30, TimeUnit.SECONDS));
        try {
            UploadManager.logCrash(new IllegalStateException("boom"), crashBundle());
        } finally {
            // In finally so the starter is released and joined even if logCrash throws;
            // idleUploads then runs after with() has finished.
            logged.countDown();
            starter.join(30_000);
        }
        idleUploads();
        // refused, as before with(): the upload side was not ready
        assertEquals(0, requests(server, CRASH_PATH).size());
    }

    @Test
    public void javaCrashIsWrittenUploadedAndDeleted() throws Exception {
        UploadManager.with(app);
        UploadManager.logCrash(new IllegalStateException("boom", new RuntimeException("cause")), crashBundle());
        idleUploads();
        Part file = onlyFile(requests(server, CRASH_PATH).get(0));
        assertTrue(file.fileName, file.fileName.matches("[0-9a-f]{12}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.crash"));
        // The uploaded file is the whole JSON report; the cause chain is kept as a nested cause
        // object inside exception.
        JSONObject report = new JSONObject(file.body);
        assertEquals("boom", report.getJSONObject("exception").getString("message"));
        assertEquals("cause", report.getJSONObject("exception").getJSONObject("cause").getString("message"));
        // Echoes the 1 that crashBundle puts under key_source_type.
        assertEquals(1, report.getInt("key_source_type"));
        // The local crash file is removed once its upload succeeds.
        assertEquals(0, sessionFiles().length);
    }

    @Test
    public void crashStaysWhileTheServerIsDownAndGoesOutOnTheNextSubmit() throws Exception {
        // Binding and then closing a socket leaves a port nothing listens on, so uploads through
        // the proxy fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        UploadManager.with(app);
        UploadManager.logCrash(new IllegalStateException("boom"), crashBundle());
        idleUploads();
        // The crash file survives the failed upload.
        assertEquals(1, sessionFiles().length);

        proxyTo(server.getPort());
        // OrionBase.sendAllReport's submit: no throwable
        UploadManager.logCrash(null, null);
        idleUploads();
        // One request in all: the held file goes out once and the session directory is then empty.
        assertEquals(1, requests(server, CRASH_PATH).size());
        assertTrue(onlyFile(requests(server, CRASH_PATH).get(0)).fileName.endsWith(".crash"));
        assertEquals(0, sessionFiles().length);
    }

    @Test
    public void autoCollectOffSendsNoCrash() throws Exception {
        // With this Global setting at "0", the crash is still written to disk, but neither the
        // crash call nor the later submit uploads it.
        Settings.Global.putString(app.getContentResolver(), "auto_collect_crash_log", "0");
        UploadManager.with(app);
        UploadManager.logCrash(new IllegalStateException("boom"), crashBundle());
        UploadManager.logCrash(null, null);
        idleUploads();
        assertEquals(0, requests(server, CRASH_PATH).size());
        assertEquals(1, sessionFiles().length);
    }

    @Test
    public void nativeCrashIsUploaded() throws Exception {
        UploadManager.with(app);
        Bundle bundle = new Bundle();
        bundle.putInt("key_collapse", 2);
        bundle.putString("abi", "arm64");
        bundle.putString("backtrace", "#00 pc 000000000001e2a0  /system/lib64/libc.so (abort+160)\n");
        UploadManager.logNativeCrash(bundle);
        idleUploads();
        Part file = onlyFile(requests(server, CRASH_PATH).get(0));
        assertTrue(file.fileName, file.fileName.endsWith(".native"));
        assertTrue(new JSONObject(file.body).getString("backtrace").contains("abort+160"));
        assertEquals(0, sessionFiles().length);
    }

    @Test
    public void anrIsUploadedAndItsErrorRowInserted() throws Exception {
        // Registers the provider under ErrorInfoResolver's authority so the error row logAnr
        // inserts can be queried back below.
        Robolectric.setupContentProvider(ErrorInfoProvider.class, ErrorInfoResolver.AUTHORITY);
        // As the dropbox reader leaves it: the head of the ANR's trace and its bundle
        File trace = new File(app.getFilesDir(), "data_app_anr@1700000000000.txt");
        Files.write(trace.toPath(), "Process: com.example.app\r\n----- pid 42 at 2023-11-14 -----\r\n\"main\" prio=5\r\n----- end 42 -----\r\n"
                .getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("key_package_name", "com.example.app");
        bundle.putString("key_anr_path", trace.getPath());
        bundle.putString("key_orion_file_name", "data_app_anr@1700000000000.txt.gz");
        bundle.putString("key_short_msg", "----- pid 42 at 2023-11-14 -----");
        bundle.putLong("key_ctime", 1700000000000L);
        UploadManager.with(app);
        UploadManager.logAnr(trace.getPath(), "", "", bundle);
        idleUploads();

        // A single request with two files: the .anr report first, then the whole trace.
        List<Part> files = filesOf(requests(server, "/ob/file/anr/upload").get(0));
        assertEquals(2, files.size());
        // The first 35 characters of the report's name are taken as the id that both file names
        // share.
        String id = files.get(0).fileName.substring(0, 35);
        assertEquals(id + ".anr", files.get(0).fileName);
        assertEquals("com.example.app", new JSONObject(files.get(0).body).getString("process_name"));
        assertEquals(id + "_anr_whole.txt", files.get(1).fileName);
        assertTrue(files.get(1).body.contains("\"main\" prio=5"));
        assertEquals(0, sessionFiles().length);
        try (Cursor row = app.getContentResolver().query(ErrorInfoResolver.CONTENT_URI, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The row's type is 1 here, and the other three columns echo the bundle's
            // key_orion_file_name, key_short_msg and key_ctime.
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("type")));
            assertEquals("data_app_anr@1700000000000.txt.gz", row.getString(row.getColumnIndexOrThrow("file_name")));
            assertEquals("----- pid 42 at 2023-11-14 -----", row.getString(row.getColumnIndexOrThrow("short_msg")));
            assertEquals(1700000000000L, row.getLong(row.getColumnIndexOrThrow("time_stamp")));
        }
    }

    @Test
    public void anrStaysWhileTheServerIsDownAndGoesOutOnTheNextSubmit() throws Exception {
        Robolectric.setupContentProvider(ErrorInfoProvider.class, ErrorInfoResolver.AUTHORITY);
        File trace = new File(app.getFilesDir(), "data_app_anr@1700000000000.txt");
        Files.write(trace.toPath(), "----- pid 42 at 2023-11-14 -----\n\"main\" prio=5\n".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        UploadManager.with(app);
        // An empty bundle is enough for the ANR to be written, held and sent later.
        UploadManager.logAnr(trace.getPath(), "", "", new Bundle());
        idleUploads();
        assertEquals(0, requests(server, "/ob/file/anr/upload").size());

        proxyTo(server.getPort());
        // OrionBase.sendAllReport's submit
        UploadManager.logCrash(null, null);
        idleUploads();
        List<Part> files = filesOf(requests(server, "/ob/file/anr/upload").get(0));
        assertTrue(files.get(0).fileName, files.get(0).fileName.endsWith(".anr"));
        assertTrue(files.get(1).body.contains("\"main\" prio=5"));
        assertEquals(0, sessionFiles().length);
    }

    @Test
    public void apiCallIsWrittenToAnApiFileAndUploadedAtOnce() throws Exception {
        UploadManager.with(app);
        // With BUILD_TYPE_UNIT_TEST still true from setUp, this single call is uploaded at once.
        UploadManager.logApi(2, "startAction", "{\"id\":7}", null);
        idleUploads();
        Part file = onlyFile(requests(server, CRASH_PATH).get(0));
        assertTrue(file.fileName, file.fileName.endsWith(".api"));
        // The file holds an apis array; the action id given to logApi appears as actionId.
        JSONObject api = new JSONObject(file.body).getJSONArray("apis").getJSONObject(0);
        assertEquals("startAction", api.getString("actionId"));
        assertEquals(0, sessionFiles().length);
    }

    @Test
    public void apiCallsAreBatchedByTwentyOutsideTheTestEnvironment() throws Exception {
        UploadManager.with(app);
        // Lets with()'s start-up work finish while the test flag is still true, before it is
        // switched off.
        idleUploads();
        Constants.BUILD_TYPE_UNIT_TEST = false;
        // no network: the files stay for a later submit
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        for (int i = 0; i < 21; i++) {
            UploadManager.logApi(2, "action" + i, "", null);
        }
        idleUploads();
        // the first call after start, then the next twenty
        File[] files = sessionFiles();
        assertEquals(2, files.length);
        // Sorting by path puts the single-call file first; this relies on the names ordering the
        // same way as the files were written.
        Arrays.sort(files);
        assertEquals(1, apiCount(files[0]));
        assertEquals(20, apiCount(files[1]));
    }

    @Test
    @Config(instrumentedPackages = "com.qualefen.base")
    public void performanceOfTypeFiveGoesAtOnceOtherTypesOncePerInterval() throws Exception {
        UploadManager.with(app);
        PerformancePluginHandler handler = new PerformancePluginHandler(app);
        // The type 5 sample goes out at once; the type 6 right after it is held, so there is one
        // request with one type 5 entry.
        handler.handleData(sample(5));
        handler.handleData(sample(6));
        idleUploads();
        assertEquals(1, requests(server, CRASH_PATH).size());
        assertEquals(5, performances(0).getJSONObject(0).getInt("type"));

        // the SDK's clock (Robolectric's, in its instrumented classes) goes on by 31 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        handler.handleData(sample(6));
        handler.handleData(sample(6));
        idleUploads();
        // the held sample and the first one after the interval; the next waits for another
        assertEquals(2, requests(server, CRASH_PATH).size());
        assertEquals(2, performances(1).length());
        assertEquals(6, performances(1).getJSONObject(1).getInt("type"));
    }

    /**
     * Builds the Bundle that the Java crash tests pass to logCrash.
     */
    private static Bundle crashBundle() {
        // the keys OrionBase.logCrash asks for
        Bundle bundle = new Bundle();
        bundle.putInt("key_collapse", 3);
        bundle.putString("key_source", "");
        bundle.putInt("key_source_type", 1);
        return bundle;
    }

    /**
     * Builds a performance record with a fixed cpu payload; only the type differs between calls.
     */
    private static ReportData sample(int type) throws Exception {
        ReportData data = new ReportData();
        data.type = type;
        data.data = new JSONObject().put("cpu", 12.5);
        return data;
    }

    /**
     * Reads the performances array from the one file in the given upload to CRASH_PATH, counting
     * from 0.
     */
    private JSONArray performances(int request) throws Exception {
        return new JSONObject(onlyFile(requests(server, CRASH_PATH).get(request)).body).getJSONArray("performances");
    }

    /**
     * Counts the apis entries in a file on disk, read as UTF-8 JSON.
     */
    private static int apiCount(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("apis").length();
    }

    /** The SDK's session files (its directory less the invalid-files folder). */
    private File[] sessionFiles() {
        File dir = new File(app.getFilesDir(), ".OrionHawk/com.cmcm.orionbase.crashlytics-core");
        // A directory that was never made lists as null, which is returned as an empty array so
        // the counts read 0.
        File[] files = dir.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }
}
