/*
 * Listens for dropbox entry broadcasts and passes each entry name not seen recently to
 * DropBoxManager.
 */
package com.qualefen.base.dropbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.LruCache;

public class BugReceiver extends BroadcastReceiver {

    private static final String TAG = "BugReceiver";
    public static final String DROPBOX_ENTRY_ADDED = "android.intent.action.DROPBOX_ENTRY_ADDED";
    /**
     * Created on the first broadcast and kept in this receiver object. It holds at most 50 names;
     * an evicted name would be handled again.
     */
    private LruCache mCache;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive action = " + intent.getAction());
        if (intent.getAction().equals(DROPBOX_ENTRY_ADDED)) {
            String name = intent.getStringExtra("logname");
            if (mCache == null) mCache = new LruCache(50);
            if (name != null && mCache.get(name) == null) {
                mCache.put(name, name);
                DropBoxManager.Instance().handle(context, name);
            }
        }
    }
}
