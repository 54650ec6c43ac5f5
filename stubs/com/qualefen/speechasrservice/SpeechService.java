/*
 * Stand-in for the robot's speech service (the app com.qualefen.speechasrservice on the robot,
 * with its speech engine, microphones and speaker: not rebuilt here). It answers the SDK's ISkill:
 * playText and playTone (and playToneByLocalPath) print the text or the tone, then call the
 * listener's onStart and then onComplete; the recognition and mode setters are kept, and
 * isRecognizable, isRecognizeContinue and getTtsPlayStatus (1 while a text is spoken, else 0)
 * answer from them; queryByText goes back to each registered SkillCallback as a speech result
 * (onSpeechParResult with the text, then onQueryEnded(0)); the other calls are printed and
 * answered with their default. What it prints is kept (received()). The host registers binder()
 * for bindService, with the client's package name as the action.
 */
package com.qualefen.speechasrservice;

import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.ISkill;
import com.qualefen.coreservice.ISkillCallback;
import com.qualefen.coreservice.ISkillServerCheckListener;
import com.qualefen.coreservice.config.SceneEntity;
import com.qualefen.coreservice.listener.IMusicListener;
import com.qualefen.coreservice.listener.ITextListener;
import com.qualefen.coreservice.listener.IToneListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechService {
    public static final String PACKAGE = "com.qualefen.speechasrservice";

    private final List<ISkillCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean recognizable = true;
    private volatile boolean recognizeContinue = true;
    private volatile int ttsPlayStatus;

    /** What the service returns when bound with the client's package name as the action. */
    public IBinder binder() {
        return binder;
    }

    /** What the service printed, in order. */
    public List<String> received() {
        return received;
    }

    private void print(String line) {
        System.out.println("SpeechService: " + line);
        received.add(line);
    }

    private final ISkill.Stub binder = new ISkill.Stub() {
        @Override
        public void registerCallBack(ISkillCallback cb) {
            callbacks.add(cb);
        }

        @Override
        public void unregisterCallBack(ISkillCallback cb) {
            callbacks.removeIf(c -> c.asBinder() == cb.asBinder());
        }

        @Override
        public void playText(String text, ITextListener listener) throws RemoteException {
            // SkillApi sends a TTSEntity as its JSON ({"sid", "text"})
            String line = "says: " + text;
            if (text != null && text.startsWith("{")) {
                try {
                    JSONObject entity = new JSONObject(text);
                    line = "says: " + entity.optString("text") + " (sid " + entity.optString("sid") + ")";
                } catch (JSONException e) {
                    // spoken as it is
                }
            }
            ttsPlayStatus = 1;
            print(line);
            if (listener != null) {
                listener.onStart();
            }
            ttsPlayStatus = 0;
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        public void playTone(String type, IToneListener listener) throws RemoteException {
            tone("tone: " + type, listener);
        }

        @Override
        public void playToneByLocalPath(String path, IToneListener listener) throws RemoteException {
            tone("tone file: " + path, listener);
        }

        private void tone(String line, IToneListener listener) throws RemoteException {
            print(line);
            if (listener != null) {
                listener.onStart();
                listener.onComplete();
            }
        }

        @Override
        public void setRecognizeMode(boolean isContinue) {
            print("recognize continuously: " + isContinue);
            recognizeContinue = isContinue;
        }

        @Override
        public void setRecognizeModeForce(boolean isContinue) {
            print("recognize continuously (forced): " + isContinue);
            recognizeContinue = isContinue;
        }

        @Override
        public void setRecognizeModeNew(boolean isContinue, boolean closeStreamData) {
            print("recognize continuously: " + isContinue + ", stream data closed: " + closeStreamData);
            recognizeContinue = isContinue;
        }

        @Override
        public void setRecognizable(boolean enable) {
            print("recognizable: " + enable);
            recognizable = enable;
        }

        @Override
        public boolean isRecognizeContinue() {
            return recognizeContinue;
        }

        @Override
        public boolean isRecognizable() {
            return recognizable;
        }

        @Override
        public int getTtsPlayStatus() {
            return ttsPlayStatus;
        }

        @Override
        public void stopTTS() {
            print("stopTTS");
            ttsPlayStatus = 0;
        }

        @Override
        public void queryByText(String question) throws RemoteException {
            print("query: " + question);
            for (ISkillCallback cb : callbacks) {
                cb.onSpeechParResult(question);
                cb.onQueryEnded(0);
            }
        }

        // The other calls: printed, with their default answer.

        @Override
        public void downloadTtsAudio(String ttsEntities) {
            print("downloadTtsAudio " + ttsEntities);
        }

        @Override
        public String getSpokemanListByLanguage(String lang) {
            print("getSpokemanListByLanguage " + lang);
            return null;
        }

        @Override
        public void setWakeupHintClosed(boolean isWakeupHintClosed) {
            print("setWakeupHintClosed " + isWakeupHintClosed);
        }

        @Override
        public void setTTSParams(String key, int value) {
            print("setTTSParams " + key + " " + value);
        }

        @Override
        public void playMusicByLocalPath(String localPath, boolean loop, boolean enableAudioFocus,
                                         IMusicListener listener) {
            print("music: " + localPath + " (loop: " + loop + ", audio focus: " + enableAudioFocus + ")");
        }

        @Override
        public void stopMusicPlay() {
            print("stopMusicPlay");
        }

        @Override
        public void switchScene(SceneEntity entity) {
            print("switchScene " + entity);
        }

        @Override
        public void stopTone() {
            print("stopTone");
        }

        @Override
        public void cancleAudioOperation() {
            print("cancleAudioOperation");
        }

        @Override
        public void setASREnabled(boolean enable) {
            print("setASREnabled " + enable);
        }

        @Override
        public void getActiveAsk(String config, String extras) {
            print("getActiveAsk " + config + " " + extras);
        }

        @Override
        public boolean setAsrExtendProperty(String extendProperty) {
            print("setAsrExtendProperty " + extendProperty);
            return false;
        }

        @Override
        public void setAngleCenterRange(float angleCenter, float angleRange) {
            print("setAngleCenterRange " + angleCenter + " " + angleRange);
        }

        @Override
        public void setMultipleModeEnable(boolean enable) {
            print("setMultipleModeEnable " + enable);
        }

        @Override
        public int setCustomizeWakeUpWord(String keyWord, String keyWordPinYin, String separator) {
            print("setCustomizeWakeUpWord " + keyWord + " " + keyWordPinYin + " " + separator);
            return 0;
        }

        @Override
        public int closeCustomizeWakeUpWord() {
            print("closeCustomizeWakeUpWord");
            return 0;
        }

        @Override
        public int getPinYinScore(String pinYin, String separator) {
            print("getPinYinScore " + pinYin + " " + separator);
            return 0;
        }

        @Override
        public String queryPinYinFromChinese(String chinese) {
            print("queryPinYinFromChinese " + chinese);
            return null;
        }

        @Override
        public String queryPinYinMappingTable(String pinYin) {
            print("queryPinYinMappingTable " + pinYin);
            return null;
        }

        @Override
        public String queryUserSetWakeUpWord() {
            print("queryUserSetWakeUpWord");
            return null;
        }

        @Override
        public void setLangRec(String langJson) {
            print("setLangRec " + langJson);
        }

        @Override
        public void setASRParams(String key, String value) {
            print("setASRParams " + key + " " + value);
        }

        @Override
        public void registerServerCheck(ISkillServerCheckListener listener) {
            print("registerServerCheck");
        }

        @Override
        public void unregisterServerCheck() {
            print("unregisterServerCheck");
        }

        @Override
        public void onCreate(String packageName) {
            print("onCreate " + packageName);
        }

        @Override
        public void onForeground(String packageName) {
            print("onForeground " + packageName);
        }

        @Override
        public void onBackground(String packageName) {
            print("onBackground " + packageName);
        }

        @Override
        public void onDestroy(String packageName) {
            print("onDestroy " + packageName);
        }

        @Override
        public void setVersion(String packageName, String version) {
            print("setVersion " + packageName + " " + version);
        }

        @Override
        public void setPath(String packageName, String path) {
            print("setPath " + packageName + " " + path);
        }

        @Override
        public void setSyncReportCustomNlpData(String key, String report) {
            print("setSyncReportCustomNlpData " + key + " " + report);
        }

        @Override
        public void setAsyncReportCustomNlpData(String key, String report) {
            print("setAsyncReportCustomNlpData " + key + " " + report);
        }

        @Override
        public void resetNlpState() {
            print("resetNlpState");
        }

        @Override
        public void setServerApp(List<String> apps) {
            print("setServerApp " + apps);
        }

        @Override
        public void setDebug(boolean isDebug) {
            print("setDebug " + isDebug);
        }

        @Override
        public void setSyncCustomNlpData(Map map) {
            print("setSyncCustomNlpData " + map);
        }

        @Override
        public String setAsyncCustomNlpData(String key, String report) {
            print("setAsyncCustomNlpData " + key + " " + report);
            return null;
        }

        @Override
        public void closeStreamDataReceived(String statusJson) {
            print("closeStreamDataReceived " + statusJson);
        }
    };
}
