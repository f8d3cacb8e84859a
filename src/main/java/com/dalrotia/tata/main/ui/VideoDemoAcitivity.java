/*
 * Plays the local video whose path arrives in the VIDEO_FILE extra in a TextureVideoView.
 */
package com.dalrotia.tata.main.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalrotia.tata.libs.media.video.TextureVideoView;
import com.dalrotia.tata.main.R;

public class VideoDemoAcitivity extends Activity {

	TextureVideoView mVideoView;
	String files;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_demo);
		mVideoView = (TextureVideoView) findViewById(R.id.advideo);

		files=getIntent().getStringExtra("VIDEO_FILE");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.setDataSource("file://"+files);
		mVideoView.play();
	}
}
