package com.qualefen.coreservice.client.exception;

import android.util.Log;

/**
 * What a hardware service's hook threw while the core service called it: logged, and the binder
 * call returns its default.
 */
public class BinderExceptionHandler {
    private static final String TAG = "BinderExceptionHandler";

    public static void handle(Exception e) {
        // Only logs. The binder call then returns its own default.
        Log.e(TAG, "Exception in a binder call", e);
    }
}
