package com.dalrotia.tata.main.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.main.R;

/**
 * The activity is its own click listener and owns the profile data that the inner adapter binds.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {

    /**
     * Source of every slot's content. Its Photo list may be null, which binding treats as empty.
     */
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    /**
     * Height in pixels applied to all six slot layouts on each bind. It is 0 until assigned.
     */
    private int Height3_3 = 0;

    class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private DisplayImageOptions optionsPhoto;
        /**
         * The Photo whose voice is playing. bindPhotoHolder matches it by reference against the
         * entries of userExtendInfo.Photo. When it is null, no slot shows the playing state.
         */
        private Photo curentVoice;
        /**
         * Elapsed playback seconds for curentVoice. They are subtracted from Duration to get the
         * countdown text, so the two must use the same unit.
         */
        private int playDuration;

        /**
         * Binds the six fixed slots of the grid. Slot n shows Photo.get(n-1) when the list is long
         * enough. The first slot past the end stays visible but empty, and every slot after it is
         * hidden. Entries past index 5 are never shown. Each overlay view is set in both the
         * filled and the empty branch, because the holder may still carry state from an earlier
         * bind.
         */
        protected void bindPhotoHolder(final PhotoHolder viewHolder, final int position) {
            // 根据重新调整高度
            viewHolder.reLayout01.getLayoutParams().height = Height3_3;
            viewHolder.reLayout02.getLayoutParams().height = Height3_3;
            viewHolder.reLayout03.getLayoutParams().height = Height3_3;
            viewHolder.reLayout04.getLayoutParams().height = Height3_3;
            viewHolder.reLayout05.getLayoutParams().height = Height3_3;
            viewHolder.reLayout06.getLayoutParams().height = Height3_3;

            // A null Photo list takes the same path as an empty one, here and for every later
            // slot.
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                // SendStatus picks the overlay. 0 shows only the voice button, 1 shows the mask
                // with the error icon, and 2 shows the mask with the upload progress. Any other
                // value leaves these four views as a previous bind left them.
                if (userExtendInfo.Photo.get(0).SendStatus == 0) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.btnVoice01.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(0).SendStatus == 1) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice01.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(0).SendStatus == 2) {
                    viewHolder.ProLoder01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice01.setVisibility(View.GONE);
                    viewHolder.ProLoder01.setProgress(userExtendInfo.Photo.get(0).Progress);
                }

                // Reset the voice progress and icon before the audio branches, because the upload
                // and download states hide the icon and the holder may be reused. An Audio string
                // of five characters or fewer counts as no voice, and AudioStatuas then picks the
                // record button instead.
                viewHolder.proVoice01.setVisibility(View.GONE);
                viewHolder.imgVoice01.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(0).Audio != null && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(0).SendAudioStatus == 0) {
                        // A sent voice shows the play icon on a dark button. The seconds mark is a
                        // double quote after the number.
                        viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice01.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(0)) {
                            // Remaining seconds shown while this photo's voice plays. The +1 keeps
                            // the last second on screen: Duration 10 with playDuration 3 shows 8,
                            // and playDuration 10 shows 1 rather than 0.
                            int du = userExtendInfo.Photo.get(0).Duration - playDuration + 1;
                            // Clamp so an overrun never shows zero or a negative count. Duration
                            // 10 with playDuration 12 gives -1, which is shown as 1.
                            if (du < 1) du = 1;
                            viewHolder.txtVoice01.setText(du + "\"");
                            viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice01.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(0).SendAudioStatus == 2) {
                        // Upload (2) and download (3) show the progress bar in place of the icon.
                        // The icon resource is still set so it is correct when a later bind shows
                        // the icon again.
                        viewHolder.proVoice01.setVisibility(View.VISIBLE);
                        // The voice progress bar reads the same Progress field that ProLoder01
                        // uses for the photo upload.
                        viewHolder.proVoice01.setProgress(userExtendInfo.Photo.get(0).Progress);
                        viewHolder.imgVoice01.setVisibility(View.GONE);
                        viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice01.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(0).SendAudioStatus == 1) {
                        viewHolder.proVoice01.setVisibility(View.GONE);
                        viewHolder.imgVoice01.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        // A failed voice upload keeps the icon visible with the error image and no
                        // progress bar.
                        viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice01.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(0).SendAudioStatus == 3) {
                        viewHolder.proVoice01.setVisibility(View.VISIBLE);
                        viewHolder.proVoice01.setProgress(userExtendInfo.Photo.get(0).Progress);
                        viewHolder.imgVoice01.setVisibility(View.GONE);
                        viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice01.setText("下载中");
                    }
                }
                else if (userExtendInfo.Photo.get(0).AudioStatuas == 0) {
                    // 需要录音
                    viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    // Any AudioStatuas other than 0 or 1 leaves the button background, icon and
                    // text from the previous bind.
                    viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice01.setText("录音");
                } else if (userExtendInfo.Photo.get(0).AudioStatuas == 1) {
                    // 正在录音
                    viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice01.setText("正在录音");
                }

                // Runs on every bind so a reused ImageView gets this slot's Thumb rather than an
                // older one.
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(0).Thumb, viewHolder.btnPhoto01, optionsPhoto);
            } else {
                // No photos at all: slot 1 stays as the empty add slot. Only its image and
                // overlays are cleared, because this method never changes btnPhoto01's visibility.
                viewHolder.btnPhoto01.setImageDrawable(null);
                viewHolder.btnVoice01.setVisibility(View.GONE);
                viewHolder.ProLoder01.setVisibility(View.GONE);
                viewHolder.imgErro01.setVisibility(View.GONE);
                viewHolder.imgMask01.setVisibility(View.GONE);
            }

            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 1) {
                // Same SendStatus mapping as slot 1.
                if (userExtendInfo.Photo.get(1).SendStatus == 0) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.GONE);
                    viewHolder.btnVoice02.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(1).SendStatus == 1) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice02.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(1).SendStatus == 2) {
                    viewHolder.ProLoder02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder02.setProgress(userExtendInfo.Photo.get(1).Progress);
                    viewHolder.btnVoice02.setVisibility(View.GONE);
                }

                // Same reset as slot 1, done before the audio branches for the same reason.
                viewHolder.proVoice02.setVisibility(View.GONE);
                viewHolder.imgVoice02.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(1).Audio != null && userExtendInfo.Photo.get(1).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(1).SendAudioStatus == 0) {
                        viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice02.setText(userExtendInfo.Photo.get(1).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(1)) {
                            // Same countdown as slot 1: Duration minus playDuration plus one,
                            // never below 1.
                            int du = userExtendInfo.Photo.get(1).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice02.setText(du + "\"");
                            viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice02.setText(userExtendInfo.Photo.get(1).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(1).SendAudioStatus == 2) {
                        viewHolder.proVoice02.setVisibility(View.VISIBLE);
                        viewHolder.proVoice02.setProgress(userExtendInfo.Photo.get(1).Progress);
                        viewHolder.imgVoice02.setVisibility(View.GONE);
                        viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice02.setText(userExtendInfo.Photo.get(1).Duration + "\"");
                        viewHolder.txtVoice02.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(1).SendAudioStatus == 1) {
                        viewHolder.proVoice02.setVisibility(View.GONE);
                        viewHolder.imgVoice02.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice02.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(1).SendAudioStatus == 3) {
                        viewHolder.proVoice02.setVisibility(View.VISIBLE);
                        viewHolder.proVoice02.setProgress(userExtendInfo.Photo.get(1).Progress);
                        viewHolder.imgVoice02.setVisibility(View.GONE);
                        viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice02.setText("下载中");
                    }
                } else if (userExtendInfo.Photo.get(1).AudioStatuas == 0) {
                    viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice02.setText("录音");
                } else if (userExtendInfo.Photo.get(1).AudioStatuas == 1) {
                    viewHolder.btnVoice02.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice02.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice02.setText("正在录音");
                }
                // Shown again explicitly because a bind with fewer photos may have hidden it.
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(1).Thumb, viewHolder.btnPhoto02, optionsPhoto);
            } else {
                // With exactly one photo, this is the next free slot, so it stays visible with no
                // image. Otherwise, including a null list, it is hidden.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 1) {
                    viewHolder.btnPhoto02.setImageDrawable(null);
                    viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto02.setVisibility(View.GONE);
                }
                // An empty slot never shows overlays, whether it is the free slot or hidden.
                viewHolder.btnVoice02.setVisibility(View.GONE);
                viewHolder.ProLoder02.setVisibility(View.GONE);
                viewHolder.imgErro02.setVisibility(View.GONE);
                viewHolder.imgMask02.setVisibility(View.GONE);
            }
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 2) {
                // Same SendStatus mapping as slot 1.
                if (userExtendInfo.Photo.get(2).SendStatus == 0) {
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.GONE);
                    viewHolder.btnVoice03.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(2).SendStatus == 1) {
                    viewHolder.imgErro03.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice03.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(2).SendStatus == 2) {
                    viewHolder.ProLoder03.setVisibility(View.VISIBLE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice03.setVisibility(View.GONE);
                    viewHolder.ProLoder03.setProgress(userExtendInfo.Photo.get(2).Progress);
                }

                viewHolder.proVoice03.setVisibility(View.GONE);
                viewHolder.imgVoice03.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(2).Audio != null && userExtendInfo.Photo.get(2).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(2).SendAudioStatus == 0) {
                        viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice03.setText(userExtendInfo.Photo.get(2).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(2)) {
                            // Same clamped countdown as slot 1.
                            int du = userExtendInfo.Photo.get(2).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice03.setText(du + "\"");
                            viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice03.setText(userExtendInfo.Photo.get(2).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(2).SendAudioStatus == 2) {
                        viewHolder.proVoice03.setVisibility(View.VISIBLE);
                        viewHolder.proVoice03.setProgress(userExtendInfo.Photo.get(2).Progress);
                        viewHolder.imgVoice03.setVisibility(View.GONE);
                        viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice03.setText(userExtendInfo.Photo.get(2).Duration + "\"");
                        viewHolder.txtVoice03.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(2).SendAudioStatus == 1) {
                        viewHolder.proVoice03.setVisibility(View.GONE);
                        viewHolder.imgVoice03.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice03.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(2).SendAudioStatus == 3) {
                        viewHolder.proVoice03.setVisibility(View.VISIBLE);
                        viewHolder.proVoice03.setProgress(userExtendInfo.Photo.get(2).Progress);
                        viewHolder.imgVoice03.setVisibility(View.GONE);
                        viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice03.setText("下载中");
                    }
                } else if (userExtendInfo.Photo.get(2).AudioStatuas == 0) {
                    viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice03.setText("录音");
                } else if (userExtendInfo.Photo.get(2).AudioStatuas == 1) {
                    viewHolder.btnVoice03.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice03.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice03.setText("正在录音");
                }
                // Shown again explicitly, since an earlier bind with fewer photos may have hidden
                // it.
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(2).Thumb, viewHolder.btnPhoto03, optionsPhoto);
            } else {
                // The image is cleared before the size check so an empty slot never keeps an old
                // thumbnail.
                viewHolder.btnPhoto03.setImageDrawable(null);
                // Visible and empty only when it is the first free slot, which is at size 2.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 2) {
                    viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto03.setVisibility(View.GONE);
                }
                viewHolder.btnVoice03.setVisibility(View.GONE);
                viewHolder.ProLoder03.setVisibility(View.GONE);
                viewHolder.imgErro03.setVisibility(View.GONE);
                viewHolder.imgMask03.setVisibility(View.GONE);
            }
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 3) {
                // Same SendStatus mapping as slot 1.
                if (userExtendInfo.Photo.get(3).SendStatus == 0) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.GONE);
                    viewHolder.btnVoice04.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(3).SendStatus == 1) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice04.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(3).SendStatus == 2) {
                    viewHolder.ProLoder04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder04.setProgress(userExtendInfo.Photo.get(3).Progress);
                    viewHolder.btnVoice04.setVisibility(View.GONE);
                }

                viewHolder.proVoice04.setVisibility(View.GONE);
                viewHolder.imgVoice04.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(3).Audio != null && userExtendInfo.Photo.get(3).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(3).SendAudioStatus == 0) {
                        viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice04.setText(userExtendInfo.Photo.get(3).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(3)) {
                            // Same clamped countdown as slot 1.
                            int du = userExtendInfo.Photo.get(3).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice04.setText(du + "\"");
                            viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice04.setText(userExtendInfo.Photo.get(3).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(3).SendAudioStatus == 2) {
                        viewHolder.proVoice04.setVisibility(View.VISIBLE);
                        viewHolder.proVoice04.setProgress(userExtendInfo.Photo.get(3).Progress);
                        viewHolder.imgVoice04.setVisibility(View.GONE);
                        viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice04.setText(userExtendInfo.Photo.get(3).Duration + "\"");
                        viewHolder.txtVoice04.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(3).SendAudioStatus == 1) {
                        viewHolder.proVoice04.setVisibility(View.GONE);
                        viewHolder.imgVoice04.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice04.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(3).SendAudioStatus == 3) {
                        viewHolder.proVoice04.setVisibility(View.VISIBLE);
                        viewHolder.proVoice04.setProgress(userExtendInfo.Photo.get(3).Progress);
                        viewHolder.imgVoice04.setVisibility(View.GONE);
                        viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice04.setText("下载中");
                    }
                } else if (userExtendInfo.Photo.get(3).AudioStatuas == 0) {
                    viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice04.setText("录音");
                } else if (userExtendInfo.Photo.get(3).AudioStatuas == 1) {
                    viewHolder.btnVoice04.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice04.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice04.setText("正在录音");
                }
                // Shown again explicitly for the same reuse reason as the earlier slots.
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(3).Thumb, viewHolder.btnPhoto04, optionsPhoto);
            } else {
                viewHolder.btnPhoto04.setImageDrawable(null);
                // Visible and empty only at size 3, where it is the first free slot.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 3) {
                    viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto04.setVisibility(View.GONE);
                }
                viewHolder.btnVoice04.setVisibility(View.GONE);
                viewHolder.ProLoder04.setVisibility(View.GONE);
                viewHolder.imgErro04.setVisibility(View.GONE);
                viewHolder.imgMask04.setVisibility(View.GONE);
            }
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 4) {
                // Same SendStatus mapping as slot 1.
                if (userExtendInfo.Photo.get(4).SendStatus == 0) {
                    viewHolder.ProLoder05.setVisibility(View.GONE);
                    viewHolder.imgErro05.setVisibility(View.GONE);
                    viewHolder.imgMask05.setVisibility(View.GONE);
                    viewHolder.btnVoice05.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(4).SendStatus == 1) {
                    viewHolder.ProLoder05.setVisibility(View.GONE);
                    viewHolder.imgMask05.setVisibility(View.VISIBLE);
                    viewHolder.imgErro05.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice05.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(4).SendStatus == 2) {
                    viewHolder.ProLoder05.setVisibility(View.VISIBLE);
                    viewHolder.imgErro05.setVisibility(View.GONE);
                    viewHolder.imgMask05.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder05.setProgress(userExtendInfo.Photo.get(4).Progress);
                    viewHolder.btnVoice05.setVisibility(View.GONE);
                }

                viewHolder.proVoice05.setVisibility(View.GONE);
                viewHolder.imgVoice05.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(4).Audio != null && userExtendInfo.Photo.get(4).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(4).SendAudioStatus == 0) {
                        viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice05.setText(userExtendInfo.Photo.get(4).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(4)) {
                            // Same clamped countdown as slot 1.
                            int du = userExtendInfo.Photo.get(4).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice05.setText(du + "\"");
                            viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice05.setText(userExtendInfo.Photo.get(4).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(4).SendAudioStatus == 2) {
                        viewHolder.proVoice05.setVisibility(View.VISIBLE);
                        viewHolder.proVoice05.setProgress(userExtendInfo.Photo.get(4).Progress);
                        viewHolder.imgVoice05.setVisibility(View.GONE);
                        viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice05.setText(userExtendInfo.Photo.get(4).Duration + "\"");
                        viewHolder.txtVoice05.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(4).SendAudioStatus == 1) {
                        viewHolder.proVoice05.setVisibility(View.GONE);
                        viewHolder.imgVoice05.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice05.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(4).SendAudioStatus == 3) {
                        viewHolder.proVoice05.setVisibility(View.VISIBLE);
                        viewHolder.proVoice05.setProgress(userExtendInfo.Photo.get(4).Progress);
                        viewHolder.imgVoice05.setVisibility(View.GONE);
                        viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice05.setText("下载中");
                    }
                } else if (userExtendInfo.Photo.get(4).AudioStatuas == 0) {
                    viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice05.setText("录音");
                } else if (userExtendInfo.Photo.get(4).AudioStatuas == 1) {
                    viewHolder.btnVoice05.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice05.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice05.setText("正在录音");
                }
                // Shown again explicitly for the same reuse reason as the earlier slots.
                viewHolder.btnPhoto05.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(4).Thumb, viewHolder.btnPhoto05, optionsPhoto);
            } else {
                viewHolder.btnPhoto05.setImageDrawable(null);
                // Visible and empty only at size 4, where it is the first free slot.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 4) {
                    viewHolder.btnPhoto05.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto05.setVisibility(View.GONE);
                }
                viewHolder.btnVoice05.setVisibility(View.GONE);
                viewHolder.ProLoder05.setVisibility(View.GONE);
                viewHolder.imgErro05.setVisibility(View.GONE);
                viewHolder.imgMask05.setVisibility(View.GONE);
            }
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 5) {
                // Same SendStatus mapping as slot 1.
                if (userExtendInfo.Photo.get(5).SendStatus == 0) {
                    viewHolder.ProLoder06.setVisibility(View.GONE);
                    viewHolder.imgErro06.setVisibility(View.GONE);
                    viewHolder.imgMask06.setVisibility(View.GONE);
                    viewHolder.btnVoice06.setVisibility(View.VISIBLE);
                } else if (userExtendInfo.Photo.get(5).SendStatus == 1) {
                    viewHolder.ProLoder06.setVisibility(View.GONE);
                    viewHolder.imgErro06.setVisibility(View.VISIBLE);
                    viewHolder.imgMask06.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice06.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.get(5).SendStatus == 2) {
                    viewHolder.ProLoder06.setVisibility(View.VISIBLE);
                    viewHolder.imgErro06.setVisibility(View.GONE);
                    viewHolder.imgMask06.setVisibility(View.VISIBLE);
                    viewHolder.btnVoice06.setVisibility(View.GONE);
                    viewHolder.ProLoder06.setProgress(userExtendInfo.Photo.get(5).Progress);
                }

                viewHolder.proVoice06.setVisibility(View.GONE);
                viewHolder.imgVoice06.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(5).Audio != null && userExtendInfo.Photo.get(5).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(5).SendAudioStatus == 0) {
                        viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice06.setText(userExtendInfo.Photo.get(5).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(5)) {
                            // Same clamped countdown as slot 1.
                            int du = userExtendInfo.Photo.get(5).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice06.setText(du + "\"");
                            viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice06.setText(userExtendInfo.Photo.get(5).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(5).SendAudioStatus == 2) {
                        viewHolder.proVoice06.setVisibility(View.VISIBLE);
                        viewHolder.proVoice06.setProgress(userExtendInfo.Photo.get(5).Progress);
                        viewHolder.imgVoice06.setVisibility(View.GONE);
                        viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice06.setText(userExtendInfo.Photo.get(5).Duration + "\"");
                        viewHolder.txtVoice06.setText("上传中");
                    }
                    // 如果发送状态为 失败
                    else if (userExtendInfo.Photo.get(5).SendAudioStatus == 1) {
                        viewHolder.proVoice06.setVisibility(View.GONE);
                        viewHolder.imgVoice06.setVisibility(View.VISIBLE);
                        viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_play_erro);
                        viewHolder.txtVoice06.setText("上传失败");
                    }
                    // 显示 下载中
                    else if (userExtendInfo.Photo.get(5).SendAudioStatus == 3) {
                        viewHolder.proVoice06.setVisibility(View.VISIBLE);
                        viewHolder.proVoice06.setProgress(userExtendInfo.Photo.get(5).Progress);
                        viewHolder.imgVoice06.setVisibility(View.GONE);
                        viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice06.setText("下载中");
                    }
                } else if (userExtendInfo.Photo.get(5).AudioStatuas == 0) {
                    viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice06.setText("录音");
                } else if (userExtendInfo.Photo.get(5).AudioStatuas == 1) {
                    viewHolder.btnVoice06.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice06.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice06.setText("正在录音");
                }

                // With six or more photos every slot is filled, so no empty slot is offered.
                viewHolder.btnPhoto06.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(5).Thumb, viewHolder.btnPhoto06, optionsPhoto);
            } else {
                viewHolder.btnPhoto06.setImageDrawable(null);
                // Visible and empty only at size 5. This is the last slot, so at size 6 no free
                // slot exists.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 5) {
                    viewHolder.btnPhoto06.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto06.setVisibility(View.GONE);
                }
                viewHolder.btnVoice06.setVisibility(View.GONE);
                viewHolder.ProLoder06.setVisibility(View.GONE);
                viewHolder.imgErro06.setVisibility(View.GONE);
                viewHolder.imgMask06.setVisibility(View.GONE);
            }
        }

    }
}
