package com.qualefen.base.report;

/**
 * One call per report; a false result means not taken.
 */
public interface CreateReportSpiCall {
    /** Sends the report; true when the server took it. */
    boolean invoke(Report report);
}
