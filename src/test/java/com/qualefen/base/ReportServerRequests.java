package com.qualefen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qualefen.base.upload.UploadManager;
import com.qualefen.base.util.BackgroundWorker;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import reports.ReportServer;
import reports.ReportServer.Part;
import reports.ReportServer.Request;

/** The tests' shared look at the report-server stand-in and the SDK's upload worker. */
public final class ReportServerRequests {
    /** The requests the server has received on this path, oldest first. */
    public static List<Request> requests(ReportServer server, String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : server.getRequests()) {
            // Exact match on the path; any other path is left out.
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The request's multipart parts that carry a file. */
    public static List<Part> filesOf(Request request) {
        List<Part> files = new ArrayList<>();
        for (Part part : request.parts) {
            // Parts without a file name are plain form fields.
            if (part.fileName != null) {
                files.add(part);
            }
        }
        return files;
    }

    /** The request's one file part; fails if it has another number of them. */
    public static Part onlyFile(Request request) {
        List<Part> files = filesOf(request);
        assertEquals(1, files.size());
        return files.get(0);
    }

    /** Points the JVM's HTTP proxy at this port on 127.0.0.1. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Waits, 30 s at the most, until the SDK's one upload worker has run everything submitted so far. */
    public static void idleUploads() throws Exception {
        // Needs the UploadManager singleton, so it only works after a start has created it.
        Object core = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(UploadManager.class, "singleton"), "core");
        BackgroundWorker worker = ReflectionHelpers.getField(core, "backgroundWorker");
        // The worker takes tasks in order, so this marker finishing means every earlier task has
        // run; tasks submitted after it are not waited for.
        assertNotNull(worker.submit(() -> "idle").get(30, TimeUnit.SECONDS));
    }
}
