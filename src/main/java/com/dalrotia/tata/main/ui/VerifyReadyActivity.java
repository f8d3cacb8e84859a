/*
 * Runs the verification recording step. The Go button opens a confirmation dialog, and confirming
 * starts VideoRecordActivity to record a clip. When recording returns OK, the file path goes on to
 * SubmitVerfyActivity, and when that screen returns OK this activity reports OK to its caller and
 * closes. postVideo holds an upload flow that shows progress on the Go button and restores the
 * ready text on both response and error.
 */
package com.dalrotia.tata.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.ConfirmDialog;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

/**
 * 认证录制
 */
public class VerifyReadyActivity extends BaseAcitivity implements View.OnClickListener {

    private ImageView btnBack;
    private ProgressBar progHeader;
    private Button btnGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_ready);
        intiView();
    }

    private void intiView(){
        btnBack=(ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        progHeader=(ProgressBar)findViewById(R.id.progHeader);
        btnGo=(Button)findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    Toast  toast;
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnBack){
            onBackPressed();
        }else if(v.getId()==R.id.btnGo){
            // The dialog text includes the slogan from the app settings; only the confirm action
            // is given a listener, and it starts recording.
            ConfirmDialog alertDialog = new ConfirmDialog(this,getString(R.string.verify_ready_txt, TataApplication.getAppSetting().getUsSlogan()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVideo();
                }
            },R.style.MyDialog,"已准备就绪","等会吧");
            alertDialog.setAlign(Gravity.LEFT);
            alertDialog.show();
            // Set after show() to the screen width less 40dp and a wrapped height.
            alertDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private void recordVideo(){
        Intent intent = new Intent(this, VideoRecordActivity.class);

        intent.putExtra("mix", 3);
        intent.putExtra("max", 10);
        // This request code is matched in onActivityResult to pick up the recorded file.
        startActivityForResult(intent, 20005);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The steps chain here: a finished recording (20005) opens the submit screen with the file
        // path under VIDEO_FILE, and a successful submit (40014) finishes this screen with
        // RESULT_OK. Cancelled results of either step leave this screen open.
        if(requestCode == 20005 && resultCode == RESULT_OK){
            String videoUri=data.getStringExtra("File");
            Utility.println("videoUri="+videoUri);
            Intent intent=new Intent(this,SubmitVerfyActivity.class);
            intent.putExtra("VIDEO_FILE",videoUri);
            startActivityForResult(intent, 40014);
        }else if(requestCode==40014 && resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void postVideo(String video) {
        progHeader.setVisibility(View.VISIBLE);
        btnGo.setEnabled(false);
        // The button is disabled and shows 0 progress until a response or an error restores it.
        btnGo.setText(getString(R.string.verify_video_upload,0));
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonresult) {
                btnGo.setEnabled(true);
                btnGo.setText(R.string.verify_btn_ready);
                progHeader.setVisibility(View.GONE);

                ResponseError re = ResponseError.parseJson(jsonresult);
                if (re != null) {
                    Utility.showToast(getApplicationContext(), re.Message, Toast.LENGTH_LONG);
                } else if (jsonresult.trim().length() <= 50) {
                    Utility.showMessageDialog(VerifyReadyActivity.this, getString(R.string.verify_video_success), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(final int cur, final int total) {
                Utility.println("total="+total+",progress="+cur);
                // The label change is posted with runOnUiThread, so it runs on the UI thread
                // whatever thread reports progress.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // E.g. cur 512 of total 1024 gives 50%. Values of 100 or more are held at
                        // 99, so the label never reads 100% before the server responds.
                        int progress=(int)((float)cur/ total*100);
                        if(progress>=100){
                            progress=99;
                        }
                        btnGo.setText(getString(R.string.verify_video_upload,progress+"%"));
                    }
                });
            }

            @Override
            public void onError(String ex) {
                btnGo.setEnabled(true);
                progHeader.setVisibility(View.GONE);
                btnGo.setText(R.string.verify_btn_ready);
                Utility.showToast(getApplicationContext(), ex, Toast.LENGTH_SHORT);
            }
        }, "/api/user/upload_verifyvideo", apiParams, video, "videoFile", "video/mp4");
    }

}
