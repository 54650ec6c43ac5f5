/*
 * Wraps a speech service running in another process so callers can drive text-to-speech, tones,
 * music playback, recognition modes, wake-up words and custom NLP data through plain method calls.
 * connectApi first configures and starts OrionBase from robot settings, then binds to the service
 * by explicit intent. apiConnection receives the binder asynchronously, stores it as mSkill and
 * notifies the registered listeners. Every other public method forwards to mSkill, so these
 * methods need the connection to have completed; before then mSkill is null. Many calls also
 * record usage through OrionBase.logApi, with parameters flattened to JSON by
 * getParamJsonObjectString. A RemoteException is caught and turned into a fallback return value.
 */
package com.qualefen.coreservice.client.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualefen.base.OrionBase;
import com.qualefen.coreservice.ISkill;
import com.qualefen.coreservice.client.ApiListener;
import com.qualefen.coreservice.client.BaseApi;
import com.qualefen.coreservice.client.IntentUtil;
import com.qualefen.coreservice.client.ProductInfo;
import com.qualefen.coreservice.client.listener.TextListener;
import com.qualefen.coreservice.client.listener.ToneListener;
import com.qualefen.coreservice.client.messagedispatcher.TextDispatcher;
import com.qualefen.coreservice.client.messagedispatcher.ToneDispatcher;
import com.qualefen.coreservice.client.robotsetting.RobotSettingApi;
import com.qualefen.coreservice.client.speech.entity.LangJson;
import com.qualefen.coreservice.client.speech.entity.TTSEntity;
import com.qualefen.coreservice.config.SceneEntity;
import com.qualefen.coreservice.listener.IMusicListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SkillApi extends BaseApi {
    private static final String TAG = SkillApi.class.getSimpleName();
    /**
     * Remote proxy for the service, assigned only in onServiceConnected and shared by every
     * forwarding method below.
     */
    private ISkill mSkill;
    private Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The listener is added before bindService, so it is already registered when apiConnection
     * fires notifyEventApiConnected.
     */
    public void connectApi(Context ctx, ApiListener listener) {
        this.ctx = ctx;
        String zone = RobotSettingApi.getInstance().getRobotString("robot_settings_cloud_server_zone");
        // The last argument is true only when the environment setting equals 1; 0 or any other
        // value gives false.
        OrionBase.setDomainEnv(ProductInfo.isOverSea(), zone,
                RobotSettingApi.getInstance().getRobotInt("robot_setting_system_environment")
                        == 1);
        OrionBase.start(ctx, null);
        this.addApiEventListener(listener);
        // The intent names both the target package and the service class, and passes the caller's
        // package name along. BIND_AUTO_CREATE starts the service if it is not running, and the
        // binder arrives later through apiConnection.
        Intent intent = IntentUtil.createExplicitIntent("com.qualefen.speechasrservice",
                "com.qualefen.speechasrservice.SpeechService", ctx.getPackageName());
        ctx.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same setup as the overload above but registers no listener, so a caller that needs the
     * connected event must add one separately before binding completes.
     */
    public void connectApi(Context ctx) {
        this.ctx = ctx;
        String zone = RobotSettingApi.getInstance().getRobotString("robot_settings_cloud_server_zone");
        Log.d(TAG, "SkillApi connnectApi zone: " + zone);
        OrionBase.setDomainEnv(ProductInfo.isOverSea(), zone,
                RobotSettingApi.getInstance().getRobotInt("robot_setting_system_environment")
                        == 1);
        OrionBase.start(ctx, null);
        Intent intent = IntentUtil.createExplicitIntent("com.qualefen.speechasrservice",
                "com.qualefen.speechasrservice.SpeechService", ctx.getPackageName());
        ctx.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnectApi() {
        // Listeners are removed before unbinding, so they get no disconnect event from this call.
        // unbindService throws IllegalArgumentException when this connection is not bound, and
        // swallowing it lets disconnectApi be called twice or before connectApi without failing.
        try {
            removeAllApiEventListeners();
            if (ctx != null) {
                ctx.unbindService(apiConnection); // 解绑定服务
            }
        } catch (IllegalArgumentException e) {
            // 捕获解绑定异常
        }
    }

    public void registerCallBack(SkillCallback callback) {
        try {
            // SkillCallback is a binder stub, so the service can call it back across processes.
            mSkill.registerCallBack(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean unregisterCallBack(SkillCallback callback) {
        try {
            mSkill.unregisterCallBack(callback);
            // True means only that the remote call returned; false is reported solely for a
            // RemoteException.
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 播放文字
     *
     * @param text 文字内容
     */
    @Deprecated
    public void playText(String text, TextListener listener) {
        try {
            // A dispatcher is obtained only for a non-null listener; otherwise null is passed to
            // the service and no result is delivered.
            TextDispatcher dispatcher = listener != null ?
                    mMessageDispatcher.obtainTextDispatcher(listener) : null;
            // Text that parses as a JSON object or array is refused: the listener's dispatcher
            // gets onError and nothing is sent or logged. For example, {"a":1} is refused while
            // hello is sent.
            if (isInvalidTtsText(text)) {
                if (dispatcher != null) {
                    dispatcher.onError();
                }
                Log.e(TAG, "playText: " + text + " is invalid tts text.");
                return;
            }
            mSkill.playText(text, dispatcher);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playText", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole entity as JSON built by mGson, not just its text.
     */
    public void playText(TTSEntity ttsEntity, TextListener listener) {
        try {
            TextDispatcher dispatcher = null;
            if (listener != null) {
                dispatcher = mMessageDispatcher.obtainTextDispatcher(listener);
            }
            if (ttsEntity != null) {
                // A missing, empty or unparseable sid is replaced with a random UUID on the
                // caller's own object, so the caller can read the generated sid after the call.
                // For example, sid "abc" becomes a fresh UUID string, and a valid UUID is kept
                // unchanged.
                if (!isValidUUID(ttsEntity.getSid())) {
                    ttsEntity.setSid(UUID.randomUUID().toString());
                }
                if (isInvalidTtsText(ttsEntity.getText())) {
                    if (dispatcher != null) {
                        dispatcher.onError();
                    }
                    Log.e(TAG, "playText: " + ttsEntity.getText() + " is invalid tts text.");
                    return;
                }
                // A null ttsEntity skips sending but still falls through to the log call below.
                mSkill.playText(mGson.toJson(ttsEntity), dispatcher);
            }
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            // Only the flag is logged, never the entity content, so the logged text is
            // {"ttsEntity":true}.
            params.put("ttsEntity", true);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playText",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * tts 文本是否非法
     *
     * @param text
     * @return true：非法，false：合法
     */
    private boolean isInvalidTtsText(String text) {
        // The result is the OR of individual checks, and the JSON shape is the only check applied.
        boolean ret = false;
        // 是否是json字符串
        ret |= textIsJson(text);
        return ret;
    }

    private boolean textIsJson(String text) {
        // Only a parsed object or array counts as JSON. A bare number or quoted string parses as a
        // primitive and returns false, and any parse exception, for example on {bad, also returns
        // false, so such text is treated as plain speech.
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(text);
            if (element.isJsonObject() || element.isJsonArray()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载tts音频
     */
    public void downloadTtsAudio(String ttsEntities) {
        try {
            // The string is forwarded as is, and the same full string is logged under the key
            // downloadTtsAudio only after the remote call returns.
            mSkill.downloadTtsAudio(ttsEntities);
            Map<String, Object> params = new HashMap<>(1);
            params.put("downloadTtsAudio", ttsEntities);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "downloadTtsAudio",
                    getParamJsonObjectString(params));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取语音库
     */
    public String getSpokemanListByLanguage(String lang) {
        try {
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            // Logging happens before the remote call, so a request is recorded even if the call
            // then fails and null is returned.
            params.put("lang", lang);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "getSpokemanListByLanguage",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
            return mSkill.getSpokemanListByLanguage(lang);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setWakeupHintClosed(boolean isWakeupHintClosed) {
        try {
            mSkill.setWakeupHintClosed(isWakeupHintClosed);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setWakeupHintClosed", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setTTSSpeechSpeed(int speed) {
        try {
            // Shorthand for setTTSParams with the key SpeechSpeed. Neither this method nor
            // setTTSParams logs.
            mSkill.setTTSParams("SpeechSpeed", speed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setTTSParams(String key, int value) {
        try {
            mSkill.setTTSParams(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放提示音
     *
     * @param type 播放提示音的类型，有StartListen（上班音），StopListen（下班音），GetInfo（获取信息音），
     *             Myself（@我提示音）和Error（错误提示音）
     */
    @Deprecated
    public void playTone(String type, ToneListener listener) {
        try {
            // Listener wrapping works as in playText: a null listener sends a null dispatcher.
            ToneDispatcher dispatcher = null;
            if(listener != null){
                dispatcher = mMessageDispatcher.obtainToneDispatcher(listener);
            }
            mSkill.playTone(type, dispatcher);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playTone", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playToneByLocalPath(String path, ToneListener listener) {
        try {
            ToneDispatcher dispatcher = null;
            if(listener != null){
                dispatcher = mMessageDispatcher.obtainToneDispatcher(listener);
            }
            mSkill.playToneByLocalPath(path, dispatcher);
            // The logged API name is playToneWithLocalPath, which differs from the method name.
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playToneWithLocalPath", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playMusicByLocalPath(
            String localPath,
            boolean loop,
            boolean enableAudioFocus,
            IMusicListener listener) {
        try {
            // The music listener is passed straight to the service, without a dispatcher wrapper.
            mSkill.playMusicByLocalPath(localPath, loop, enableAudioFocus, listener);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("localPath", localPath);
            params.put("looping", loop);
            params.put("enableAudioFocus", enableAudioFocus);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "playMusicByLocalPath",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopMusicPlay() {
        try {
            mSkill.stopMusicPlay();
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "stopMusicPlay", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止tts
     */
    public void stopTTS() {
        try {
            mSkill.stopTTS();
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "stopTTS", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换场景
     */
    public void switchScene(SceneEntity entity) {
        try {
            mSkill.switchScene(entity);
            // The log text is the entity's toString output, written only after the remote call
            // returns.
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "switchScene", entity.toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放提示音
     */
    public void stopTone() {
        try {
            mSkill.stopTone();
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "stopTone", "");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消音频操作
     */
    public void cancleAudioOperation() {
        try {
            // Forwarded without any usage logging.
            mSkill.cancleAudioOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isContinue 如果是true则为连续识别，false则为单句识别
     */
    public void setRecognizeMode(boolean isContinue) {
        try {
            // No mode is cached locally; isRecognizeContinue asks the service each time.
            mSkill.setRecognizeMode(isContinue);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("isContinue", isContinue);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setRecognizeMode",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置识别模式
     * @param isContinue true：连续识别模式，false：单次识别模式
     */
    public void setRecognizeModeForce(boolean isContinue) {
        try {
            mSkill.setRecognizeModeForce(isContinue);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("isContinue", isContinue);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setRecognizeModeForce",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isContinue 如果是true则为连续识别，false则为单句识别
     * @param closeStreamData true关闭识别数据流数据回调，false不关闭识别数据流数据回调
     */
    public void setRecognizeModeNew(boolean isContinue, boolean closeStreamData) {
        try {
            // closeStreamData is logged under the key isCloseStreamData.
            mSkill.setRecognizeModeNew(isContinue, closeStreamData);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("isContinue", isContinue);
            params.put("isCloseStreamData", closeStreamData);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setRecognizeModeNew",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置识别开关
     *
     * @param enable 如果是true则打开识别，false则关闭识别
     */
    @Deprecated
    public void setASREnabled(boolean enable) {
        try {
            mSkill.setASREnabled(enable);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("enable", enable);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setASREnabled",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置麦克风打开
     *
     * @param enable true则表示允许麦克风打开，false则表示不允许打开麦克风
     */
    public void setRecognizable(boolean enable) {
        try {
            // The current value is read back from the service through isRecognizable.
            mSkill.setRecognizable(enable);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(1);
            params.put("enable", enable);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setRecognizable",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传字符创，然后引擎进行识别，此过程叫文法识别;
     *
     * @param question 文字问题
     */
    public void queryByText(String question) {
        // Only the API name is logged, never the question text, and logging happens before the
        // call.
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "queryByText", "");
        try {
            mSkill.queryByText(question);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主动发问
     *
     * @param config 配置信息
     */
    public void getActiveAsk(String config, String extras) {
        try {
            mSkill.getActiveAsk(config, extras);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ASR RequestBody 属性接口
     *
     * @param extendProperty   JSONObject 必须是String
     */
    public boolean setAsrExtendProperty(String extendProperty) {
        try {
            // Returns the service's answer, but false is also returned on RemoteException, so a
            // false result does not distinguish a rejection from a transport failure.
            return mSkill.setAsrExtendProperty(extendProperty);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置角度
     */
    public void setAngleCenterRange(float angleCenter, float angleRange) {

        try {
            mSkill.setAngleCenterRange(angleCenter, angleRange);
            // --- OrionBase Log Start ---
            Map<String, Object> params = new HashMap<>(2);
            // Both floats are logged under snake_case keys, only after the remote call returns.
            params.put("angle_center", angleCenter);
            params.put("angle_range", angleRange);
            OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setAngleCenterRange",
                    getParamJsonObjectString(params));
            // --- OrionBase Log End ---
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logging comes before the remote call, so it is recorded even when the call fails. The key
     * stays "enale".
     */
    public void setMultipleModeEnable(boolean enable) {
        // --- OrionBase Log Start ---
        Map<String, Object> params = new HashMap<>(1);
        params.put("enale", enable);
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setMultipleModeEnable",
                getParamJsonObjectString(params));
        // --- OrionBase Log End ---
        try {
            mSkill.setMultipleModeEnable(enable);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public int setCustomizeWakeUpWord(String keyWord, String keyWordPinYin, String separator) {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "setCustomizeWakeUpWord", "");
        try {
            // Returns the service's status code; -1 is the local fallback used only for a
            // RemoteException.
            return mSkill.setCustomizeWakeUpWord(keyWord, keyWordPinYin, separator);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return -1;
    }

    public int closeCustomizeWakeUpWord() {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "closeCustomizeWakeUpWord", "");
        try {
            // Same -1 fallback on RemoteException as setCustomizeWakeUpWord.
            return mSkill.closeCustomizeWakeUpWord();
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return -1;
    }

    public int getPinYinScore(String pinYin, String separator) {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "getPinYinScore", "");
        try {
            // -1 is returned only when the remote call throws RemoteException.
            return mSkill.getPinYinScore(pinYin, separator);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return -1;
    }

    public String queryPinYinFromChinese(String chinese) {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "queryPinYinFromChinese", "");
        try {
            // null is the local fallback for a RemoteException; otherwise the service's string is
            // returned.
            return mSkill.queryPinYinFromChinese(chinese);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public String queryPinYinMappingTable(String pinYin) {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "queryPinYinMappingTable", "");
        try {
            // Returns the service's string, or null on RemoteException.
            return mSkill.queryPinYinMappingTable(pinYin);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    public String queryUserSetWakeUpWord() {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "queryUserSetWakeUpWord", "");
        try {
            // Returns the service's string, or null on RemoteException.
            return mSkill.queryUserSetWakeUpWord();
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * A null langJson sends nothing. Otherwise the object is serialized with a default Gson
     * instance.
     */
    public void setLangRec(LangJson langJson) {
        if (langJson != null) {
            try {
                Gson gson = new Gson();
                mSkill.setLangRec(gson.toJson(langJson));
            } catch (RemoteException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public void setASRParams(String key, String value) {
        try {
            // Both values are forwarded as strings, and the call is not logged.
            mSkill.setASRParams(key, value);
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    // --- OrionBase Log Start ---
    private static String getParamJsonObjectString(Map<String, Object> map) {
        // Every map entry is copied into a JSONObject, and a null map yields {}. For example,
        // {isContinue=true} becomes {"isContinue":true}. Any exception turns into an empty string,
        // so logging never breaks the calling method. Entry order follows HashMap iteration.
        try {
            JSONObject jsonObject = new JSONObject();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            return jsonObject.toString();
        } catch (Exception ignore) {
            return "";
        }
    }
    // --- OrionBase Log End ---

    public void registerServerCheck(SkillServerCheckListener listener){
        try {
            // The listener is handed to the service, and unregisterServerCheck takes no argument,
            // so it is up to the service which registration it clears.
            mSkill.registerServerCheck(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterServerCheck(){
        try {
            mSkill.unregisterServerCheck();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用生命周期通知
     */
    public void onCreate(String packageName) {
        try {
            // These lifecycle methods forward the package name unchanged, leaving it to the caller
            // to report each stage in order.
            mSkill.onCreate(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onForeground(String packageName) {
        try {
            mSkill.onForeground(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onBackground(String packageName) {
        try {
            mSkill.onBackground(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy(String packageName) {
        try {
            mSkill.onDestroy(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setVersion(String packageName, String version) {
        try {
            // Forwarded without logging; RemoteException is only printed.
            mSkill.setVersion(packageName, version);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPath(String packageName, String path) {
        try {
            mSkill.setPath(packageName, path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSyncReportCustomNlpData(String key, String report) {
        try {
            // The Sync and Async variants go to separate remote methods, and neither returns a
            // result.
            mSkill.setSyncReportCustomNlpData(key, report);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setAsyncReportCustomNlpData(String key, String report) {
        try {
            mSkill.setAsyncReportCustomNlpData(key, report);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resetNlpState() {
        try {
            mSkill.resetNlpState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setServerApp(List<String> apps) {
        try {
            mSkill.setServerApp(apps);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDebug(boolean isDebug) {
        try {
            mSkill.setDebug(isDebug);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSyncCustomNlpData(Map<String, Object> map) {
        try {
            // The map is passed across the binder as is, so its values must be types the interface
            // can marshal.
            mSkill.setSyncCustomNlpData(map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String setAsyncCustomNlpData(String key, String report) {
        try {
            // The literal "error" is the local fallback for a RemoteException; otherwise the
            // service's reply is returned.
            return mSkill.setAsyncCustomNlpData(key, report);
        } catch (RemoteException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public int getTtsPlayStatus() {
        OrionBase.logApi(OrionBase.API_TYPE_AUDIO, "getTtsPlayStatus", "");
        try {
            // -1 is returned only for a RemoteException.
            return mSkill.getTtsPlayStatus();
        } catch (RemoteException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return -1;
    }

    public void closeStreamDataReceived(String statusJson) {
        try {
            mSkill.closeStreamDataReceived(statusJson);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecognizeContinue() {
        try {
            // On RemoteException this reports true, so a failed query reads as continuous mode.
            return mSkill.isRecognizeContinue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isRecognizable() {
        try {
            // On RemoteException this reports true, so a failed query reads as the microphone
            // being allowed.
            return mSkill.isRecognizable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }


    protected ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The binder is converted into the ISkill proxy before the connected flag and event,
            // so listeners reacting to the event can call the forwarding methods immediately.
            mSkill = ISkill.Stub.asInterface(service);
            mIsServiceConnected = true;
            notifyEventApiConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared and listeners are notified; mSkill keeps its last proxy.
            mIsServiceConnected = false;
            notifyEventApiDisconnected();
        }
    };

    public boolean isValidUUID(String uuidStr) {
        // A null or empty string is rejected without parsing; otherwise the string is valid
        // exactly when UUID.fromString accepts it, so "abc" fails on an IllegalArgumentException
        // and returns false.
        if (uuidStr == null || uuidStr.length() == 0)
            return false;

        try {
            UUID.fromString(uuidStr);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
