package com.qualefen.coreservice;

import com.qualefen.coreservice.IOtaCallback;
import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.config.ServiceConfig;

/** The core service's OTA registry (pool code 9): upgrade requests and commands, progress, configs. */
interface IOtaRegistry {
    void registerCallback(IOtaCallback callback);
    String registerStatusListener(String type, IStatusListener listener);
    boolean unregisterStatusListener(String id);
    int sendOtaRequest(String type, String params);
    int sendOtaCommand(String cmdType, String params, boolean hasResult);
    void updateProgress(String progress);
    List<ServiceConfig> getConfig();
}
