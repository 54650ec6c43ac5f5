package com.qualefen.coreservice.listener;

/** Status and errors of a shared surface. */
oneway interface ISurfaceShareListener {
    void onError(int status, String data);
    void onStatusUpdate(int status, String data);
}
