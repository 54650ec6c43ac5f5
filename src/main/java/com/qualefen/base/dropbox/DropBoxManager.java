/*
 * Single shared entry point. It tries each registered handler on a dropbox entry name and hands
 * the first non-null result to the plugin, if one is set.
 */
package com.qualefen.base.dropbox;

import android.content.Context;

import com.qualefen.base.report.DropBoxData;

import java.util.ArrayList;
import java.util.List;

public class DropBoxManager {

    private static final String DROPBOX_DIR = "/data/system/dropbox/";
    private List<DropBoxHandler> mHandlers = new ArrayList<DropBoxHandler>();
    private DropBoxPlugin mPlugin;

    public void setPlugin(DropBoxPlugin plugin) {
        mPlugin = plugin;
    }

    private DropBoxManager() {
        // Handlers are tried in this order, and the first non-null result wins.
        mHandlers.add(new JavaCrashHandler());
        mHandlers.add(new NativeCrashHandler());
        mHandlers.add(new AnrHandler());
    }

    private static class SingletonHolder {
        public static final DropBoxManager Instance = new DropBoxManager();
    }

    public static DropBoxManager Instance() {
        return DropBoxManager.SingletonHolder.Instance;
    }

    public void handle(Context context, String fileName) {
        DropBoxData data = null;
        for (DropBoxHandler handler : mHandlers) {
            // The broadcast supplies only the entry name. The system dropbox directory is prefixed
            // so that handlers can parse the tag and time from a full path.
            data = handler.handle(context, DROPBOX_DIR + fileName);
            if (data != null) {
                break;
            }
        }
        // Without a plugin, the parsed data is discarded.
        if (data != null && mPlugin != null) {
            mPlugin.handleData(data);
        }
    }
}
