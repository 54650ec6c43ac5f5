/*
 * Builds an HttpRequest for a method and URL, optionally with a map of parameters.
 */
package com.qualefen.base.network;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

public interface HttpRequestFactory {
    HttpRequest buildHttpRequest(HttpMethod method, String url);

    HttpRequest buildHttpRequest(HttpMethod method, String url, Map<String, String> params);
}
