package com.qualefen.base.upload;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * The SDK's context: its files directory is the directory at path under the application's, the
 * same as the FileStoreImpl of that path.
 */
class OrionContext extends ContextWrapper {
    private final String path;

    /**
     * identifier is not kept.
     */
    OrionContext(Context base, String identifier, String path) {
        super(base);
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        File dir = new File(super.getFilesDir(), path);
        // Created on every call, so the directory is there even if it was removed since.
        dir.mkdirs();
        return dir;
    }
}
