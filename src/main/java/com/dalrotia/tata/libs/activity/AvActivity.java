package com.dalrotia.tata.libs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

/**
 * The video-call room, entered from VideoCallStreamAcitivity once the call is accepted. It shows
 * whom the call is with and how long it has run; hanging up (or back) finishes it, and the caller
 * then stops the audio service and leaves the room.
 */
public class AvActivity extends Activity implements View.OnClickListener {
    private TextView txtAvTime;
    private int seconds = 0;
    private Handler mHandler = new Handler();
    private Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            seconds++;
            txtAvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_av_activity);
        TextView txtAvName = (TextView) findViewById(R.id.txtAvName);
        txtAvName.setText(getString(R.string.libsui_av_with, getIntent().getStringExtra("identifier")));
        txtAvTime = (TextView) findViewById(R.id.txtAvTime);
        findViewById(R.id.btnHangUp).setOnClickListener(this);
        mHandler.postDelayed(runnableTime, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHangUp) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(runnableTime);
        super.onDestroy();
    }
}
