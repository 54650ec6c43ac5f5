package com.qualefen.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class CommonUtils {

    /**
     * A null closeable is skipped; a close failure is logged, not thrown.
     */
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.e(message, e);
            }
        }
    }

    /** True while the device has a network, connected or connecting. */
    public static boolean canTryConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network.
        return info != null && info.isConnectedOrConnecting();
    }

    /** The type of the active network (ConnectivityManager.TYPE_WIFI, ...), or -1 with none. */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connecting does not count here, unlike canTryConnection.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /**
     * Deletes the files of dir that filter accepts, first in sortComparator's order, until
     * maxAllowed are left.
     */
    public static void capFileCount(File dir, FilenameFilter filter, int maxAllowed, Comparator<File> sortComparator) {
        deleteFirst(dir, filter, maxAllowed, sortComparator);
    }

    /**
     * As capFileCount, for ANR files: an ANR's report and whole trace go with it.
     */
    public static void capAnrFileCount(File dir, FilenameFilter filter, int maxAllowed, Comparator<File> sortComparator) {
        for (File anr : deleteFirst(dir, filter, maxAllowed, sortComparator)) {
            // The id is the first 35 characters, so filter must only accept names that begin with
            // a CLSUUID.
            String sessionId = anr.getName().substring(0, 35);
            new File(dir, sessionId + ".anr.public").delete();
            new File(dir, sessionId + "_anr_whole.txt").delete();
        }
    }

    private static File[] deleteFirst(File dir, FilenameFilter filter, int maxAllowed, Comparator<File> sortComparator) {
        File[] files = dir.listFiles(filter);
        // An unreadable dir, which lists as null, or a count within the cap deletes nothing.
        if (files == null || files.length <= maxAllowed) {
            return new File[0];
        }
        Arrays.sort(files, sortComparator);
        // The first files in sort order go: 25 files with maxAllowed 20 delete the first 5.
        File[] deleted = Arrays.copyOf(files, files.length - maxAllowed);
        for (File file : deleted) {
            file.delete();
        }
        // Lists every file tried, deleted or not.
        return deleted;
    }
}
