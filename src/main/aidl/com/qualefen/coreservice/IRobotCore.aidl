package com.qualefen.coreservice;

import com.qualefen.coreservice.IHWService;
import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.listener.IActionListener;

/**
 * The core service's binder for RobotCore (pool code 6): hardware services register and report as
 * with IDumpRegistry; requests, commands, status subscriptions and status sockets.
 */
interface IRobotCore {
    void registerHWCallback(String serviceName, IHWService callback);
    int sendRequest(String type, String requestText, String extraData);
    int sendCommand(String cmdType, String params, boolean hasResult, IActionListener listener);
    oneway void sendAsyncResponse(String cmdType, int status, String message);
    oneway void sendAsyncStatus(String cmdType, String cmdParams);
    oneway void sendStatusReport(String serviceName, String statusType, String statusParams);
    oneway void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams);
    String registerStatusListener(String type, IStatusListener listener);
    boolean unregisterStatusListener(String id);
    boolean startStatusSocket(String action, int socketPort);
    boolean closeStatusSocket(String action, int socketPort);
}
