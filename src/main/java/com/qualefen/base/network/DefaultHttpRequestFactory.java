/*
 * Builds a kevinsawicki HttpRequest for an HttpMethod. For GET and POST, the params map is
 * URL-encoded into the query string. PUT and DELETE ignore the params. The url-only overload
 * passes an empty map.
 */
package com.qualefen.base.network;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class DefaultHttpRequestFactory implements HttpRequestFactory {

    private static final String HTTPS = "https";

    @Override
    public HttpRequest buildHttpRequest(HttpMethod method, String url) {
        return buildHttpRequest(method, url, Collections.<String, String>emptyMap());
    }

    @Override
    public HttpRequest buildHttpRequest(HttpMethod method, String url, Map<String, String> params) {
        HttpRequest request = null;

        switch (method) {
            case GET:
                // The true flag asks the library to encode the parameter names and values as they
                // are appended to the URL.
                request = HttpRequest.get(url, params, true);
                break;
            case POST:
                request = HttpRequest.post(url, params, true);
                break;
            case PUT:
                // Any params passed in are not used for PUT or DELETE.
                request = HttpRequest.put(url);
                break;
            case DELETE:
                request = HttpRequest.delete(url);
                break;
            default:
                // Reached only for enum constants that have no case above.
                throw new IllegalArgumentException("Unsupported HTTP method!");
        }

        return request;
    }

    private boolean isHttps(final String url) {
        // The match is case-insensitive and ignores the port or the rest of the URL; a null url
        // gives false.
        return url != null && url.toLowerCase(Locale.US).startsWith(HTTPS);
    }
}
