package com.qualefen.base.report;

import android.os.Bundle;

/**
 * A crash or ANR read from the system's dropbox.
 */
public class DropBoxData {
    /**
     * The values type is compared with.
     */
    public static final int JAVA_CRASH = 1;
    public static final int NATIVE_CRASH = 2;
    public static final int ANR = 3;

    public int type;
    public Throwable throwable;
    public Bundle bundle;
}
