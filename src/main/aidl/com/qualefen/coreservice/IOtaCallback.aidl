package com.qualefen.coreservice;

/** What the core service asks of the OTA client, and its answers to the OTA commands. */
interface IOtaCallback {
    String onOtaGetDescription();
    void installPatch(in Bundle extra);
    boolean onOtaCancelDownload();
    void onOtaInterrupted(String why);
    boolean onOtaUpgradeStart(boolean isForce);
    boolean onOtaRollbackStart();
    void onCmdResponse(int reqId, String cmd, String result);
}
