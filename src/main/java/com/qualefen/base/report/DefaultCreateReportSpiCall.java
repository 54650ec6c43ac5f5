/*
 * Uploads one report as a multipart POST of its id and files; any 2xx status counts as accepted,
 * and a connection failure gives false instead of throwing.
 */
package com.qualefen.base.report;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualefen.base.network.HttpMethod;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.util.Logger;

import java.io.File;

/**
 * Posts a report to url as multipart form data: its session id and each of its files.
 */
public class DefaultCreateReportSpiCall implements CreateReportSpiCall {
    /**
     * Ten seconds, for connecting and for reading alike.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private final String url;
    private final HttpRequestFactory requestFactory;

    public DefaultCreateReportSpiCall(String url, HttpRequestFactory requestFactory) {
        this.url = url;
        this.requestFactory = requestFactory;
    }

    @Override
    public boolean invoke(Report report) {
        try {
            HttpRequest request = requestFactory.buildHttpRequest(HttpMethod.POST, url)
                    .connectTimeout(TIMEOUT_MS)
                    .readTimeout(TIMEOUT_MS)
                    .part("report_id", report.getIdentifier());
            for (File file : report.getFiles()) {
                // Each file is a part named "file", with its own name and a generic binary type.
                request.part("file", file.getName(), "application/octet-stream", file);
            }
            // Asking for the code ends the multipart body, sends the request and waits for the
            // status.
            int code = request.code();
            Logger.d("Report " + report.getIdentifier() + " sent to " + url + ": " + code);
            // For example, 201 gives true, while 304 or 500 give false, so ReportUploader keeps
            // the files for a later try.
            return code >= 200 && code < 300;
        } catch (HttpRequest.HttpRequestException e) {
            Logger.e("Report " + report.getIdentifier() + " not sent to " + url, e);
            return false;
        }
    }
}
