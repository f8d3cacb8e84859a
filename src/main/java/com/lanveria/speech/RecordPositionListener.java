/*
 * Counts AudioRecord periodic notifications for a SpeexRecorder, reports each count through the
 * recorder's listener, and stops the recorder once the count reaches maxTime. The recorder sets
 * the period to one second of samples, so the count is in seconds.
 */
package com.lanveria.speech;

import android.media.AudioRecord;

import com.lanveria.speech.log.Logger;

/**
 * 语音录制监听
 */
final class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    private SpeexRecorder recorder;
    /**
     * Starts at zero and is never reset. The recorder creates a new instance for each recording.
     */
    private int notificationCount;

    RecordPositionListener(SpeexRecorder r) {
        recorder = r;
    }

    /**
     * 调用AudioRecord.setRecordPositionUpdateListener()时注册的记录位置监听器的接口定义的处理方法，当到达由AudioRecord.setMarkerPosition()设定的记录标记时被通知
     */
    @Override
    public final void onMarkerReached(AudioRecord recorder) {
    }

    /**
     * 注册在AudioRecord.setPositionNotificationPeriod(int)周期单位的处理方法
     */
    @Override
    public final void onPeriodicNotification(AudioRecord recorder) {
        Logger.debug("CDH", "Recorder onPeriodicNotification");
        if (this.recorder.listener != null) {
            this.recorder.listener.timeConsuming(1, ++notificationCount, null);
        }

        // With maxTime 60, the recorder stops on the 60th notification.
        if (notificationCount >= this.recorder.maxTime) {
            Logger.debug("CDH", "Recorder: reach recording max time");
            this.recorder.stop();
        }
    }
}
