/*
 * Gives the app one static entry point for reporting events. The first call to with builds a
 * CrashlyticsCore and runs its init under a class lock. The static log methods then forward to
 * that core. Any log call made before with has run is dropped: three methods write an error first,
 * while logAnr and logPerformance return silently.
 */
package com.qualefen.base.upload;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.base.ApplicationWrapper;
import com.qualefen.base.util.Logger;

public class UploadManager {
    private static volatile  UploadManager singleton;
    private final CrashlyticsCore core;
    public static final String ROOT_DIR = ".OrionHawk";
    private UploadManager(Context context) {
        // The application context is stored only when none has been set, so the first context
        // wins.
        if (ApplicationWrapper.getApplicationContext() == null) {
            ApplicationWrapper.setApplicationContext(context);
        }
        this.core = new CrashlyticsCore(context);
    }

    /** The public facing static with method to completely init Crashlytics */
    public static UploadManager with(Context context) {
        // Double-checked locking: singleton is volatile, so the unlocked read either sees null or
        // a manager whose init has finished.
        if (singleton == null) {
            synchronized (UploadManager.class) {
                if (singleton == null) {
                    // singleton is set once init has run, so a thread that sees it non-null never
                    // calls a log method before core.init() has made the controller.
                    UploadManager manager = new UploadManager(context);
                    manager.init();
                    singleton = manager;
                }
            }
        }
        return singleton;
    }

    private void init() {
        Logger.i("Orion Hawk init");
        core.init();
    }

    public static void logApi(int type, String action, String args,Bundle bundle) {
        if (singleton == null) {
            Logger.e("Must Initialize OrionHawk (invoke with method) before using singleton()");
            return;
        }

        singleton.core.logApi(type,action,args,bundle);
    }

    public static void logCrash(Thread t, Throwable e, Bundle bundle) {
        if (singleton == null) {
            Logger.e("Must Initialize OrionHawk (invoke with method) before using singleton()");
            return;
        }

        singleton.core.logCrash(t,e,bundle);
    }

    public static void logCrash(Throwable e, Bundle bundle) {
        // The crash is attributed to whichever thread calls this method.
        logCrash(Thread.currentThread(),e,bundle);
    }

    public static void logNativeCrash(Bundle bundle) {
        if (singleton == null) {
            Logger.e("Must Initialize OrionHawk (invoke with method) before using singleton()");
            return;
        }
        // No thread is passed in, so the native crash is recorded against the calling thread.
        singleton.core.logNativeCrash(Thread.currentThread(), bundle);
    }

    public static void logAnr(String eventsFilePath,String eventsFilePathForVmTraces, String processName, Bundle bundle) {
        if (singleton == null) {
            // Unlike logApi and logCrash, this returns without logging an error.
            return;
        }
        singleton.core.logAnr(eventsFilePath,eventsFilePathForVmTraces,processName,bundle);
    }

    public static void logPerformance(String json, int type,boolean uploadNow, Bundle extras) {
        if (singleton == null) {
            return;
        }
        singleton.core.logPerformance(json,type,uploadNow,extras);
    }
}
