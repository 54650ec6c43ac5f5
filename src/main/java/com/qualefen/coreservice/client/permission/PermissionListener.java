/*
 * Callback base class with an empty body in every method, so a subclass reacts only to the events
 * it overrides and all other calls do nothing.
 */
package com.qualefen.coreservice.client.permission;

import android.content.Intent;

/**
 * Activity starts, app crashes and ANRs, and process changes on the robot; override what is
 * needed.
 */
public class PermissionListener {

    /**
     * The base version ignores both the intent and the package name; a subclass sees them only by
     * overriding.
     */
    public void activityStarting(Intent intent, String pkg) {
    }

    public void activityResuming(String pkg) {
    }

    public void appCrashed(String processName, int pid, String shortMsg, String longMsg,
                           long timeMillis, String stackTrace) {
    }

    public void appEarlyNotResponding(String processName, int pid, String annotation) {
    }

    public void appNotResponding(String processName, int pid, String processStats) {
    }

    public void systemNotResponding(String msg) {
    }

    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
    }

    public void onProcessDied(int pid, int uid) {
    }
}
