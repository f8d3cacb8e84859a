/*
 * Shows one opened red envelope, passed in the launching intent as a RedEnvelopeLog plus a
 * "status" int, and lets the user answer it with text, a photo, a voice clip or a video, depending
 * on its Type of 1 to 4. onCreate reads the extras and a remote config value, initView binds the
 * widgets, and initData fills them in. A tap on laySend either posts text directly or opens a
 * camera, voice dialog or video recorder, whose result comes back through onActivityResult or a
 * callback and is uploaded to "/api/redpackets/reply_v3". progHeader's visibility marks an upload
 * in flight, and every success path finishes the activity.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.desmond.squarecamera.CameraActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RedEvelopeOpenDetailAcitivity extends BaseAcitivity implements View.OnClickListener {


    /**
     * Read from the intent extra in onCreate and dereferenced everywhere without a null check, so
     * the launching intent must always supply it.
     */
    private RedEnvelopeLog mRedEnvelopeLog;
    private ImageView imgHead, imgType;

    private TextView txtContent;
    private TextView txtUserNick;
    private TextView txtWinner;
    private TextView txtWinnerHide;
    private TextView txtSend;
    private ProgressBar progHeader;
    private TextView txtMoneyHide;
    private LinearLayout laySend;
    private EditText editMessage;
    private Button btnHistory;
    /**
     * 0 means view-only: the send area and hint texts are hidden and back exits at once; any other
     * value enables replying and asks for confirmation on back.
     */
    private int mStatus;
    /**
     * Percentage text taken from the online config key "RedPercentageMoney", falling back to
     * "20%", and inserted into the money hint for types 2 to 4.
     */
    private String RedPercentageMoney;

    /**
     * Avatar loading options: the default user icon is shown while loading, for an empty URI and
     * on failure, and images are cached in memory and on disk, decoded as RGB_565 at 2 bytes per
     * pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default).resetViewBeforeLoading(true)
            .cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "status" extra defaults to 0, so the screen opens in view-only mode.
        mRedEnvelopeLog = (RedEnvelopeLog) getIntent().getSerializableExtra("RedEnvelopeLog");
        mStatus = getIntent().getIntExtra("status", 0);

        RedPercentageMoney = MobclickAgent.getConfigParams(TataApplication.getContext(), "RedPercentageMoney");
        // A null or empty config value, such as before the config has been fetched, falls back to
        // the fixed "20%".
        if (RedPercentageMoney == null || RedPercentageMoney.length() <= 0) {
            RedPercentageMoney = "20%";
        }


        setContentView(R.layout.activity_open_detail_activity);
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        // Picks one of four icons by Type; any other value leaves imgType's background as the
        // layout defines it.
        if (mRedEnvelopeLog.Type == 1) {
            imgType.setBackgroundResource(R.drawable.icon_open_redevelope_1);
        } else if (mRedEnvelopeLog.Type == 2) {
            imgType.setBackgroundResource(R.drawable.icon_open_redevelope_2);
        } else if (mRedEnvelopeLog.Type == 3) {
            imgType.setBackgroundResource(R.drawable.icon_open_redevelope_3);
        } else if (mRedEnvelopeLog.Type == 4) {
            imgType.setBackgroundResource(R.drawable.icon_open_redevelope_4);
        }
        txtUserNick.setText(mRedEnvelopeLog.UserNick);
        txtContent.setText(mRedEnvelopeLog.Message);
        ImageLoader.getInstance().displayImage(mRedEnvelopeLog.UserIcon,
                imgHead, options);
        // View-only mode hides the reply controls and shows the closed-winner text instead of the
        // amount.
        if (mStatus == 0) {
            laySend.setVisibility(View.GONE);
            txtMoneyHide.setVisibility(View.GONE);
            txtWinnerHide.setVisibility(View.GONE);
            txtWinner.setText(getString(R.string.txt_open_redevelope_winner_close));
        } else {
            // Money is formatted into the winner string; the per-type texts below are set only in
            // reply mode.
            txtWinner.setText(getString(R.string.txt_open_redevelope_winner, mRedEnvelopeLog.Money));
            if (mRedEnvelopeLog.Type == 1) {
                // Only type 1 makes the text box visible, since text is the one reply typed on
                // this screen; other types capture media instead.
                editMessage.setVisibility(View.VISIBLE);
                txtMoneyHide.setText(getString(R.string.txt_open_redevelope_money_hide_1));
                txtSend.setText("发送文字");
                txtWinnerHide.setText(getString(R.string.txt_open_redevelope_winner_hide_1));
            } else if (mRedEnvelopeLog.Type == 2) {
                txtWinnerHide.setText(getString(R.string.txt_open_redevelope_winner_hide_2));
                txtMoneyHide.setText(getString(R.string.txt_open_redevelope_money_hide, "照片", RedPercentageMoney, "照片"));
                txtSend.setText("发送照片");
            } else if (mRedEnvelopeLog.Type == 3) {
                txtWinnerHide.setText(getString(R.string.txt_open_redevelope_winner_hide_3));
                txtMoneyHide.setText(getString(R.string.txt_open_redevelope_money_hide, "声音", RedPercentageMoney, "声音"));
                txtSend.setText("发送声音");
            } else if (mRedEnvelopeLog.Type == 4) {
                txtWinnerHide.setText(getString(R.string.txt_open_redevelope_winner_hide_4));
                txtMoneyHide.setText(getString(R.string.txt_open_redevelope_money_hide, "视频", RedPercentageMoney, "视频"));
                txtSend.setText("发送视频");
            }

        }
    }

    private void initView() {
        btnHistory = (Button) findViewById(R.id.btnHistory);

        imgHead = (ImageView) findViewById(R.id.imgHead);
        imgType = (ImageView) findViewById(R.id.imgType);
        txtUserNick = (TextView) findViewById(R.id.txtUserNick);

        txtContent = (TextView) findViewById(R.id.txtContent);
        txtWinner = (TextView) findViewById(R.id.txtWinner);
        txtWinnerHide = (TextView) findViewById(R.id.txtWinnerHide);
        txtSend = (TextView) findViewById(R.id.txtSend);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        txtMoneyHide = (TextView) findViewById(R.id.txtMoneyHide);
        laySend = (LinearLayout) findViewById(R.id.laySend);
        editMessage = (EditText) findViewById(R.id.editMessage);
        btnHistory = (Button) findViewById(R.id.btnHistory);

        // Only these two views route to onClick; its branches compare against exactly these ids.
        laySend.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.laySend) {//点击发送按钮
            // Each post method shows progHeader before its request and hides it in every callback,
            // so a visible spinner means a reply is already being sent and a second tap only shows
            // a toast.
            if (progHeader.getVisibility() == View.VISIBLE) {//表示当前正在提交中
                Utility.showToast(getApplicationContext(), "正在发送中，请稍后", Toast.LENGTH_LONG);
                return;
            }
            if (mRedEnvelopeLog.Type == 1) {//文字类型
                // An empty text reply is rejected before any request; for example, a blank box
                // shows the prompt and nothing is sent.
                if (editMessage.getText() == null || editMessage.getText().length() <= 0) {
                    Utility.showToast(getApplicationContext(), "请输入你想对他说的话", Toast.LENGTH_LONG);
                    return;
                }
                postTxt(editMessage.getText().toString());
            } else if (mRedEnvelopeLog.Type == 2) {//照片类型
                Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
                // Request code 40013 must match the check in onActivityResult, where the photo
                // result is turned into an upload.
                startActivityForResult(startCustomCameraIntent, 40013);
            } else if (mRedEnvelopeLog.Type == 3) {
                // The voice dialog returns its recording through creatVoice, which goes straight
                // to postVoice; status changes reported through voiceStatuas are ignored.
                VoiceDialog mVoiceDialog = new VoiceDialog(this, new VoiceDialog.OnVoiceListener() {
                    @Override
                    public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                        postVoice(mVoiceInfo);
                    }

                    @Override
                    public void voiceStatuas(int statuas) {
                    }
                });
                // The window is fetched before show, but the animation, full-width wrap-height
                // size and bottom gravity are applied after show, placing the dialog along the
                // bottom edge of the screen.
                Window window = mVoiceDialog.getWindow();
                mVoiceDialog.show();
                window.setWindowAnimations(R.style.dialog_voice_style);
                // 设置布局
                mVoiceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // 设置Gravity
                mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);
            } else if (mRedEnvelopeLog.Type == 4) {
                Intent intent = new Intent(this, VideoRecordActivity.class);
                // The "mix" value 3 and "max" value 10 are passed unchanged to
                // VideoRecordActivity; request code 20005 must match onActivityResult.
                intent.putExtra("mix", 3);
                intent.putExtra("max", 10);
                startActivityForResult(intent, 20005);
            }
        } else if (v.getId() == R.id.btnHistory) {
            // History opens RedEnvelopeLogActivity with Type 0 and keeps this screen on the back
            // stack.
            Intent intent = new Intent(this, RedEnvelopeLogActivity.class);
            intent.putExtra("Type", 0);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the two known request codes starts an upload; a cancelled capture
        // returns with nothing sent, and super still runs afterwards.
        if (40013 == requestCode
                && resultCode == RESULT_OK) {//拍照完成
            CreatPayChatPhoto(data);
        } else if (20005 == requestCode
                && resultCode == RESULT_OK) {
            CreatChatVideo(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void CreatChatVideo(Intent data) {
        // The recorder returns the video file path in the "File" extra, and it is uploaded as is.
        String dataPath = data.getStringExtra("File");
        postVideo(dataPath);
    }

    /**
     * Uploads the recorded voice file as the multipart field "voiceFile" with type "audio/amr",
     * sending its duration next to the user, type and envelope ids.
     */
    public void postVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
        progHeader.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.GONE);
        ApiParams mApiParams = new ApiParams();
        // Reads the user id from the application ticket, so a logged-in ticket must exist when a
        // reply is sent.
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("type", "" + mRedEnvelopeLog.Type);
        mApiParams.with("redEnvelopeId", "" + mRedEnvelopeLog.RedEnvelopeId);
        mApiParams.with("duration", "" + mVoiceInfo.Time);
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A non-null parsed error means the server rejected the reply; its Message is
                // shown and the screen stays open so the user can retry.
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    progHeader.setVisibility(View.GONE);
                    btnHistory.setVisibility(View.VISIBLE);
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    progHeader.setVisibility(View.GONE);
                    btnHistory.setVisibility(View.VISIBLE);
                    // finish runs before the toast; the toast uses the application context, so it
                    // still appears after the activity closes.
                    finish();
                    Utility.showToast(TataApplication.getContext(),
                            "发送成功", Toast.LENGTH_LONG);
                }

            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                // Progress is rounded to two decimals: for example, 37 of 200 gives 0.185,
                // Math.round(18.5) gives 19, and the result is 0.19. Float division means a zero
                // total gives NaN or Infinity, not an exception.
                float fpro = (float) current / totalCount;
                float pro = Math.round(fpro * 100) / 100f;
            }

            @Override
            public void onError(String error) {
                // A transport failure restores the spinner and history button so the send can be
                // tried again.
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(),
                        error, Toast.LENGTH_LONG);
            }

        }, "/api/redpackets/reply_v3", mApiParams, mVoiceInfo.FilePath.replaceAll("file://", ""), "voiceFile", "audio/amr");
    }

    // 处理拍照返回的图片
    public void CreatPayChatPhoto(Intent data) {
        // The camera's result URI is resolved to a file system path before the image is
        // reprocessed.
        Uri imgUrl = data.getData();
        final String img_path = MediaUri.getPath(getApplicationContext(), imgUrl);
        creatPayChatPhoto(img_path);
    }

    private void creatPayChatPhoto(final String img_path) {
        // The file name is the MD5 of "imgcache" plus the current milliseconds, so each capture
        // gets a new name inside the image loader's disk cache directory.
        String url = "imgcache" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String filename = md5.generate(url);
        // The photo is decoded through ImageUtil.zoomBitmap with 1024 by 1024 limits, then rotated
        // by the degree ImageUtil.getPictureDegree reports; rotation is skipped when that degree
        // is 0.
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + filename;
        FileOutputStream out = null;
        try {
            // The upload starts only after the JPEG, at quality 90, is fully written and closed
            // and the bitmap recycled; if writing fails, a toast is shown and nothing is sent, and
            // the spinner is never shown.
            out = new FileOutputStream(ImgePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            bitmap.recycle();
            postPayPhoto(ImgePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Utility.showToast(getApplicationContext(), "照片保存失败", Toast.LENGTH_LONG);
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            Utility.showToast(getApplicationContext(), "照片保存失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * Uploads the processed photo as the field "picFile" with type "image/jpeg", sending the same
     * ids as the voice reply but no duration.
     */
    public void postPayPhoto(String filePath) {
        progHeader.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.GONE);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("type", "" + mRedEnvelopeLog.Type);
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("redEnvelopeId", "" + mRedEnvelopeLog.RedEnvelopeId);
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before the response is parsed, so both outcomes restore
                // the controls.
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    finish();
                    Utility.showToast(TataApplication.getContext(), "发送成功", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                float fpro = (float) current / totalCount;
                float pro = Math.round(fpro * 100) / 100f;
            }

            @Override
            public void onError(String error) {
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(),
                        error, Toast.LENGTH_LONG);
            }

        }, "/api/redpackets/reply_v3", mApiParams, filePath.replaceAll("file://", ""), "picFile", "image/jpeg");
    }

    /**
     * Uploads the recorded video as the field "videoFile" with type "video/mp4", using the path
     * returned by the recorder.
     */
    public void postVideo(String filePath) {
        progHeader.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.GONE);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("type", "" + mRedEnvelopeLog.Type);
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("redEnvelopeId", "" + mRedEnvelopeLog.RedEnvelopeId);

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                if (error != null) {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    finish();
                    Utility.showToast(TataApplication.getContext(), "发送成功", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                float fpro = (float) current / totalCount;
                float pro = Math.round(fpro * 100) / 100f;
            }

            @Override
            public void onError(String error) {
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(),
                        error, Toast.LENGTH_LONG);
            }

        }, "/api/redpackets/reply_v3", mApiParams, filePath.replaceAll("file://", ""), "videoFile", "video/mp4");
    }


    /**
     * The text reply is a plain request without a file: the message travels in the "reply"
     * parameter with the same user, type and envelope ids.
     */
    public void postTxt(String message) {
        progHeader.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.GONE);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("reply", message);
        mApiParams.with("type", "" + mRedEnvelopeLog.Type);
        mApiParams.with("redEnvelopeId", "" + mRedEnvelopeLog.RedEnvelopeId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                // Same outcome handling as the uploads: a server error keeps the screen open with
                // its message, and success closes it.
                if (error != null) {//发送出现异常
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    finish();
                    Utility.showToast(TataApplication.getContext(), "发送成功", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int total_size, int size) {
            }

            @Override
            public void onError(String error) {
                progHeader.setVisibility(View.GONE);
                btnHistory.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(),
                        error, Toast.LENGTH_LONG);
            }

        }, "/api/redpackets/reply_v3", mApiParams);
    }

    @Override
    public void onBackAcitivity(View v) {
        if (mStatus == 0) {
            finish();
        } else {
            Utility.showConfirmDialog(this,
                    "未回复直接返回没有奖励", "返回", "我在想想", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }
}
