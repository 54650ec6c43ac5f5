/*
 * Sends a SettingsRequest as a POST form to a fixed url, with a timeout of ten seconds. The caller
 * gets true for any 2xx status. It gets false for other statuses or when the request fails.
 */
package com.qualefen.base.upload.report;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualefen.base.network.HttpMethod;
import com.qualefen.base.network.HttpRequestFactory;
import com.qualefen.base.util.Logger;

/**
 * Posts the app's version to url as a form.
 */
public class UpdateAppSpiCall {
    /**
     * The same limit is used for both connecting and reading.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private final String url;
    private final HttpRequestFactory requestFactory;

    public UpdateAppSpiCall(String url, HttpRequestFactory requestFactory) {
        this.url = url;
        this.requestFactory = requestFactory;
    }

    /** True when the server took it. */
    public boolean invoke(SettingsRequest settings) {
        try {
            // code() sends the request and blocks until the status comes back.
            int code = requestFactory.buildHttpRequest(HttpMethod.POST, url)
                    .connectTimeout(TIMEOUT_MS)
                    .readTimeout(TIMEOUT_MS)
                    .form("corp_uuid", settings.corpUUID)
                    .form("package_name", settings.packageName)
                    .form("version_code", settings.versionCode)
                    .code();
            Logger.d("App version sent to " + url + ": " + code);
            // For example, 204 gives true and 302 gives false; redirects and errors count as not
            // sent.
            return code >= 200 && code < 300;
        } catch (HttpRequest.HttpRequestException e) {
            Logger.e("App version not sent to " + url, e);
            return false;
        }
    }
}
