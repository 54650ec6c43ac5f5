package com.qualefen.coreservice.client.exception;

/**
 * The robot-setting store has no row for the key.
 */
public class NoSuchKeyException extends Exception {

    /**
     * Checked, so every caller of a lookup must handle a missing key.
     */
    public NoSuchKeyException(String message) {
        super(message);
    }
}
