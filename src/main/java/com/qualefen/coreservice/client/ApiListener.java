package com.qualefen.coreservice.client;

/**
 * Told of the connection to the core service. Called on the main thread.
 */
public interface ApiListener {

    void handleApiDisabled();

    /**
     * Also called at once when connectServer comes after the connection.
     */
    void handleApiConnected();

    void handleApiDisconnected();
}
