package com.qualefen.coreservice;

/** Speech events of the speech service: recording, recognition results, errors, stream data. */
interface ISkillCallback {
    void onVolumeChange(int volume);
    void onStart();
    void onStop();
    void onSpeechParResult(String content);
    void onQueryEnded(int code);
    void onQueryAsrResult(String jsonData);
    void onError(String sid, int code, String jsonData);
    void onSpeechStreamData(String jsonData);
    void onVadMuteTime(int bufferTime);
    String onGetMultipleModeInfos(int position);
}
