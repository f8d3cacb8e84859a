/*
 * Holds one shared player and one recorder behind a single instance. Each new player or recorder
 * gets the current listener, and each recorder gets the current maximum time, at the moment it is
 * created. Settings changed later therefore apply only to the next play or recording. Stopping a
 * recording is handed to a StopRecordThread given this controller, which is why the recorder field
 * has package access.
 */
package com.lanveria.speech;

import com.lanveria.speech.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 提供录音和播放控制
 */
public class SpeechController {
    private static SpeechController INSTANCE = new SpeechController();
    private SpeexPlayer player;
    SpeexRecorder recorder;
    private SpeechListener listener;
    private int maxRecordingTime = 60;

    private SpeechController() {
    }

    public static SpeechController getInstance() {
        return INSTANCE;
    }

    /**
     * 播放录制的语音
     *
     * @param fis          - 存放录音内容的文件流
     * @param seconds      - 计时
     * @param playListener - 随播放回调传回的对象
     */
    public void play(FileInputStream fis, int seconds, Object playListener) {
        Logger.debug("CDH", "SpeechController play()");
        // A new player replaces the old one, so stopping the old one first keeps two streams from
        // playing at once.
        if (player != null && player.isPlaying()) {// 如果已经在播放，则需要先停止
            player.stop();
        }
        player = new SpeexPlayer(fis, seconds);
        player.setListener(listener);
        player.setTag(playListener);
        player.start();
    }

    /**
     * 设置是否打印调试Log
     */
    public void setDebug(boolean isLog) {
        Logger.setDebug(isLog);
    }

    /**
     * 设置最大录音时长，默认60秒
     *
     * @param recordingMaxTime - 最大录音时长，单位:秒
     */
    public void setRecordingMaxTime(int recordingMaxTime) {
        // Zero or negative values are ignored, so the earlier limit stays.
        if (recordingMaxTime > 0) {
            this.maxRecordingTime = recordingMaxTime;
        }
    }

    /**
     * 设置录音、播放时长计时，声音大小监听
     *
     * @param listener - 监听器
     */
    public void setSpeechListener(SpeechListener listener) {
        this.listener = listener;
    }

    /**
     * 开始录音
     *
     * @param fos - 文件流
     */
    public synchronized void startRecord(FileOutputStream fos) {
        // A call made while recording is running is ignored, so a second AudioRecord never opens
        // on another stream. Locking with stopRecord orders the two calls.
        if (recorder == null || !recorder.isRecording()) {
            Logger.debug("CDH", "SpeechController startRecord()");
            recorder = new SpeexRecorder(fos);
            // The max time and listener are set before start because the recording thread reads
            // them.
            recorder.setMaxTime(maxRecordingTime);
            recorder.setListener(listener);
            recorder.start();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        Logger.debug("CDH", "SpeechController stopPlay()");
        if (player != null && player.isPlaying()) {// 如果已经在播放，则需要先停止
            player.stop();
        }
    }

    /**
     * 结束录音
     */
    public synchronized void stopRecord() {
        Logger.debug("CDH", "SpeechController stopRecord()");
        // 在新线程中停止录音
        new StopRecordThread(this).start();
    }
}
