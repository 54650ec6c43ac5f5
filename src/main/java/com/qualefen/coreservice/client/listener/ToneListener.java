package com.qualefen.coreservice.client.listener;

/**
 * Hears a tone start, stop, fail or complete, on the main thread; override what is needed.
 */
public abstract class ToneListener {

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
