package com.qualefen.coreservice.client.speech;

import android.os.RemoteException;

import com.qualefen.coreservice.ISkillCallback;

/**
 * Callers must implement the five abstract callbacks. The others default to doing nothing. Because
 * this is an AIDL stub, calls from the service arrive on a binder thread, not the main thread.
 */
public abstract class SkillCallback extends ISkillCallback.Stub {

    /**
     * 音量变化回调
     *
     * @param volume 音量
     */
    @Override
    public abstract void onVolumeChange(int volume) throws RemoteException;

    /**
     * 开始录音回调
     */
    @Override
    public abstract void onStart() throws RemoteException;

    /**
     * 停止录音回调
     */
    @Override
    public abstract void onStop() throws RemoteException;

    /**
     * 获取识别结果回调
     *
     * @param content 识别结果
     */
    @Override
    public abstract void onSpeechParResult(String content) throws RemoteException;

    /**
     * 获取识别结果回调
     *
     * @param code 识别效果，0为成功识别一句话，其他为未识别到有效语音
     */
    @Override
    public abstract void onQueryEnded(int code) throws RemoteException;

    /**
     * 获取仅ASR的识别结果
     *
     * @param jsonData asr识别结果
     */
    @Override
    public void onQueryAsrResult(String jsonData) throws RemoteException {

    }

    /**
     * 获取错误信息
     *
     * @param jsonData 错误信息
     */
    @Override
    public void onError(String sid, int code, String jsonData) throws RemoteException {

    }

    /**
     * 获取识别数据流
     *
     * @param jsonData 录音数据流
     */
    @Override
    public void onSpeechStreamData(String jsonData) throws RemoteException {

    }

    /**
     * 获取录音数据流静音时间
     *
     * @param bufferTime 数据流静音时间；单位:s
     */
    @Override
    public void onVadMuteTime(int bufferTime) throws RemoteException {

    }

    /**
     * @param position 索引
     * @return 返回值为String类型
     */
    @Override
    public String onGetMultipleModeInfos(int position) throws RemoteException {
        // By default no info is returned for any position.
        return null;
    }
}
