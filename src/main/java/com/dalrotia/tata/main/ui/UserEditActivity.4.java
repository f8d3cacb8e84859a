package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {

    public final static int REQUESTCODE_VERIFY = 20009;//认证
    public final static int REQUESTCODE_CAMERA = 10012;//照片
    public final static int REQUESTCODE_MYPHOTO = 10013;//私密照
    public final static int REQUESTCODE_VIPPHOTO = 10014;//VIP
    public final static int REQUESTCODE_CAMERA_MODIFY = 30011;//修改照片
    public final static int REQUESTCODE_MYPHOTO_MODIFY = 30013;//修改私密照
    public final static int REQUESTCODE_VIPPHOTO_MODIFY = 30014;//修改VIP照
    private HttpTools httpTools;
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    private UserInfo userInfo = null;
    private RecyclerView recyclerView;
    private Handler mHandler = new Handler();

    class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Photo curentVoice;
        private int playDuration;
        public void PlayVoice(final Photo photo) {
            Recorder mRecorder = Recorder.getInstance();
            Md5FileNameGenerator md5 = new Md5FileNameGenerator();
            String sFile;
            // Remote audio is cached under the sound cache folder with the MD5 of its URL as the
            // file name; any other value is used as a local path.
            if (photo.Audio.contains("http://"))
                sFile = FileUtils.creatFileCacheSound(UserEditActivity.this) + md5.generate(photo.Audio);
            else sFile = photo.Audio;
            // A missing file is only downloaded here; playback starts on a later call, once the
            // cached file exists.
            if (FileUtils.isFileExist(sFile)) {
                // Reference comparison: calling again with the same Photo object while it plays
                // stops it, which makes this a play/stop toggle.
                if (curentVoice != null && curentVoice == photo) {
                    mRecorder.clear();
                    mRecorder.stop();
                } else {
                    // Clears whatever was playing before switching to this photo, so only one clip
                    // plays at a time.
                    mRecorder.clear();
                    curentVoice = photo;
                    mRecorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // Any state change restarts the shown counter at 1, the same value
                            // onProgress gives for a duration of 0.
                            playDuration = 1;
                            // All voice-related UI is in item 0, so only that row is redrawn.
                            notifyItemChanged(0);
                            // Every state other than 2 releases this photo, so the next call
                            // starts playback instead of stopping it.
                            if (state != 2) {
                                if (curentVoice != null && curentVoice == photo)
                                    curentVoice = null;
                            }
                        }

                        @Override
                        public void onProgress(int duration) {
                            // Shown one ahead of the recorder's value, e.g. 0 becomes 1 and 4
                            // becomes 5.
                            playDuration = duration + 1;
                            notifyItemChanged(0);
                        }

                        @Override
                        public void onError(int error) {
                            if (curentVoice != null && curentVoice == photo)
                                curentVoice = null;
                            notifyItemChanged(0);
                        }
                    });
                    mRecorder.startPlayback(sFile.replaceAll("file://", ""));
                }
            } else {
                // Created on first download and reused for later ones.
                if (httpTools == null)
                    httpTools = new HttpTools(UserEditActivity.this);
                httpTools.download(photo.Audio, sFile, true, new HttpCallback() {
                    @Override
                    public void onStart() {
                        // Status 3 marks the download as running; finish, error and cancel all
                        // reset it to 0.
                        photo.SendAudioStatus = 3;
                        notifyItemChanged(0);
                    }

                    @Override
                    public void onFinish() {
                        photo.SendAudioStatus = 0;
                        notifyItemChanged(0);
                    }

                    @Override
                    public void onResult(String json) {

                    }

                    @Override
                    public void onError(VolleyError e) {
                        photo.SendAudioStatus = 0;
                        notifyItemChanged(0);
                    }

                    @Override
                    public void onCancelled() {
                        photo.SendAudioStatus = 0;
                        notifyItemChanged(0);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        // Example: 1234 of 5000 bytes gives 0.2468, which rounds to 0.25.
                        float fpro = (float) current / count;
                        // 保留两位小数
                        fpro = Math.round(fpro * 100f) / 100f;
                        // Progress only moves forward, and equal values after rounding trigger no
                        // redraw.
                        if (photo.Progress < fpro) {
                            photo.Progress = fpro;
                            // The redraw is posted through the activity's Handler so it runs on
                            // the main thread, whatever thread reports progress.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * 录音操作dialog
         */
        public void openVoice(VoiceDialog.OnVoiceListener mOnVoiceListener) {
            VoiceDialog mVoiceDialog = new VoiceDialog(UserEditActivity.this, mOnVoiceListener);
            Window window = mVoiceDialog.getWindow();
            // The window must be shown before the animation style and bottom-aligned full-width
            // layout are applied.
            mVoiceDialog.show();
            window.setWindowAnimations(R.style.dialog_voice_style); // 添加动画
            mVoiceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        /**
         * 选择照片
         */
        public void openCameraPhoto() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            // Gallery only, with no camera entry; each picker variant differs only in request code
            // and selection limit.
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 1);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            // The request code tells onActivityResult which kind of photo was picked.
            startActivityForResult(intent, REQUESTCODE_CAMERA);
        }
        /**
         * 选择照片 修改
         */
        public void openCameraPhotoModify() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 1);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUESTCODE_CAMERA_MODIFY);
        }
        /**
         * 选择照片 修改私密照
         */
        public void openCameraMyModifyPhoto() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 1);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUESTCODE_MYPHOTO_MODIFY);
        }
        /**
         * 选择照片 修改VIP照
         */
        public void openCameraVipModifyPhoto() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 1);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUESTCODE_VIPPHOTO_MODIFY);
        }
        /**
         * 选择我的私密照
         */
        public void openCameraMyPhoto() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 10);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUESTCODE_MYPHOTO);
        }

        /**
         * 选择VIP私密照
         */
        public void openCameraVipPhoto() {
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 10);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            startActivityForResult(intent, REQUESTCODE_VIPPHOTO);
        }

        /**
         * 验证
         */
        protected void bindVerifyHolder(VerifyHolder viewHolder) {
            // Only IsVerify values 0 and 1 leave the button clickable; every other value shows it
            // disabled.
            switch (userInfo.IsVerify) {
                case 0:
                    viewHolder.btnVerify.setEnabled(true);
                    viewHolder.btnVerify.setVisibility(View.VISIBLE);
                    viewHolder.btnVerify.setText(R.string.main_user_edit_verify_0);
                    break;
                case 1:
                    viewHolder.btnVerify.setEnabled(true);
                    viewHolder.btnVerify.setVisibility(View.VISIBLE);
                    viewHolder.btnVerify.setText(R.string.main_user_edit_verify_2);
                    break;
                default:
                    viewHolder.btnVerify.setEnabled(false);
                    viewHolder.btnVerify.setVisibility(View.VISIBLE);
                    viewHolder.btnVerify.setText(R.string.main_user_edit_verify_1);
                    break;
            }
        }

        /**
         * 显示内容
         */
        protected void bindUserInfoHolder(UserInfoHolder viewHolder) {
            viewHolder.btnNick.setText(userInfo.UserNick);
            viewHolder.btnBirthday.setText(userInfo.Birthday);
            viewHolder.btnHometown.setText(userInfo.Hometown);

            viewHolder.btnHeight.setText(userExtendInfo.Height);
            viewHolder.btnWeight.setText(userExtendInfo.Weight);
            viewHolder.btnJob.setText(userExtendInfo.Job);
            viewHolder.btnLoveStatus.setText(userExtendInfo.LoveStatus);
            viewHolder.btnLove.setText(userExtendInfo.Love);
            viewHolder.btnSex.setText(userExtendInfo.Sex);
            // Hobbies pass through replaceTagsComma before display instead of being shown raw.
            viewHolder.btnHubby.setText(replaceTagsComma(userExtendInfo.Hubby));
            viewHolder.btnSign.setText(userExtendInfo.Sign);
        }

        /**
         * 认证状态
         */
        protected class VerifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public Button btnVerify;

            public VerifyHolder(View itemView) {
                super(itemView);
                btnVerify = (Button) itemView.findViewById(R.id.btnVerify);
                btnVerify.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnVerify) {
                    Intent intent = new Intent(getApplicationContext(), VerifyReadyActivity.class);
                    // Result comes back with REQUESTCODE_VERIFY so it can be told apart from the
                    // photo requests.
                    startActivityForResult(intent, REQUESTCODE_VERIFY);
                }
            }
        }
    }
}
