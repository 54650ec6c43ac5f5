package com.qualefen.coreservice;

/** Status pushed by the core service for a type the client registered for. */
oneway interface IStatusListener {
    void onStatusUpdate(String type, String data);
}
