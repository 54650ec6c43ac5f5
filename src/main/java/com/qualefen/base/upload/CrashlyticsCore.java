/*
 * Wraps the application context in an OrionContext tied to a fixed identifier and a storage path,
 * and owns the background worker, HTTP factory and controller. Each log method passes its event to
 * the controller and then writes a debug or error log. The controller is made only in init, so a
 * log method called before init fails with a NullPointerException.
 */
package com.qualefen.base.upload;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qualefen.base.network.DefaultHttpRequestFactory;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.util.BackgroundWorker;
import com.qualefen.base.util.ExecutorUtils;
import com.qualefen.base.util.FileStoreImpl;
import com.qualefen.base.util.Logger;
import com.qualefen.base.util.SystemUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class CrashlyticsCore {

    private Context context;
    private CrashlyticsController controller;
    private BackgroundWorker backgroundWorker;
    private HttpRequestFactory httpRequestFactory;

    public static final String TAG = "CrashlyticsCore";

    public static final String ROOT_DIR = ".OrionHawk";

    /**
     * Creates new CrashlyticsCore
     */
    public CrashlyticsCore(Context context) {
        this(context, ExecutorUtils.buildSingleThreadExecutorService());
    }

    /**
     * Creates new CrashlyticsCore
     */
    CrashlyticsCore(Context context, ExecutorService executorService) {
        // getIdentifier and getPath are called from the constructor; they use only constants, so
        // no field needs to be set first.
        this.context = new OrionContext(context,getIdentifier(),getPath());
        this.backgroundWorker = new BackgroundWorker(executorService);
    }

    public void init() {
        // The file store is rooted at getPath, the same path that is given to the wrapped context.
        FileStoreImpl fileStore = new FileStoreImpl(getContext(), getPath());
        this.httpRequestFactory = new DefaultHttpRequestFactory();
        this.controller = new CrashlyticsController(
                this,
                backgroundWorker,
                httpRequestFactory,
                fileStore
        );
        // Both steps only queue work on the background worker, so init returns without waiting for
        // the network or for file cleanup.
        controller.updateAppInfo();
        controller.cleanInvalidTempFiles();
    }

    public Context getContext() {
        return this.context;
    }

    public String getPath(){
        // Joins ROOT_DIR and the identifier with the platform separator, giving ".OrionHawk/"
        // followed by the identifier on Android.
        return ROOT_DIR + File.separator + getIdentifier();
    }

    public String getIdentifier(){
        return "com.cmcm.orionbase.crashlytics-core";
    }



    // region Crash Data Collection


    public void logCrash(Thread thread, Throwable throwable, Bundle bundle) {
        // The crash goes to the controller before anything is logged, so if logging fails the
        // crash has already been handed over.
        controller.logCrash(thread,throwable,bundle);
        Logger.d("logCrash",throwable);
        // Memory information is written at error level under a separate tag from the debug line
        // above.
        Log.e("OrionBase","memeory info: \n" + SystemUtils.getMemInfo());
    }

    public void logNativeCrash(Thread thread, Bundle bundle) {
        controller.logNativeCrash(thread,bundle);
        Logger.d("logNativeCrash",bundle);
    }

    public void logApi(int type,String action, String args,Bundle bundle){
        controller.logApi(type,action,args,bundle);
        Logger.d(action + ":" + args);
    }

    public void logAnr(String eventsFilePath,String eventsFilePathForVmTraces,String processName, Bundle bundle) {
        controller.logAnr(eventsFilePath,eventsFilePathForVmTraces,processName,bundle);
    }

    public void logPerformance(String json, int type,boolean uploadNow, Bundle extras) {
        controller.logPerformance(json,type,uploadNow,extras);
    }
}
