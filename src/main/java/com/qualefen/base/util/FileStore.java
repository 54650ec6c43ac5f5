/*
 * Gives the directory where the SDK keeps its files.
 */
package com.qualefen.base.util;

import java.io.File;

public interface FileStore {
    File getFilesDir();
}
