package com.qualefen.base.dropbox;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.report.DropBoxData;

/**
 * Reads the crashes and ANRs that the system adds to its dropbox, as BugReceiver hears of them,
 * and hands each to its handler.
 */
public class DropBoxPlugin extends Plugin<DropBoxData> {
    private BugReceiver mReceiver;

    @Override
    public synchronized void start() {
        // A second start is a no-op; synchronized with stop, so register and unregister never
        // interleave.
        if (!isPluginStarted()) {
            super.start();
            // Set before the receiver exists, so a broadcast always finds the plugin.
            DropBoxManager.Instance().setPlugin(this);
            mReceiver = new BugReceiver();
            IntentFilter filter = new IntentFilter(BugReceiver.DROPBOX_ENTRY_ADDED);
            // The system sends it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver must state whether other apps may reach it; the system's
                // broadcast needs exported.
                getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    public synchronized void stop() {
        if (isPluginStarted()) {
            super.stop();
            // Reached only after start registered mReceiver, so unregister never meets an unknown
            // receiver.
            getApplicationContext().unregisterReceiver(mReceiver);
        }
    }

    public void handleData(DropBoxData data) {
        // Without a handler the data is dropped.
        if (mPluginHandler != null) {
            mPluginHandler.handleData(data);
        }
    }
}
