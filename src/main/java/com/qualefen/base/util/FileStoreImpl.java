package com.qualefen.base.util;

import android.content.Context;

import java.io.File;

/**
 * The directory at path under the application's files directory, created on first use.
 */
public class FileStoreImpl implements FileStore {
    private final File filesDir;

    public FileStoreImpl(Context context, String path) {
        // The application's own files directory, so a context whose files directory is already
        // this store's (OrionContext) gives the same directory.
        this.filesDir = new File(context.getApplicationContext().getFilesDir(), path);
    }

    @Override
    public File getFilesDir() {
        // Created on every call, so it is back even if removed since.
        filesDir.mkdirs();
        return filesDir;
    }
}
