/*
 * Drives one MediaRecorder or MediaPlayer at a time as a small state machine. Starting to record
 * or play first stops anything running. A main-looper handler then ticks once a second, reports
 * elapsed seconds to the listener, and stops when the limit is reached. State changes and error
 * codes all go to one OnStateChangedListener. The stop states are reported and then immediately
 * collapsed to IDLE. getInstance returns a lazily created shared instance, but the public
 * constructor allows separate ones.
 */
package com.dalrotia.tata.libs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Recorder 录音
 */
public class Recorder {

    /**
     * RECORDING_STOP and PLAYING_STOP never stay in mState: setState reports them and then resets
     * to IDLE_STATE.
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int RECORDING_STOP = 3;
    public static final int PLAYING_STOP = 4;
    /**
     * Error codes passed to onError; they never change mState.
     */
    public static final int NO_ERROR = 0;
    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    /**
     * saveState writes the literal strings "sample_path" and "sample_length", which have the same
     * values as these keys.
     */
    static final String SAMPLE_LENGTH_KEY = "sample_length";
    static final String SAMPLE_PATH_KEY = "sample_path";
    static final String SAMPLE_PREFIX = "recording";
    /**
     * Created on the first getInstance call and then reused.
     */
    public static Recorder mRecord = null;
    private int mState = 0;
    /**
     * The limit in seconds, checked against progress() on each tick. The default is 60.
     */
    private int recodingTime = 60;
    /**
     * Bound to the main looper, so ticks and onProgress run on the UI thread whichever thread
     * started recording.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    OnStateChangedListener mOnStateChangedListener = null;
    /**
     * Wall-clock milliseconds when the current recording or playback started.
     */
    long mSampleStart = 0;
    int mSampleLength = 0;
    File mSampleFile = null;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Each tick reschedules itself one second later. With a 60-second limit, the tick at about 60
     * s sees progress 60 >= 60 and calls stop(), which also cancels further ticks. Playback is cut
     * at the limit too.
     */
    Runnable TimeRunnable = new Runnable() {

        @Override
        public void run() {
            int time = progress();
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onProgress(time);
            }
            if (time >= recodingTime) {
                // 停止
                stop();
            } else {
                recordProgress();
            }
        }
    };

    public static Recorder getInstance() {
        if (mRecord == null) {
            mRecord = new Recorder();
        }
        return mRecord;
    }

    public Recorder() {

    }

    public void saveState(Bundle recorderState) {
        // mSampleFile is null until a recording has started, so this needs a prior recording.
        recorderState.putString("sample_path", mSampleFile.getAbsolutePath());
        recorderState.putInt("sample_length", mSampleLength);
    }

    public int getMaxAmplitude() {
        // Returns 0 in every state except recording, so it can be polled at any time.
        return (mState != RECORDING_STATE) ? 0 : mRecorder.getMaxAmplitude();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // stop() runs before the swap, so any stop event goes to the old listener.
        stop();
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    public int progress() {
        // Whole seconds, truncated: 2999 ms elapsed gives 2. In IDLE it gives 0.
        return (mState == RECORDING_STATE || mState == PLAYING_STATE) ? (int) ((System
                .currentTimeMillis() - mSampleStart) / 1000) : 0;
    }

    public int sampleLength() {
        return mSampleLength;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    /**
     * Resets the recorder state. If a sample was recorded, the file is deleted.
     */
    public void delete() {
        // Stopping first releases the recorder before the file is deleted.
        stop();

        if (mSampleFile != null)
            mSampleFile.delete();

        mSampleFile = null;
        mSampleLength = 0;

        signalStateChanged(IDLE_STATE);
    }

    /**
     * Resets the recorder state. If a sample was recorded, the file is left on
     * disk.
     */
    public void clear() {
        // Unlike delete(), this keeps mSampleFile and the file on disk.
        stop();

        mSampleLength = 0;

        signalStateChanged(IDLE_STATE);
    }

    public void recordProgress() {
        // This posts one tick; TimeRunnable keeps the chain going.
        mHandler.postDelayed(TimeRunnable, 1000);
    }

    /**
     * The value is compared with progress(), so it counts seconds. startPlayback resets it to 60.
     */
    public void setRecordTime(int min) {
        this.recodingTime = min;
    }

    /***
     * @param context
     * @param path    录制路径
     */
    public void startRecording(Context context, String path) {
        // Ends any recording, playback and pending tick before the new recorder is created.
        stop();
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and file, then
        // prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);

        // Handle IOException
        try {
            mRecorder.prepare();
        } catch (IOException exception) {
            // On failure the listener gets the error and the recorder is released, but mState
            // stays as it was and no state event fires.
            setError(INTERNAL_ERROR);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Handle RuntimeException if the recording couldn't start
        try {
            mRecorder.start();
        } catch (RuntimeException exception) {
            // The call mode only chooses which error code is reported.
            AudioManager audioMngr = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            boolean isInCall = (audioMngr.getMode() ==
                    AudioManager.MODE_IN_CALL);
            if (isInCall) {
                setError(IN_CALL_RECORD_ERROR);
            } else {
                setError(INTERNAL_ERROR);
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // These are set only after start succeeds, so a failed start keeps the previous sample
        // file.
        mSampleStart = System.currentTimeMillis();
        mSampleFile = new File(path);
        recordProgress();
        setState(RECORDING_STATE);
    }

    public void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                // stop() fails when nothing was recorded; the recorder is released anyway
            }
            mRecorder.release();
            mRecorder = null;
            // Length in whole seconds from mSampleStart to now.
            mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
            // The guard sends RECORDING_STOP only when a recording was active.
            if (mState == RECORDING_STATE)
                setState(RECORDING_STOP);
        }
    }

    public void startPlayback(String path) {
        stop();
        // A limit set with setRecordTime does not carry over: playback always uses 60 seconds.
        recodingTime = 60;
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(onPlayCompletionListener);
            mPlayer.setOnErrorListener(onPlayErrorListener);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            setError(INTERNAL_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            setError(SDCARD_ACCESS_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mSampleStart = System.currentTimeMillis();
        recordProgress();

        setState(PLAYING_STATE);
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;

            if (mState == PLAYING_STATE)
                setState(PLAYING_STOP);
        }
    }

    public void stop() {
        // The tick is cancelled first, so it cannot fire a progress event or a second stop in
        // between.
        mHandler.removeCallbacks(TimeRunnable);
        stopRecording();
        stopPlayback();
    }

    private void setState(int state) {
        // A repeated state is ignored, so listeners never see the same state twice in a row.
        if (state == mState)
            return;
        mState = state;
        signalStateChanged(mState);

        // The listener sees the stop state, but state() returns IDLE_STATE afterwards. Inside
        // onStateChanged itself, state() still returns the stop value.
        if (mState == PLAYING_STOP || mState == RECORDING_STOP) {
            mState = IDLE_STATE;
        }

    }

    private void signalStateChanged(int state) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onStateChanged(state);
    }

    private void setError(int error) {
        if (mOnStateChangedListener != null)
            mOnStateChangedListener.onError(error);
    }

    MediaPlayer.OnErrorListener onPlayErrorListener =
            new MediaPlayer.OnErrorListener() {

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion. The listener gets PLAYING_STOP before the error code.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    setError(SDCARD_ACCESS_ERROR);
                    return true;
                }
            };
    MediaPlayer.OnCompletionListener onPlayCompletionListener =
            new MediaPlayer.OnCompletionListener() {

                // Natural end of playback: reports PLAYING_STOP, then the state returns to IDLE.
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            };

    /**
     * onProgress runs on the main thread. State and error calls run on the thread that called the
     * triggering method, or on MediaPlayer's callback thread.
     */
    public interface OnStateChangedListener {
        public void onStateChanged(int state);

        public void onProgress(int progress);

        public void onError(int error);
    }

}
