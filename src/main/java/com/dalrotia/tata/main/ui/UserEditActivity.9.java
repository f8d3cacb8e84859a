package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.PhotoItemDialog;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;

/**
 * Edit screen for the user's extended profile: up to six photo slots, each of which can carry a
 * voice clip.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Every slot reads userExtendInfo.Photo directly, so list index N always drives slot N+1
     * (index 0 drives the *01 views, index 5 the *06 views).
     */
    private UserExtendInfo userExtendInfo = new UserExtendInfo();

    /**
     * The photo picked for replacement by dialog option 6. It must be set before
     * openCameraPhotoModify runs, because nothing else records which slot was chosen.
     */
    private Photo ModifyPhoto;

    /**
     * All six slots live in one PhotoHolder, which is why every change in this file refreshes
     * adapter position 0 rather than a per-photo position.
     */
    class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the views for the six fixed slots. The field suffixes 01..06 match list indices
         * 0..5. Each slot has a photo button, container, voice button, voice icon, text and
         * progress, a mask, a loader and an error image.
         */
        protected class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {

            public ImageView btnPhoto01;
            public ImageView btnPhoto02;
            public ImageView btnPhoto03;
            public ImageView btnPhoto04;
            public ImageView btnPhoto05;
            public ImageView btnPhoto06;

            public RelativeLayout reLayout06;
            public RelativeLayout reLayout05;
            public RelativeLayout reLayout04;
            public RelativeLayout reLayout03;
            public RelativeLayout reLayout02;
            public RelativeLayout reLayout01;

            public LinearLayout btnVoice01;
            public LinearLayout btnVoice02;
            public LinearLayout btnVoice03;
            public LinearLayout btnVoice04;
            public LinearLayout btnVoice05;
            public LinearLayout btnVoice06;

            public ImageView imgVoice01;
            public ImageView imgVoice02;
            public ImageView imgVoice03;
            public ImageView imgVoice04;
            public ImageView imgVoice05;
            public ImageView imgVoice06;

            public TextView txtVoice01;
            public TextView txtVoice02;
            public TextView txtVoice03;
            public TextView txtVoice04;
            public TextView txtVoice05;
            public TextView txtVoice06;

            public MaterialProgressWheel proVoice01;
            public MaterialProgressWheel proVoice02;
            public MaterialProgressWheel proVoice03;
            public MaterialProgressWheel proVoice04;
            public MaterialProgressWheel proVoice05;
            public MaterialProgressWheel proVoice06;

            public ImageView imgMask01;
            public ImageView imgMask02;
            public ImageView imgMask03;
            public ImageView imgMask04;
            public ImageView imgMask05;
            public ImageView imgMask06;

            public MaterialProgressWheel ProLoder01;
            public MaterialProgressWheel ProLoder02;
            public MaterialProgressWheel ProLoder03;
            public MaterialProgressWheel ProLoder04;
            public MaterialProgressWheel ProLoder05;
            public MaterialProgressWheel ProLoder06;

            public ImageView imgErro01;
            public ImageView imgErro02;
            public ImageView imgErro03;
            public ImageView imgErro04;
            public ImageView imgErro05;
            public ImageView imgErro06;


            /**
             * Only the photo buttons (click and long click) and the voice buttons (click only) get
             * listeners. The other views are looked up here for display only. This holder is the
             * listener for all of them, so onClick and onLongClick dispatch on the view id.
             */
            public PhotoHolder(View view) {
                super(view);
                this.btnPhoto01 = (ImageView) view.findViewById(R.id.btnPhoto01);
                this.btnPhoto01.setOnClickListener(this);
                this.btnPhoto01.setOnLongClickListener(this);

                this.btnPhoto02 = (ImageView) view.findViewById(R.id.btnPhoto02);
                this.btnPhoto02.setOnClickListener(this);
                this.btnPhoto02.setOnLongClickListener(this);

                this.btnPhoto03 = (ImageView) view.findViewById(R.id.btnPhoto03);
                this.btnPhoto03.setOnClickListener(this);
                this.btnPhoto03.setOnLongClickListener(this);

                this.btnPhoto04 = (ImageView) view.findViewById(R.id.btnPhoto04);
                this.btnPhoto04.setOnClickListener(this);
                this.btnPhoto04.setOnLongClickListener(this);

                this.btnPhoto05 = (ImageView) view.findViewById(R.id.btnPhoto05);
                this.btnPhoto05.setOnClickListener(this);
                this.btnPhoto05.setOnLongClickListener(this);

                this.btnPhoto06 = (ImageView) view.findViewById(R.id.btnPhoto06);
                this.btnPhoto06.setOnClickListener(this);
                this.btnPhoto06.setOnLongClickListener(this);

                // Slot containers are kept for layout changes and receive no input.
                this.reLayout06 = (RelativeLayout) view.findViewById(R.id.reLayout06);
                this.reLayout05 = (RelativeLayout) view.findViewById(R.id.reLayout05);
                this.reLayout04 = (RelativeLayout) view.findViewById(R.id.reLayout04);
                this.reLayout03 = (RelativeLayout) view.findViewById(R.id.reLayout03);
                this.reLayout02 = (RelativeLayout) view.findViewById(R.id.reLayout02);
                this.reLayout01 = (RelativeLayout) view.findViewById(R.id.reLayout01);

                this.btnVoice01 = (LinearLayout) view.findViewById(R.id.btnVoice01);
                this.btnVoice01.setOnClickListener(this);

                this.btnVoice02 = (LinearLayout) view.findViewById(R.id.btnVoice02);
                this.btnVoice02.setOnClickListener(this);

                this.btnVoice03 = (LinearLayout) view.findViewById(R.id.btnVoice03);
                this.btnVoice03.setOnClickListener(this);

                this.btnVoice04 = (LinearLayout) view.findViewById(R.id.btnVoice04);
                this.btnVoice04.setOnClickListener(this);

                this.btnVoice05 = (LinearLayout) view.findViewById(R.id.btnVoice05);
                this.btnVoice05.setOnClickListener(this);

                this.btnVoice06 = (LinearLayout) view.findViewById(R.id.btnVoice06);
                this.btnVoice06.setOnClickListener(this);

                this.imgVoice01 = (ImageView) view.findViewById(R.id.imgVoice01);
                this.imgVoice02 = (ImageView) view.findViewById(R.id.imgVoice02);
                this.imgVoice03 = (ImageView) view.findViewById(R.id.imgVoice03);
                this.imgVoice04 = (ImageView) view.findViewById(R.id.imgVoice04);
                this.imgVoice05 = (ImageView) view.findViewById(R.id.imgVoice05);
                this.imgVoice06 = (ImageView) view.findViewById(R.id.imgVoice06);

                this.txtVoice01 = (TextView) view.findViewById(R.id.txtVoice01);
                this.txtVoice02 = (TextView) view.findViewById(R.id.txtVoice02);
                this.txtVoice03 = (TextView) view.findViewById(R.id.txtVoice03);
                this.txtVoice04 = (TextView) view.findViewById(R.id.txtVoice04);
                this.txtVoice05 = (TextView) view.findViewById(R.id.txtVoice05);
                this.txtVoice06 = (TextView) view.findViewById(R.id.txtVoice06);

                this.proVoice01 = (MaterialProgressWheel) view.findViewById(R.id.proVoice01);
                this.proVoice02 = (MaterialProgressWheel) view.findViewById(R.id.proVoice02);
                this.proVoice03 = (MaterialProgressWheel) view.findViewById(R.id.proVoice03);
                this.proVoice04 = (MaterialProgressWheel) view.findViewById(R.id.proVoice04);
                this.proVoice05 = (MaterialProgressWheel) view.findViewById(R.id.proVoice05);
                this.proVoice06 = (MaterialProgressWheel) view.findViewById(R.id.proVoice06);

                this.imgMask01 = (ImageView) view.findViewById(R.id.imgMask01);
                this.imgMask02 = (ImageView) view.findViewById(R.id.imgMask02);
                this.imgMask03 = (ImageView) view.findViewById(R.id.imgMask03);
                this.imgMask04 = (ImageView) view.findViewById(R.id.imgMask04);
                this.imgMask05 = (ImageView) view.findViewById(R.id.imgMask05);
                this.imgMask06 = (ImageView) view.findViewById(R.id.imgMask06);
                this.ProLoder01 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder01);
                this.ProLoder02 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder02);
                this.ProLoder03 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder03);
                this.ProLoder04 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder04);
                this.ProLoder05 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder05);
                this.ProLoder06 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder06);
                this.imgErro01 = (ImageView) view.findViewById(R.id.imgErro01);
                this.imgErro02 = (ImageView) view.findViewById(R.id.imgErro02);
                this.imgErro03 = (ImageView) view.findViewById(R.id.imgErro03);
                this.imgErro04 = (ImageView) view.findViewById(R.id.imgErro04);
                this.imgErro05 = (ImageView) view.findViewById(R.id.imgErro05);
                this.imgErro06 = (ImageView) view.findViewById(R.id.imgErro06);
            }

            /**
             * Opens the action dialog for the photo at postion. The callback runs later and reads
             * the list at that same index again, not a saved Photo reference. The caller checks
             * that the index exists before calling.
             */
            public void DeletePostion(final int postion) {
                // The last argument is false only for the first slot (postion 0). The dialog
                // receives the photo itself and returns a numeric action code.
                PhotoItemDialog mReportDialog = new PhotoItemDialog(UserEditActivity.this,
                        new PhotoItemDialog.OnPhotoItemListener() {
                            @Override
                            public void onItem(int type) {
                                // Code 1 removes the photo. A photo whose SendStatus is 1 is
                                // dropped from the list locally. Any other status goes through
                                // postPhotoDelete with flag 1 and stays in the list at this point.
                                if (type == 1) {
                                    if (userExtendInfo.Photo.get(postion).SendStatus.intValue() != 1) {
                                        postPhotoDelete(userExtendInfo.Photo.get(postion), 1);
                                    } else {
                                        userExtendInfo.Photo.remove(postion);
                                    }
                                    // Removing an entry shifts every later photo down one slot,
                                    // for example index 3 moves into slot 3. Refreshing position 0
                                    // redraws all six slots at once.
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 3) {
                                    // Code 3 clears the clip locally. Audio set to null, with
                                    // Duration reset to 0, is what makes the voice button offer
                                    // recording again instead of playback.
                                    userExtendInfo.Photo.get(postion).Audio = null;
                                    userExtendInfo.Photo.get(postion).Duration = 0;
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 4) {
                                    // Code 4 posts the photo again, and code 2 below posts its
                                    // voice clip. Both redraw the slots straight away.
                                    postPhoto(userExtendInfo.Photo.get(postion));
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 2) {
                                    postVoice(userExtendInfo.Photo.get(postion));
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 5) {
                                    // Codes 5 and 6 do not refresh the slots here.
                                    postModityHead(userExtendInfo.Photo.get(postion));
                                } else if (type == 6) {
                                    ModifyPhoto = userExtendInfo.Photo.get(postion);
                                    openCameraPhotoModify();
                                }
                            }
                        },
                        userExtendInfo.Photo.get(postion), postion != 0);
                mReportDialog.show();
                // The dialog is sized after show(): screen width minus 40dp, with height wrapping
                // its content. For example, a 1080px screen at density 3 gives 1080 - 120 = 960px.
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserEditActivity.this
                        , 40), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onClick(View v) {

                // Tapping a filled slot N opens the browser at index N-1. Tapping an empty slot
                // opens the camera instead, whichever empty slot it is. For example, with 2
                // photos, slots 3 to 6 all open the camera.
                if (v.getId() == R.id.btnPhoto01) {
                    if (userExtendInfo.Photo.size() > 0) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        // The extra names "postion" and "arrary_photo" are used as spelled. The
                        // whole list is passed along with the start index.
                        intent.putExtra("postion", 0);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto02) {
                    if (userExtendInfo.Photo.size() > 1) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 1);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto03) {
                    if (userExtendInfo.Photo.size() > 2) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 2);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto04) {
                    if (userExtendInfo.Photo.size() > 3) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 3);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto05) {
                    if (userExtendInfo.Photo.size() > 4) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 4);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto06) {
                    if (userExtendInfo.Photo.size() > 5) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 5);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnVoice01) {
                    // A clip counts as present only when Audio is non-null and longer than 5
                    // characters. A 5-character value is treated like no clip and opens the
                    // recorder. The voice branches index the list without a size check, so each
                    // needs a photo at its index.
                    if (userExtendInfo.Photo.get(0).Audio != null && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(0));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                // On a finished recording, Duration and file path are stored on
                                // the photo before postVoice sends it. The same pattern repeats
                                // for slots 2 to 6 with their own fixed index.
                                userExtendInfo.Photo.get(0).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(0).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(0));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                // Recording status is stored on the photo so the redraw of
                                // position 0 can show it in this slot.
                                userExtendInfo.Photo.get(0).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice02) {
                    if (userExtendInfo.Photo.get(1).Audio != null && userExtendInfo.Photo.get(1).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(1));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(1).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(1).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(1));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(1).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice03) {
                    if (userExtendInfo.Photo.get(2).Audio != null && userExtendInfo.Photo.get(2).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(2));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(2).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(2).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(2));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(2).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice04) {
                    if (userExtendInfo.Photo.get(3).Audio != null && userExtendInfo.Photo.get(3).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(3));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(3).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(3).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(3));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(3).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice05) {
                    if (userExtendInfo.Photo.get(4).Audio != null && userExtendInfo.Photo.get(4).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(4));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(4).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(4).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(4));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(4).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice06) {
                    if (userExtendInfo.Photo.get(5).Audio != null && userExtendInfo.Photo.get(5).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(5));
                    } else {
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(5).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(5).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(5));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(5).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {

                // The action dialog opens only for filled slots. A long press on an empty slot
                // does nothing here.
                if (v.getId() == R.id.btnPhoto01) {
                    if (userExtendInfo.Photo.size() > 0) {
                        DeletePostion(0);
                    }

                } else if (v.getId() == R.id.btnPhoto02) {
                    if (userExtendInfo.Photo.size() > 1) {
                        DeletePostion(1);
                    }

                } else if (v.getId() == R.id.btnPhoto03) {
                    if (userExtendInfo.Photo.size() > 2) {
                        DeletePostion(2);
                    }
                } else if (v.getId() == R.id.btnPhoto04) {
                    if (userExtendInfo.Photo.size() > 3) {
                        DeletePostion(3);
                    }
                } else if (v.getId() == R.id.btnPhoto05) {
                    if (userExtendInfo.Photo.size() > 4) {
                        DeletePostion(4);
                    }
                } else if (v.getId() == R.id.btnPhoto06) {
                    if (userExtendInfo.Photo.size() > 5) {
                        DeletePostion(5);
                    }
                }
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click when the finger lifts. That click opens the browser for the same filled
                // slot.
                return false;
            }
        }
    }

}
