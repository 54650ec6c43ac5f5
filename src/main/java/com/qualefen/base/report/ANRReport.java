/*
 * Groups an ANR's report and whole-trace files under one session id, so they are sent as one
 * report and deleted together along with the public copy.
 */
package com.qualefen.base.report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An ANR: the "<id>.anr" report with its whole trace "<id>_anr_whole.txt"; the report's first
 * copy "<id>.anr.public" goes when it is removed.
 */
public class ANRReport implements Report {
    public static final String WHOLE_SUFFIX = "_anr_whole.txt";
    private final File filesDir;
    private final String identifier;

    public ANRReport(File filesDir, File anrFile) {
        this.filesDir = filesDir;
        // The id is the name's first 35 characters; a shorter name throws
        // StringIndexOutOfBoundsException.
        this.identifier = anrFile.getName().substring(0, 35);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public File[] getFiles() {
        List<File> files = new ArrayList<>();
        // Only files that exist are listed, so a missing trace sends the report by itself.
        for (String suffix : new String[]{".anr", WHOLE_SUFFIX}) {
            File file = new File(filesDir, identifier + suffix);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files.toArray(new File[0]);
    }

    @Override
    public Type getType() {
        return Type.ANR;
    }

    @Override
    public void remove() {
        // Delete results are ignored, so an absent file is just passed over.
        for (String suffix : new String[]{".anr", ".anr.public", WHOLE_SUFFIX}) {
            new File(filesDir, identifier + suffix).delete();
        }
    }
}
