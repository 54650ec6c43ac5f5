package com.qualefen.coreservice.client.surfaceshare;

/**
 * Status and errors of a shared surface; override what is needed.
 */
public class SurfaceShareListener {

    /**
     * Both are no-ops by default; override only the callbacks needed.
     */
    public void onError(int status, String data) {
    }

    public void onStatusUpdate(int status, String data) {
    }
}
