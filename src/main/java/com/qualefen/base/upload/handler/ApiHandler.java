/*
 * Batches API call records and writes them to a file. Each call adds a JSON record to a shared
 * in-memory list, unless the call is forced. The batch is written to "<id>.api" when the list
 * holds 20 records, when five minutes have passed since the batch started, when the call is
 * forced, or in a unit-test build. A write goes to a temp file, which is then renamed. The records
 * written are removed from the list, the batch timer restarts, and the base class trims and
 * uploads.
 */
package com.qualefen.base.upload.handler;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.config.Constants;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.upload.CrashlyticsController;
import com.qualefen.base.upload.writer.EventWriterFactory;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.CLSUUID;
import com.qualefen.base.util.FileUtils;
import com.qualefen.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler extends AHandler {
    /**
     * Worked out, 5 * 60 * 1000 is 300000 ms, or five minutes.
     */
    public static final int MAX_API_REPORT_INTERVAL = 5 * 60 * 1000;
    private static final int MAX_API_REPORT_SIZE = 20;
    /**
     * Shared by every background task; add, get and clear all lock on this list itself.
     */
    private final List<JSONObject> mApiJsonObjects = new ArrayList<>();
    /**
     * Reset when a session opens and when a batch is cleared, and compared against call times in
     * checkSaveApiCondition.
     */
    private long apiRecordStartTime;

    @Override
    public boolean acceptFile(String filename) {
        return filename.length() == 39 && filename.endsWith(".api");
    }

    @Override
    public boolean acceptCacheFile(String filename) {
        return filename.length() == 45 && filename.endsWith(".api_cache");
    }

    public ApiHandler(Context context, BackgroundWorker backgroundWorker, File filesDir, HttpRequestFactory httpRequestFactory, CrashlyticsController controller) {
        super(context, backgroundWorker, filesDir, httpRequestFactory, controller);
    }

    @Override
    protected void doOpenSession() {
        super.doOpenSession();
        apiRecordStartTime = System.currentTimeMillis();
    }

    public void handle(final int type, final String action, final String params, boolean force, Bundle bundle) {
        writeToLog(type, action, params, force, bundle);
    }

    private void writeToLog(final int type, final String action, final String params, final boolean forceSave, final Bundle extras) {
        // Taken on the caller's thread, so the interval check uses the time of the call, not the
        // time the task runs.
        final long timestamp = System.currentTimeMillis();
        mBackgroundWorker.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A forced call's own data is never added to the list; the file written then holds
                // only records already queued.
                if (!forceSave) {
                    add();
                }
                if (Constants.BUILD_TYPE_UNIT_TEST || forceSave || checkSaveApiCondition(timestamp)) {
                    try {
                        // Opening a session also resets apiRecordStartTime, so the timer restarts
                        // even if the write below fails.
                        doOpenSession();
                        String sessionId = getCurrentSessionId();
                        if (sessionId == null) {
                            Logger.w("Tried to write a api while no session was open.", (Object) null);
                        }
                        if (!forceSave) {
                            // A batch that is not forced is written under a fresh id. The writer
                            // is still given ApiHandler.this.sessionId.
                            sessionId = new CLSUUID().toString();
                        }
                        final String fileName = sessionId;
                        writeFile(sessionId, ".api_temp", new FileOutputStreamWriteAction() {
                            @Override
                            public void writeTo(FileOutputStream fos) throws Exception {
                                // A copy is taken, so records added while writing stay in the list
                                // and are not removed by clear.
                                List<JSONObject> jsonObjectList = get();
                                EventWriterFactory.createApiWriter(ApiHandler.this.sessionId, jsonObjectList, extras)
                                        .write(fos);
                                File temp = new File(mFilesDir, fileName + ".api_temp");
                                File target = new File(mFilesDir, fileName + ".api");
                                FileUtils.renameTempFile(temp, target);
                                // Pointing mFile at the renamed target means sendSessionReport
                                // sees a name ending in ".api" rather than the temp name.
                                mFile = target;
                                clear(jsonObjectList);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e("An error occurred in the api call logger");
                    }
                    // Runs even when writing failed, so trimming still happens and the upload
                    // depends on what mFile holds.
                    sendSessionReport();
                }
                return null;

            }

            private void add() {
                synchronized (mApiJsonObjects) {
                    JSONObject apiJson = new JSONObject();
                    try {
                        apiJson.put("id", getUUID());
                        apiJson.put("t", timestamp);
                        apiJson.put("type", type);
                        apiJson.put("actionId", action);
                        apiJson.put("params", params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mApiJsonObjects.add(apiJson);
                }
            }

            private void clear(List<JSONObject> jsonObjectList) {
                synchronized (mApiJsonObjects) {
                    mApiJsonObjects.removeAll(jsonObjectList);
                    apiRecordStartTime = System.currentTimeMillis();
                }
            }

            private List<JSONObject> get() {
                synchronized (mApiJsonObjects) {
                    return new ArrayList<>(mApiJsonObjects);
                }
            }

            private String getUUID() {
                String uuid = UUID.randomUUID().toString();
                // Keeps the first 13 characters of a standard UUID string, 8 hex digits, a dash
                // and 4 more, as in "123e4567-e89b".
                if (uuid.length() >= 13) {
                    uuid = uuid.substring(0, 13);
                }
                return uuid;
            }
        });
    }

    private boolean checkSaveApiCondition(long curTimestamp) {
        // True once 20 records are queued, or once 300000 ms have passed since apiRecordStartTime,
        // whichever comes first.
        return mApiJsonObjects.size() >= MAX_API_REPORT_SIZE || curTimestamp - apiRecordStartTime >= MAX_API_REPORT_INTERVAL;
    }

    @Override
    protected int maxSessionCount() {
        return 20;
    }
}
