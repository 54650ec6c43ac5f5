package com.qualefen.coreservice;

/** The core service hands requests to the module in control, and suspends or recovers it. */
interface IModuleCallback {
    boolean onSendRequest(int reqId, String reqName, String reqContent, String from);
    void onSuspend();
    void onRecovery();
}
