package com.qualefen.coreservice;

/** A hardware service reports the result of its self-check (IHWService.startInspect). */
oneway interface IInspectCallBack {
    void onInspectResult(boolean pass, String result);
}
