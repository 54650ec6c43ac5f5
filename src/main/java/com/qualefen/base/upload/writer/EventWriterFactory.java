/*
 * Builds writers that turn a crash, native crash, API batch, performance batch or ANR into one
 * UTF-8 JSON report. Every report starts from header: session and device fields, the thread name
 * when one is given, then each bundle value. Only the fatal writer adds a trimmed throwable,
 * through toJson. The ANR writer also writes two more files beside its output stream, in a fixed
 * order.
 */
package com.qualefen.base.upload.writer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualefen.base.config.Constants;
import com.qualefen.base.upload.data.MiddleOutStrategy;
import com.qualefen.base.upload.data.TrimmedThrowableData;
import com.qualefen.base.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes the session reports as JSON: the session, the device, every value of the caller's
 * bundle, then what the event has.
 */
public class EventWriterFactory {
    /** Stack frames kept of each throwable: the top and the bottom ones. */
    private static final int MAX_STACK_FRAMES = 128;

    /**
     * Writers are lambdas, so nothing is built until write is called. The header's ctime is
     * therefore the time of writing.
     */
    public interface EventWriter {
        void write(FileOutputStream out) throws Exception;
    }

    public static EventWriter createFatalWriter(String sessionId, Thread thread, Throwable throwable, Bundle extras) {
        return out -> {
            JSONObject report = header(sessionId, thread, extras);
            // MiddleOutStrategy(128) keeps at most 128 frames of each throwable. toJson then walks
            // the cause chain.
            report.put("exception", toJson(new TrimmedThrowableData(throwable, new MiddleOutStrategy(MAX_STACK_FRAMES))));
            write(out, report);
        };
    }

    /** The native crash is in the bundle (abi, thread_info, class_name, native_info, backtrace). */
    public static EventWriter createNativeWriter(String sessionId, Thread thread, Bundle extras) {
        return out -> write(out, header(sessionId, thread, extras));
    }

    public static EventWriter createApiWriter(String sessionId, List<JSONObject> apis, Bundle extras) {
        // Each record in the list becomes one element of the "apis" array.
        return out -> write(out, header(sessionId, null, extras).put("apis", new JSONArray(apis)));
    }

    public static EventWriter createPerformanceWriter(String sessionId, List<JSONObject> performances, Bundle extras) {
        return out -> write(out, header(sessionId, null, extras).put("performances", new JSONArray(performances)));
    }

    /**
     * Writes the report to out ("<id>.anr.public"), then, in context's files directory, the trace
     * at eventsFilePath as "<id>_anr_whole.txt" (the file cosUrl names) and, last, the report as
     * "<id>.anr", which marks the ANR complete.
     */
    public static EventWriter createAnrWriter(String sessionId, String eventsFilePath, String cosUrl, String processName,
                                              Context context, Bundle extras) {
        return out -> {
            JSONObject report = header(sessionId, null, extras);
            // A process name from the bundle is used only when the given name is empty and a
            // bundle exists. With neither, the given name is put as it is, and a null there leaves
            // out the key.
            boolean noProcess = TextUtils.isEmpty(processName) && extras != null;
            report.put("process_name", noProcess ? extras.getString(Constants.KEY_PACKAGE_NAME) : processName);
            report.put("cos_url", cosUrl);
            write(out, report);
            // With an OrionContext, this is the SDK's subdirectory, not the app's root files
            // directory.
            File dir = context.getFilesDir();
            try (InputStream trace = new FileInputStream(eventsFilePath);
                 OutputStream whole = new FileOutputStream(new File(dir, sessionId + "_anr_whole.txt"))) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = trace.read(buffer)) > 0; ) {
                    whole.write(buffer, 0, n);
                }
            }
            // The ".anr" file comes last, so it exists only if both the report and the trace copy
            // succeeded. A failed copy throws before it is created.
            try (FileOutputStream anr = new FileOutputStream(new File(dir, sessionId + ".anr"))) {
                write(anr, report);
            }
        };
    }

    /**
     * The fixed fields go in first, so a bundle key with the same name, such as "session_id",
     * replaces them.
     */
    private static JSONObject header(String sessionId, Thread thread, Bundle extras) throws JSONException {
        JSONObject report = new JSONObject()
                .put("session_id", sessionId)
                .put("ctime", System.currentTimeMillis())
                .put("sdk_version", Constants.SDK_VERSION)
                .put("platform", Constants.PLATFORM)
                .put("brand", SystemUtils.getSystemBrand())
                .put("model", SystemUtils.getSystemModel())
                .put("serial_no", SystemUtils.getSystemSerialNo())
                .put("system_version", SystemUtils.getSystemVersion());
        if (thread != null) {
            report.put("thread", thread.getName());
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                report.put(key, JSONObject.wrap(extras.get(key)));
            }
        }
        return report;
    }

    /**
     * Recursive: each cause becomes a nested "cause" object, down to the first throwable with
     * none.
     */
    private static JSONObject toJson(TrimmedThrowableData throwable) throws JSONException {
        JSONArray frames = new JSONArray();
        for (StackTraceElement frame : throwable.stacktrace) {
            frames.put(frame.toString());
        }
        JSONObject json = new JSONObject()
                .put("class_name", throwable.className)
                .put("message", throwable.localizedMessage)
                .put("stacktrace", frames);
        if (throwable.cause != null) {
            json.put("cause", toJson(throwable.cause));
        }
        return json;
    }

    private static void write(FileOutputStream out, JSONObject report) throws Exception {
        // The stream is not closed here; the caller that opened it owns it.
        out.write(report.toString().getBytes(StandardCharsets.UTF_8));
    }
}
