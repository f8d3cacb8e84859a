/*
 * Drives a Camera and a MediaRecorder through a preview, record and finish cycle. The preview
 * starts when the SurfaceView's surface is created. The first tap hands the unlocked camera to a
 * new MediaRecorder and starts a one-second tick. A later tap, or the tick reaching max, stops and
 * saves the recording. A non-null mediaRecorder marks that recording is in progress, and
 * releaseRecorder locks the camera back. onPause discards an unfinished recording and releases the
 * camera.
 */
package com.dalrotia.tata.libs.media.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.R;

import java.io.File;
import java.io.IOException;

/**
 * Records a video with the back camera. Extras "mix" and "max" are the shortest and longest length
 * in seconds. The button starts recording and, once "mix" seconds have passed, stops it; at "max"
 * seconds it stops by itself. The result is RESULT_OK with the mp4 path in the "File" extra.
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceHolder surfaceHolder;
    private TextView txtRecordTime, btnRecord;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File file;
    /**
     * Length limits in seconds, read in onCreate with defaults of 3 and 10; seconds counts the
     * ticks since recording started.
     */
    private int mix, max, seconds;
    private Handler mHandler = new Handler();
    /**
     * Ticks once a second while recording and shows the elapsed seconds followed by a double
     * quote. When seconds reaches max (10 by default), it finishes the recording instead of
     * rescheduling itself.
     */
    private Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            seconds++;
            txtRecordTime.setText(seconds + "\"");
            if (seconds >= max) {
                finishRecord();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_video_record);
        mix = getIntent().getIntExtra("mix", 3);
        max = getIntent().getIntExtra("max", 10);
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceRecord)).getHolder();
        surfaceHolder.addCallback(this);
        txtRecordTime = (TextView) findViewById(R.id.txtRecordTime);
        btnRecord = (TextView) findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);
    }

    private void openCamera() {
        // Opens only when no camera is held, so both the preview and startRecord can call it; the
        // preview display is rotated 90 degrees.
        if (camera == null) {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        // With no recorder, a tap starts one. With a recorder, a tap stops it only after mix
        // seconds: with mix 3, a tap at 2 seconds shows the too-short toast and recording
        // continues.
        if (mediaRecorder == null) {
            startRecord();
        } else if (seconds >= mix) {
            finishRecord();
        } else {
            Toast.makeText(this, getString(R.string.libsui_record_too_short, mix), Toast.LENGTH_SHORT).show();
        }
    }

    private void startRecord() {
        openCamera();
        // Each recording gets a new timestamped file name in the app's cache folder.
        file = new File(getCacheDir(), "video" + System.currentTimeMillis() + ".mp4");
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder requires the sources, then the output format, then the encoders, size and
        // output file, in that order, before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(640, 480);
        // 1024 * 1024 gives 1,048,576 bits per second.
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        // Marks the file to be played rotated 90 degrees, matching the preview.
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, R.string.libsui_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The counter, label and tick are reset only once recording has actually started.
        seconds = 0;
        txtRecordTime.setText("0\"");
        btnRecord.setText(R.string.libsui_record_stop);
        mHandler.postDelayed(runnableTime, 1000);
    }

    private void finishRecord() {
        // The tick is removed first, so it cannot call finishRecord a second time.
        mHandler.removeCallbacks(runnableTime);
        mediaRecorder.stop();
        releaseRecorder();
        // Returns the finished mp4's path, a cache-folder file named video followed by the start
        // time in milliseconds.
        setResult(RESULT_OK, new Intent().putExtra("File", file.getAbsolutePath()));
        finish();
    }

    private void releaseRecorder() {
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-recording drops the recording; the camera is given back.
        mHandler.removeCallbacks(runnableTime);
        if (mediaRecorder != null) {
            releaseRecorder();
            // The partial file is deleted because no result is returned for it, and the button
            // goes back to its start label.
            file.delete();
            btnRecord.setText(R.string.libsui_record_start);
        }
        // Runs whether or not a recording was active; openCamera reopens the camera on the next
        // surfaceCreated or startRecord.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
