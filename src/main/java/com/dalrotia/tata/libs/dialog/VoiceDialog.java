/*
 * Records a voice clip while the user holds a button, through the Recorder from getInstance, and
 * hands the finished file and its length to an OnVoiceListener. Touch events drive a small state
 * machine. Pressing starts recording and a 50 ms level-meter loop; dragging outside the button
 * marks the take for cancellation; lifting the finger stops, deletes or clears the recording.
 * Recorder callbacks update the seconds shown, deliver a non-empty file when recording ends, or
 * report errors. Each of these exits calls dismiss, which stops the meter and tells the listener
 * recording is finished.
 */
package com.dalrotia.tata.libs.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.File;

public class VoiceDialog extends Dialog implements View.OnClickListener, Recorder.OnStateChangedListener {

    public interface OnVoiceListener {
        public void creatVoice(VoiceInfo mVoice);

        public void voiceStatuas(int statuas);// 状态 录音；
    }

    // Layout 相关参数
    private ImageView imgRate;
    private TextView txtHide;
    private ImageView btnVoice;
    private ImageView btnClose;

    // 声音相关参数
    /**
     * 正在录音
     */
    public static final int STATUAS_RECODING = 1;
    /**
     * Both values go to voiceStatuas: RECODING as soon as the dialog is created, FINISH on every
     * dismiss call.
     */
    public static final int STATUAS_FINISH = 0;
    private static final int TOUCH_FLAG = 1;
    private static final int MOVE_FLAG = 2;
    private static final int CANCLE_FLAG = 3;
    /**
     * CURRENT_FLAG records which UI state is showing. The meter loop runs until it is CANCLE_FLAG,
     * and the move handler switches views only when the flag changes.
     */
    private int CURRENT_FLAG = TOUCH_FLAG;
    private Recorder mRecorder = Recorder.getInstance();
    private OnVoiceListener onVoiceListener;
    private VoiceInfo mVoiceInfo = new VoiceInfo();

    private Handler mHandler = new Handler();
    /**
     * CancleVoice is true while the finger is over the button. It gates progress updates, chooses
     * between stop and cancel on ACTION_UP, and must still be true for onStateChanged to deliver
     * the file.
     */
    private boolean CancleVoice = true;// 取消录音flag

    private Context mContext;

    public VoiceDialog(Context context, OnVoiceListener onVoiceListener) {
        super(context, R.style.MyDialogEmpty);
        this.mContext = context;
        this.onVoiceListener = onVoiceListener;
        this.mRecorder.setRecordTime(60);
    }

    public VoiceDialog(Context context, OnVoiceListener onVoiceListener, int time) {
        super(context, R.style.MyDialogEmpty);
        this.mContext = context;
        this.onVoiceListener = onVoiceListener;
        this.mRecorder.setRecordTime(time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_voice);
        initView();
        initRecorder();
        // The listener is told recording has started at creation, before any touch.
        // onVoiceListener must therefore be non-null, both here and in dismiss.
        onVoiceListener.voiceStatuas(STATUAS_RECODING);// 初始化开始录音
    }

    private void initRecorder() {
        mRecorder.setOnStateChangedListener(this);
    }

    private void initView() {
        btnClose = (ImageView) findViewById(R.id.btnClose);
        txtHide = (TextView) findViewById(R.id.txtHide);
        imgRate = (ImageView) findViewById(R.id.imgRate);
        btnVoice = (ImageView) findViewById(R.id.btnVoice);
        // 添加声音按钮触摸监听
        btnVoice.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PressTuch(event, v);
                // Returning false leaves the event unconsumed, so the click listener still runs.
                // onClick acts only on btnClose, so for btnVoice only this touch path matters.
                return false;
            }
        });

        btnClose.setOnClickListener(this);
        btnVoice.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            dismiss();
        }
    }

    // ///////////////////////////////////// 声音录制处理
    // 开始录制流程
    public void OnTuchVoice() {
        CURRENT_FLAG = TOUCH_FLAG;

        btnVoice.setBackgroundResource(R.drawable.lib_btn_voice_1);

        imgRate.setVisibility(View.VISIBLE);
        txtHide.setVisibility(View.VISIBLE);
        txtHide.setText("00\"");
        String strName = "dalrotiaVoice" + System.currentTimeMillis();

        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        // The timestamped name is hashed by the loader's MD5 name generator and then prefixed with
        // the sound cache directory. FilePath below keeps the result for the later callbacks.
        strName = md5.generate(strName);
        strName = FileUtils.creatFileCacheSound(TataApplication.getContext()) + strName;

        mRecorder.startRecording(mContext, strName);
        mVoiceInfo.FilePath = strName;
        // Starts the level meter, which reschedules itself every 50 ms until CURRENT_FLAG becomes
        // CANCLE_FLAG or the dialog is dismissed.
        maxAmlitude();
    }

    // 移动继续录制显示
    public void OnTuchVoiceCo() {
				CURRENT_FLAG = TOUCH_FLAG;

        btnVoice.setBackgroundResource(R.drawable.lib_btn_voice_1);

        imgRate.setVisibility(View.VISIBLE);
        txtHide.setVisibility(View.VISIBLE);
    }

    // 移动暂停录制显示
    public void OnTuchVoiceMoveUp() {

        CURRENT_FLAG = MOVE_FLAG;
        btnVoice.setBackgroundResource(R.drawable.lib_btn_voice_1);

        imgRate.setVisibility(View.INVISIBLE);
        txtHide.setVisibility(View.VISIBLE);
        txtHide.setText(getContext().getString(R.string.txt_voice_no_touch));
    }

    // / 取消录制
    public void OnTuchVoiceCancle() {
        // Setting CANCLE_FLAG stops the meter Runnable at its next run, and the removeCallbacks
        // call below also drops a pending one.
        CURRENT_FLAG = CANCLE_FLAG;
        dismiss();
        btnVoice.setBackgroundResource(R.drawable.lib_btn_voice_0);

        imgRate.setVisibility(View.INVISIBLE);
        txtHide.setVisibility(View.VISIBLE);
        txtHide.setText(getContext().getString(R.string.txt_voice_touch));

        mHandler.removeCallbacks(MaxAmplitudeRunnable);

    }

    // 触摸事件处理
    public void PressTuch(MotionEvent event, View v) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                OnTuchVoice();
                break;
            case MotionEvent.ACTION_UP:
                // When the finger lifts inside the button, a take of at least one counted second
                // is stopped and later delivered by onStateChanged. When it lifts outside, the
                // take is cancelled and cleared.
                if(CancleVoice){//成功的录音
                    dismiss();
                    // A take shorter than one second is deleted instead of stopped, and CancleVoice
                    // is now false, so onStateChanged drops it.
                    if(mVoiceInfo.Time < 1){
                        CancleVoice = false;
                        Utility.showToast(TataApplication.getContext(), "请录制声音大于一秒钟", Toast.LENGTH_LONG);
                        mRecorder.delete();
                    } else {
                        mRecorder.stop();
                    }
                }
                else {//取消录音
                    OnTuchVoiceCancle();
                    mRecorder.clear();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The bounds get 10 px of slack only on the top and left edges. For example, y =
                // -5 still counts as inside, but y = height + 1 counts as outside.
                if (event.getY() < -10 || event.getX() < -10 || event.getY() > v.getMeasuredHeight() || event.getX() > v.getMeasuredWidth()) {
                    CancleVoice = false;
                    //移动到控件外面，取消录音，给出提示
                    if (CURRENT_FLAG != MOVE_FLAG) {
                        OnTuchVoiceMoveUp();
                    }
                }
                else {
                    CancleVoice = true;
                    //在录音按钮上，可以录音，如果还在取消状态，则切换为录音状态
                    if (CURRENT_FLAG != TOUCH_FLAG) {
                        OnTuchVoiceCo();
                    }

                }

                break;
            case MotionEvent.ACTION_CANCEL:
                OnTuchVoiceCancle();
                mRecorder.clear();
                break;

        }
    }

    // /////////////////////////////////////////声音录制状态改变
    @Override
    public void onStateChanged(int state) {

        // 3: 录音结束，检查录音文件
        if (state == 3) {
            // State 3 ends recording. The file is delivered only if the take was not cancelled,
            // Time is above zero, and the file exists with non-zero length.
            if (CancleVoice && mVoiceInfo.Time > 0) {
                if(mVoiceInfo.FilePath!=null&&mVoiceInfo.FilePath.length()>0){
                    File mFile = new File(mVoiceInfo.FilePath);
                    if (FileUtils.isFileExist(mVoiceInfo.FilePath) && mFile.length() > 0) {
                        onVoiceListener.creatVoice(mVoiceInfo);
                    } else {
                        // When the file is missing or empty, free storage picks the message. If
                        // isEnoughForDownload(100000L) holds, it shows a recording error;
                        // otherwise it reports low storage.
                        if (FileUtils.isEnoughForDownload(100000L)) {// 内存是否足够
                            mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
                            Utility.showToast(TataApplication.getContext(), "录制错误,请重新录制", Toast.LENGTH_SHORT);
                        } else {
                            Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                        }
                    }
                }
                dismiss();

            }
        }
    }

    // ////////////////////////////////////////////////录制进度状态
    @Override
    public void onProgress(int mTime) {
        // While the finger is outside, the counter freezes, so Time keeps the last in-bounds
        // value. A value below 10 is zero-padded: 7 shows 07" and 12 shows 12".
        if (CancleVoice) {
            mVoiceInfo.Time = mTime;
            if (mTime < 10) {
                txtHide.setText("0" + mTime + "\"");
            } else {
                txtHide.setText(mTime + "\"");

            }
        }
    }

    @Override
    public void onError(int error) {
        // For error code 1, a leftover non-empty file is deleted and the user is asked to record
        // again. If there is no such file, the storage check chooses the message. Other codes show
        // only the error toast, and dismiss follows in every case.
        if (error == 1) {
            File mFile = new File(mVoiceInfo.FilePath);
            if (mVoiceInfo.FilePath != null && mVoiceInfo.FilePath.length() > 0 && FileUtils.isFileExist(mVoiceInfo.FilePath) && mFile.length() > 0) {
                Utility.showToast(TataApplication.getContext(), "录制错误,请重新录制", Toast.LENGTH_SHORT);
                mFile.delete();

            } else {
                dismiss();
                if (FileUtils.isEnoughForDownload(100000L)) {// 内存是否足够
                    Utility.showToast(TataApplication.getContext(), "录制错误,请重新录制", Toast.LENGTH_SHORT);
                } else {
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
            }

        } else {
            Utility.showToast(TataApplication.getContext(), "录制错误,请重新录制", Toast.LENGTH_SHORT);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // This method can run more than once for one take, for example on ACTION_UP and again from
        // onStateChanged. Each call notifies the listener with STATUAS_FINISH.
        super.dismiss();
        mHandler.removeCallbacks(MaxAmplitudeRunnable);
        onVoiceListener.voiceStatuas(STATUAS_FINISH);// 完成后返回；

    }

    private void maxAmlitude() {
        mHandler.postDelayed(MaxAmplitudeRunnable, 50);
    }

    /**
     * One mutable instance per dialog is passed as-is to creatVoice. Its Time field is filled only
     * by onProgress.
     */
    public static class VoiceInfo {

        public String FilePath;
        public int Time = 0;

    }

    Runnable MaxAmplitudeRunnable = new Runnable() {

        @Override
        public void run() {
            if (CURRENT_FLAG != CANCLE_FLAG) {
                // The amplitude is scaled to a level by integer division. For example, 20000 × 4 /
                // 32768 = 2 selects the third icon, and a level outside 0–4 leaves the icon
                // unchanged.
                int vusize = (mRecorder.getMaxAmplitude() * 4) / 32768;
                switch (vusize) {
                    case 0:
                        imgRate.setImageResource(R.drawable.lib_icon_rate_01);
                        break;
                    case 1:
                        imgRate.setImageResource(R.drawable.lib_icon_rate_02);
                        break;
                    case 2:
                        imgRate.setImageResource(R.drawable.lib_icon_rate_03);
                        break;
                    case 3:
                        imgRate.setImageResource(R.drawable.lib_icon_rate_04);
                        break;
                    case 4:
                        imgRate.setImageResource(R.drawable.lib_icon_rate_05);
                        break;
                }
                maxAmlitude();

            }
        }
    };

}
