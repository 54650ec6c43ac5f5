package com.qualefen.coreservice.listener;

/** Music playback events, as ITextListener and IToneListener have them. */
oneway interface IMusicListener {
    void onStart();
    void onStop();
    void onError();
    void onComplete();
}
