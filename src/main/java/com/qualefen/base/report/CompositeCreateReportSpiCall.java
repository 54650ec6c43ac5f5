package com.qualefen.base.report;

/**
 * Sends ANR reports through the ANR call and every other report through the Java call.
 */
public class CompositeCreateReportSpiCall implements CreateReportSpiCall {
    private final CreateReportSpiCall javaReportSpiCall;
    private final CreateReportSpiCall anrReportSpiCall;

    public CompositeCreateReportSpiCall(CreateReportSpiCall javaReportSpiCall, CreateReportSpiCall anrReportSpiCall) {
        this.javaReportSpiCall = javaReportSpiCall;
        this.anrReportSpiCall = anrReportSpiCall;
    }

    @Override
    public boolean invoke(Report report) {
        // Only ANR uses the ANR call; JAVA and any other type go to the Java call.
        return report.getType() == Report.Type.ANR
                ? anrReportSpiCall.invoke(report) : javaReportSpiCall.invoke(report);
    }
}
