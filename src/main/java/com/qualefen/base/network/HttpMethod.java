/*
 * The HTTP verbs that a request factory builds requests for.
 */
package com.qualefen.base.network;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
