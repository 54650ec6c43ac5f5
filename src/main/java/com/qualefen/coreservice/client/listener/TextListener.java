package com.qualefen.coreservice.client.listener;

/**
 * Hears a text's speech (TTS) start, stop, fail or complete, on the main thread; override what is needed.
 */
public abstract class TextListener {

    /**
     * Every method is a no-op, so a subclass overrides only what it needs.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onError() {
    }

    public void onComplete() {
    }
}
