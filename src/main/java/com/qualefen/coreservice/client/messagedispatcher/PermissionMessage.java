/*
 * Carries one queued event for a PermissionListener and replays it when handleMessage runs. A type
 * constant picks which listener method fires. Each constructor fills only the fields that method
 * reads and leaves the rest at null, 0 or false. Nothing ties a constructor to a type, so callers
 * must pair them; a type whose fields were not set still fires, just with default values.
 */
package com.qualefen.coreservice.client.messagedispatcher;

import android.content.Intent;

import com.qualefen.coreservice.client.permission.PermissionListener;

public class PermissionMessage implements IMsgHandle {
    /**
     * Type codes read by handleMessage. Each value selects exactly one listener call, and any
     * other value makes handleMessage do nothing.
     */
    static final int TYPE_ACTIVITY_STARTING = 1;
    static final int TYPE_ACTIVITY_RESUMING = 2;
    static final int TYPE_APP_CRASHED = 3;
    static final int TYPE_APP_EARLY_NOT_RESPONDING = 4;
    static final int TYPE_APP_NOT_RESPONDING = 5;
    static final int TYPE_SYSTEM_NOT_RESPONDING = 6;
    static final int TYPE_FOREGROUND_ACTIVITIES_CHANGED = 7;
    static final int TYPE_PROCESS_DIED = 8;

    private int mType;
    private Intent mIntent;
    private String mPackage;
    private String mMsg;
    private String mMsg2;
    private int mPid;
    private String mProcessName;
    private long mTimeMillis;
    private String mStackTrace;
    private PermissionListener mListener;
    private boolean mForegroundActivities;
    private int mUid;

    /**
     * For TYPE_ACTIVITY_STARTING, the only case that reads the intent together with the package.
     */
    PermissionMessage(int type, Intent intent, String packageName, PermissionListener listener) {
        mType = type;
        mIntent = intent;
        mPackage = packageName;
        mListener = listener;
    }

    /**
     * Fills the package that TYPE_ACTIVITY_RESUMING passes to its listener call.
     */
    PermissionMessage(int type, String packageName, String reason, PermissionListener listener) {
        mType = type;
        mPackage = packageName;
        mMsg = reason;
        mListener = listener;
    }

    /**
     * Sets only mMsg, the single field that TYPE_SYSTEM_NOT_RESPONDING passes on.
     */
    PermissionMessage(int type, String msg, PermissionListener listener) {
        mType = type;
        mMsg = msg;
        mListener = listener;
    }

    /**
     * Sets pid and uid only, which is all TYPE_PROCESS_DIED reads.
     */
    PermissionMessage(int type, int pid, int uid, PermissionListener listener) {
        mType = type;
        mPid = pid;
        mUid = uid;
        mListener = listener;
    }

    /**
     * Adds the foreground flag that TYPE_FOREGROUND_ACTIVITIES_CHANGED needs on top of pid and
     * uid.
     */
    PermissionMessage(int type, int pid, int uid, boolean foregroundActivities,
                      PermissionListener listener) {
        mType = type;
        mPid = pid;
        mUid = uid;
        mForegroundActivities = foregroundActivities;
        mListener = listener;
    }

    /**
     * Full crash record for TYPE_APP_CRASHED. shortMsg goes to mMsg and longMsg to mMsg2, and they
     * are passed on in that order.
     */
    PermissionMessage(int type, String processName, int pid, String shortMsg, String longMsg,
                      long timeMillis, String stackTrace, PermissionListener listener) {
        mType = type;
        mProcessName = processName;
        mPid = pid;
        mMsg = shortMsg;
        mMsg2 = longMsg;
        mTimeMillis = timeMillis;
        mStackTrace = stackTrace;
        mListener = listener;
    }

    /**
     * For both not-responding types. The tag is stored in mMsg and handed on as the third
     * argument.
     */
    PermissionMessage(int type, String processName, int pid, String tag,
                      PermissionListener listener) {
        mType = type;
        mProcessName = processName;
        mPid = pid;
        mMsg = tag;
        mListener = listener;
    }

    @Override
    public void handleMessage() {
        // Every known type calls mListener directly, so a non-null listener is required. An
        // unknown type matches no case, and the message is dropped silently.
        switch (mType) {
            case TYPE_ACTIVITY_STARTING :
                mListener.activityStarting(mIntent, mPackage);
                break;
            case TYPE_ACTIVITY_RESUMING :
                mListener.activityResuming(mPackage);
                break;
            case TYPE_APP_CRASHED :
                mListener.appCrashed(mProcessName, mPid, mMsg, mMsg2, mTimeMillis, mStackTrace);
                break;
            case TYPE_APP_EARLY_NOT_RESPONDING :
                mListener.appEarlyNotResponding(mProcessName, mPid, mMsg);
                break;
            case TYPE_APP_NOT_RESPONDING :
                mListener.appNotResponding(mProcessName, mPid, mMsg);
                break;
            case TYPE_SYSTEM_NOT_RESPONDING :
                mListener.systemNotResponding(mMsg);
                break;
            case TYPE_FOREGROUND_ACTIVITIES_CHANGED :
                mListener.onForegroundActivitiesChanged(mPid, mUid, mForegroundActivities);
                break;
            case TYPE_PROCESS_DIED :
                mListener.onProcessDied(mPid, mUid);
                break;
        }
    }
}
