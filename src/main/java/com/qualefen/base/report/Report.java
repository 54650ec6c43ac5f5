package com.qualefen.base.report;

import java.io.File;

/**
 * A report on disk: the files of one session, sent together.
 */
public interface Report {
    enum Type {
        /**
         * Decides the call that sends the report: ANR, or everything else.
         */
        JAVA, ANR
    }

    /** The session id: the first 35 characters of the report's file names. */
    String getIdentifier();

    File[] getFiles();

    Type getType();

    /** Deletes the report's files once it has been sent. */
    void remove();
}
