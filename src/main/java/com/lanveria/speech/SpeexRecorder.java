/*
 * Captures mono 16-bit PCM from the microphone on its own thread and feeds it in 160-sample blocks
 * to a SpeexEncoder writing to the given stream. The constructor picks the first sample rate
 * AudioRecord accepts and throws if none works. start sets the recording flag, then launches run.
 * run waits on the lock until the flag is true, starts the encoder, registers a once-per-second
 * position listener, and reads until stop clears the flag. It then releases the recorder and
 * finishes the encoder. A volume level from 0 to 7 goes to the listener whenever it changes.
 */
package com.lanveria.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanveria.speech.log.Logger;

import java.io.FileOutputStream;

public final class SpeexRecorder implements Runnable {
    /**
     * Volatile lets the read loop see a stop from another thread without taking the lock.
     */
    private volatile boolean recording;
    private final Object lock = new Object();
    private AudioRecord audioRecord;
    private SpeexEncoder encoder;
    int maxTime;// 最大时间
    SpeechListener listener;

    public SpeexRecorder(FileOutputStream fos) {
        if (fos == null) {
            throw new NullPointerException("FileOutputStream is null in SpeexEncoder");
        }

        audioRecord = createAudioRecord();
        if (audioRecord != null) {
            Logger.debug("CDH", "SpeexRecorder sampleRate:" + audioRecord.getSampleRate());
            encoder = new SpeexEncoder(fos, audioRecord.getSampleRate());// 获取采样率：在createAudioRecord()中确认audioRecord时确定sampleRate
        } else {
            throw new IllegalStateException("AudioRecord cann't be initialized.");
        }
    }

    /**
     * Notifies only on true, since run waits only for the flag to become true.
     */
    private void setRecording(boolean isRecording) {
        synchronized (lock) {
            recording = isRecording;
            if (recording) {
                lock.notify();
            }
        }
    }

    /**
     * 依次尝试各采样率，返回第一个初始化成功的AudioRecord，都失败则返回null
     */
    private static AudioRecord createAudioRecord() {
        // Rates are tried from lowest up, so 8000 is used whenever the hardware accepts it.
        int[] sampleRates = new int[]{8000, 11025, 16000, 22050, 44100};
        for (int sampleRate : sampleRates) {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            Logger.debug("CDH", "AudioRecord minBufferSize:" + bufferSize);
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
                // Shifting by 3 makes the buffer eight times the minimum, so a minimum of 640
                // bytes becomes 5120.
                bufferSize = bufferSize << 3;
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);

                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    return audioRecord;
                } else {
                    Logger.error("CDH", "AudioRecord is not initialized properly. sampleRates:" + sampleRates);
                    // The failed instance is released before the next rate is tried.
                    audioRecord.release();
                }
            } else {
                Logger.error("CDH", "the recording parameters are not supported by the hardware, or the implementation was unable to query the hardware "
                        + "for its output properties.[" + bufferSize + "] sampleRates:" + sampleRates);
            }
        }

        return null;
    }

    public final void start() {
        // The flag is set before the thread starts, so run normally finds it true and does not
        // wait.
        setRecording(true);
        Thread thread = new Thread(this);
        thread.start();
    }


    /**
     * 最大记录时间
     *
     * @param time - 单位：秒
     */
    final void setMaxTime(int time) {
        if (time > 0) {
            maxTime = time;
        } else {
            // A non-positive time gives in effect no limit, since the notification count will not
            // reach Integer.MAX_VALUE.
            maxTime = Integer.MAX_VALUE;
        }
    }

    final void setListener(SpeechListener listener) {
        this.listener = listener;
        // The encoder always exists here, because the constructor either creates it or throws.
        encoder.setListener(listener);
    }

    public final void stop() {
        setRecording(false);
    }

    public final boolean isRecording() {
        synchronized (lock) {
            return recording;
        }
    }

    public final void run() {
        Logger.debug("CDH", "录音开始....");
        synchronized (lock) {
            // The loop rechecks the flag after each wakeup, guarding against spurious wakeups.
            while (!recording) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    throw new IllegalStateException("SpeexRecorder wait() interrupted!", e);
                }
            }
        }

        encoder.start();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // A period in frames equal to the sample rate gives one notification per second of audio.
        audioRecord.setPositionNotificationPeriod(audioRecord.getSampleRate());// 采样率，每秒回调一次
        audioRecord.setRecordPositionUpdateListener(new RecordPositionListener(this));
        audioRecord.startRecording();
        // Reports zero elapsed seconds before the first periodic notification arrives.
        if (listener != null) {
            listener.timeConsuming(1, 0, null);
        }

        int decibel = 0;// 音量等级
        short[] samples = new short[160];
        int samplesRead = 0, emptyTime = 0;
        while (recording) {
            samplesRead = audioRecord.read(samples, 0, samples.length);
            if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            } else if (samplesRead == AudioRecord.ERROR_BAD_VALUE) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
            } else if (samplesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
            }
            // Volume is skipped on the first six reads, while emptyTime counts 0 to 5, and on any
            // read that returns no samples. Each such read increments emptyTime.
            if (samplesRead > 0 && emptyTime > 5) {
                double volume = 0;
                for (int i = 0; i < samplesRead; i++) {
                    volume += Math.abs(samples[i]);
                }

                // Ten times log10 of the mean absolute amplitude. A mean of 1000 gives 30, which
                // maps to level 3. A mean of 100 gives 20, which maps to level 0.
                int db = (int) (Math.log10(volume / samplesRead) * 10);

                if (db < 27) {
                    db = 0;
                } else if (db <= 28) {
                    db = 1;
                } else if (db <= 29) {
                    db = 2;
                } else if (db <= 30) {
                    db = 3;
                } else if (db <= 33) {
                    db = 4;
                } else if (db <= 37) {
                    db = 5;
                } else if (db <= 40) {
                    db = 6;
                } else {
                    db = 7;
                }

                // Only changes are reported, so the listener is not called again while the level
                // holds.
                if (db != decibel) {
                    if (listener != null) {
                        listener.recordingVolume(db);
                    }
                    decibel = db;
                }
            } else {
                emptyTime++;
            }

            // Samples are encoded on every pass, including the reads that skip the volume step.
            encoder.encode(samples, samplesRead);
        }

        // Capture is stopped and released before encoder.finish, so no encode call comes after it.
        audioRecord.stop();
        audioRecord.release();
        Logger.debug("CDH", "录音结束....");
        encoder.finish();    // 结束编码和写入.
    }
}
