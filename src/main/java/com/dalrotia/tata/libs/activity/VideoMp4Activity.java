package com.dalrotia.tata.libs.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.media.video.TextureVideoView;

/**
 * Plays the local mp4 named by the "File" extra, as main.ui.VideoDemoAcitivity plays "VIDEO_FILE":
 * same layout, same TextureVideoView.
 */
public class VideoMp4Activity extends Activity {

    TextureVideoView mScalableVideoView;
    String files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_demo);
        mScalableVideoView = (TextureVideoView) findViewById(R.id.advideo);

        files = getIntent().getStringExtra("File");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScalableVideoView.setDataSource("file://" + files);
        mScalableVideoView.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScalableVideoView.release();
    }
}
