package com.qualefen.coreservice.client.exception;

/**
 * A robot setting that does not parse as the asked type; the message is its text.
 */
public class ValueFormatException extends Exception {

    /**
     * The message carries the setting's raw text, not a description.
     */
    public ValueFormatException(String message) {
        super(message);
    }
}
