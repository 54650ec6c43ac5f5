package com.qualefen.coreservice.client.exception;

/**
 * A null context, key or listener, or an empty key list.
 */
public class InvalidArgumentException extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    public InvalidArgumentException(String message) {
        super(message);
    }
}
