package com.qualefen.coreservice;

import com.qualefen.coreservice.ISkillCallback;
import com.qualefen.coreservice.ISkillServerCheckListener;
import com.qualefen.coreservice.config.SceneEntity;
import com.qualefen.coreservice.listener.IMusicListener;
import com.qualefen.coreservice.listener.ITextListener;
import com.qualefen.coreservice.listener.IToneListener;

/**
 * The robot's speech service (com.qualefen.speechasrservice), as SkillApi calls it: TTS, tones,
 * music, recognition modes, wake words, pinyin, NLP data, app life-cycle notices, the server check.
 */
interface ISkill {
    void registerCallBack(ISkillCallback cb);
    void unregisterCallBack(ISkillCallback cb);
    void playText(String text, ITextListener listener);
    void downloadTtsAudio(String ttsEntities);
    String getSpokemanListByLanguage(String lang);
    void setWakeupHintClosed(boolean isWakeupHintClosed);
    void setTTSParams(String key, int value);
    void playTone(String type, IToneListener listener);
    void playToneByLocalPath(String path, IToneListener listener);
    void playMusicByLocalPath(String localPath, boolean loop, boolean enableAudioFocus, IMusicListener listener);
    void stopMusicPlay();
    void stopTTS();
    void switchScene(in SceneEntity entity);
    void stopTone();
    void cancleAudioOperation();

    void setRecognizeMode(boolean isContinue);
    void setRecognizeModeForce(boolean isContinue);
    void setRecognizeModeNew(boolean isContinue, boolean closeStreamData);
    void setASREnabled(boolean enable);
    void setRecognizable(boolean enable);
    void queryByText(String question);
    void getActiveAsk(String config, String extras);
    boolean setAsrExtendProperty(String extendProperty);
    void setAngleCenterRange(float angleCenter, float angleRange);
    void setMultipleModeEnable(boolean enable);

    int setCustomizeWakeUpWord(String keyWord, String keyWordPinYin, String separator);
    int closeCustomizeWakeUpWord();
    int getPinYinScore(String pinYin, String separator);
    String queryPinYinFromChinese(String chinese);
    String queryPinYinMappingTable(String pinYin);
    String queryUserSetWakeUpWord();
    void setLangRec(String langJson);
    void setASRParams(String key, String value);

    void registerServerCheck(ISkillServerCheckListener listener);
    void unregisterServerCheck();
    void onCreate(String packageName);
    void onForeground(String packageName);
    void onBackground(String packageName);
    void onDestroy(String packageName);
    void setVersion(String packageName, String version);
    void setPath(String packageName, String path);
    void setSyncReportCustomNlpData(String key, String report);
    void setAsyncReportCustomNlpData(String key, String report);
    void resetNlpState();
    void setServerApp(in List<String> apps);
    void setDebug(boolean isDebug);
    void setSyncCustomNlpData(in Map map);
    String setAsyncCustomNlpData(String key, String report);

    int getTtsPlayStatus();
    void closeStreamDataReceived(String statusJson);
    boolean isRecognizeContinue();
    boolean isRecognizable();
}
