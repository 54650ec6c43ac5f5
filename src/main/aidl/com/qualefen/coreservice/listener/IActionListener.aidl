package com.qualefen.coreservice.listener;

/** Result, progress and error of an action or command the client started. */
oneway interface IActionListener {
    void onResult(int status, String responseString);
    void onStatusUpdate(int status, String data);
    void onError(int errorCode, String errorString);
    void onResultWithExtraData(int status, String responseString, String extraData);
    void onStatusUpdateWithExtraData(int status, String data, String extraData);
    void onErrorWithExtraData(int errorCode, String errorString, String extraData);
}
