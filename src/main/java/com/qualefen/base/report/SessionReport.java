package com.qualefen.base.report;

import java.io.File;

/**
 * A report of one file (crash, native crash, API log, performance, or a cache file).
 */
public class SessionReport implements Report {
    private final File file;

    public SessionReport(File file) {
        this.file = file;
    }

    @Override
    public String getIdentifier() {
        // The first 35 characters are the CLSUUID session id; a shorter name throws.
        return file.getName().substring(0, 35);
    }

    @Override
    public File[] getFiles() {
        return new File[]{file};
    }

    @Override
    public Type getType() {
        // Session ids are hex digits and dashes, so "anr" can only come from the suffix.
        return file.getName().contains("anr") ? Type.ANR : Type.JAVA;
    }

    @Override
    public void remove() {
        // The delete result is not checked.
        file.delete();
    }
}
