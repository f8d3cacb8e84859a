package com.dalrotia.tata.main.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.activity.SelectAreaActivity;
import com.dalrotia.tata.libs.dialog.PhotoItemDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;

public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private RecyclerView recyclerView;
    private UserInfo userInfo = null;
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();
    /**
     * Both statuses start at 0, which is PHOTO_LODING, so tapping layMore does nothing until the
     * status is moved to PHOTO_FINSH or PHOTO_ERROR.
     */
    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;
    /**
     * Photo currently being replaced through the modify action. It is shared by both lists and
     * overwritten on each modify.
     */
    private Photo ModifyPhoto;

    /**
     * Builds the edit screen rows: profile fields, verification, own photos and VIP photos. Each
     * holder writes straight into the activity's fields and lists.
     */
    class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Every profile button routes through one onClick. Most open a tag selector keyed by the
         * button's tag.
         */
        protected class UserInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public Button btnNick, btnHeight, btnWeight, btnJob, btnLoveStatus, btnBirthday, btnHometown, btnSex, btnHubby, btnSign, btnLove;

            public UserInfoHolder(View view) {
                super(view);
                btnNick = (Button) view.findViewById(R.id.btnNick);
                btnNick.setOnClickListener(this);
                btnHeight = (Button) view.findViewById(R.id.btnHeight);
                btnHeight.setOnClickListener(this);
                btnBirthday = (Button) view.findViewById(R.id.btnBirthday);
                btnBirthday.setOnClickListener(this);
                btnHometown = (Button) view.findViewById(R.id.btnHometown);
                btnHometown.setOnClickListener(this);
                btnWeight = (Button) view.findViewById(R.id.btnWeight);
                btnWeight.setOnClickListener(this);
                btnJob = (Button) view.findViewById(R.id.btnJob);
                btnJob.setOnClickListener(this);
                btnLoveStatus = (Button) view.findViewById(R.id.btnLoveStatus);
                btnLoveStatus.setOnClickListener(this);
                btnLove = (Button) view.findViewById(R.id.btnLove);
                btnLove.setOnClickListener(this);
                btnSex = (Button) view.findViewById(R.id.btnSex);
                btnSex.setOnClickListener(this);
                btnHubby = (Button) view.findViewById(R.id.btnHubby);
                btnHubby.setOnClickListener(this);
                btnSign = (Button) view.findViewById(R.id.btnSign);
                btnSign.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnNick) {
                    Intent intent = new Intent(UserEditActivity.this, ModifyNickActivity.class);
                    intent.putExtra("UserNick", btnNick.getText().toString());
                    // The result comes back to this activity under request code 20011. Hometown
                    // uses 20001 and verification uses 20009.
                    UserEditActivity.this.startActivityForResult(intent, 20011);
                } else if (v.getId() == R.id.btnHeight) {
                    // The button's tag is passed as the key for the tag list.
                    selectTags((String) v.getTag(), "选择身高", "身高", "请输入你的身高(cm)", false, null);
                } else if (v.getId() == R.id.btnWeight) {
                    selectTags((String) v.getTag(), "选择体重", "体重", "请输入你的体重(公斤)", false, null);
                } else if (v.getId() == R.id.btnJob) {
                    Button button = (Button) v;
                    selectTags((String) v.getTag(), "选择职业", "职业", "请输入你的职业", false, null);
                } else if (v.getId() == R.id.btnLoveStatus) {
                    Button button = (Button) v;
                    selectTags((String) v.getTag(), "选择感情状态", "感情状态", "请输入你当前感情状态", false, null);
                } else if (v.getId() == R.id.btnHubby) {
                    Button btn = (Button) v;
                    // The tag key depends on gender: "男" selects "HubbyGirl" and any other value
                    // selects "HubbyBoy". The current button text is passed in place of the two
                    // trailing arguments. userInfo must be set before this is tapped.
                    selectTags("男".equals(userInfo.Gender) ? "HubbyGirl" : "HubbyBoy", "选择择偶标准", "择偶标准", "请输入你的择偶标准", btn.getText().toString());
                } else if (v.getId() == R.id.btnSign) {
                    selectTags((String) v.getTag(), "选择签名", "签名", "请输入你的签名", false, null);
                } else if (v.getId() == R.id.btnLove) {
                    Button button = (Button) v;
                    selectTags((String) v.getTag(), "选择对爱情的看法", "对爱情的看法", "请输入你对爱情的看法", false, null);
                } else if (v.getId() == R.id.btnSex) {
                    Button button = (Button) v;
                    selectTags((String) v.getTag(), "选择对性的看法", "对性的看法", "请输入你对性的看法", false, null);
                } else if (v.getId() == R.id.btnBirthday) {
                    // The text is expected as year-month-day, and any other shape falls back to
                    // 1990-02-01. Integer.parseInt throws if a part is not numeric, for example
                    // "1992-7-x".
                    String[] birthdays = btnBirthday.getText().toString().split("-");
                    if (birthdays.length != 3)
                        birthdays = new String[]{"1990", "02", "01"};
                    // DatePickerDialog takes a zero-based month, so "1992-7-15" opens on year
                    // 1992, month index 6, day 15.
                    new DatePickerDialog(UserEditActivity.this, mDateSetListener, Integer.parseInt(birthdays[0]), Integer.parseInt(birthdays[1]) - 1, Integer.parseInt(birthdays[2])).show();
                } else if (v.getId() == R.id.btnHometown) {
                    Intent intent = new Intent(UserEditActivity.this, SelectAreaActivity.class);
                    UserEditActivity.this.startActivityForResult(intent, 20001);
                }
            }

            private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's zero-based month is turned back into a calendar month without
                    // zero padding, so July 5 becomes "1992-7-5". That text still splits into
                    // three parts for the next tap.
                    btnBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    // userInfo is updated from the button text before the save, so the stored
                    // value and the displayed value match.
                    userInfo.Birthday = btnBirthday.getText().toString();
                    saveUserExtendInfo("Birthday", userInfo.Birthday, null);
                }
            };
        }

        /**
         * Holds the single verification button, which opens VerifyReadyActivity for a result.
         */
        protected class VerifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public Button btnVerify;

            public VerifyHolder(View view) {
                super(view);
                btnVerify = (Button) view.findViewById(R.id.btnVerify);
                btnVerify.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnVerify) {
                    Intent intent = new Intent(UserEditActivity.this.getApplicationContext(), VerifyReadyActivity.class);
                    UserEditActivity.this.startActivityForResult(intent, 20009);
                }
            }
        }

        /**
         * Reuses PhotoMyHolder's layout and view lookups. The super constructor registers this
         * object as the listener, so these overrides handle the VIP list instead of the own-photo
         * list.
         */
        protected class PhotoVipHolder extends PhotoMyHolder {

            public PhotoVipHolder(View view) {
                super(view);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnPhotoPlus01) {
                    openCameraVipPhoto();
                } else if (v.getId() == R.id.layMore) {
                    // Another page is requested only after the last one finished or failed.
                    // Setting the status to loading first stops repeated taps from sending
                    // parallel requests.
                    if (VipPhotoStatus == PHOTO_FINSH || VipPhotoStatus == PHOTO_ERROR) {
                        VipPhotoStatus = PHOTO_LODING;
                        // The request continues after the PhotoId of the last item in the list.
                        // The final argument is 20 when the list holds more than one photo and 19
                        // otherwise. get(size() - 1) throws if the list is empty.
                        if (VipPhotoArray.size() > 1) {
                            // List type 3 is used for the VIP list, the same value passed to
                            // postPhotoDelete for VIP photos. The own-photo list uses 2.
                            postVipPhoto(3, VipPhotoArray.get(VipPhotoArray.size() - 1).PhotoId, 20);
                        } else {
                            postVipPhoto(3, VipPhotoArray.get(VipPhotoArray.size() - 1).PhotoId, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        // The tag holds the slot's index into the photo list. Slots without a tag
                        // are ignored.
                        int postion = (Integer) v.getTag();
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", postion);
                        // The whole list is passed along with the start index, so the browser can
                        // page through every photo.
                        intent.putExtra("arrary_photo", VipPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void DeletePostion(final int postion) {
                PhotoItemDialog mReportDialog = new PhotoItemDialog(UserEditActivity.this, new PhotoItemDialog.OnPhotoItemListener() {
                    public void onItem(int type) {
                        if (type == 1) {
                            // A photo whose SendStatus is 1 is only dropped from the local list.
                            // Any other photo goes through postPhotoDelete, and the list is not
                            // changed here.
                            if (VipPhotoArray.get(postion).SendStatus != 1) {
                                postPhotoDelete(VipPhotoArray.get(postion), 3);
                            } else
                                VipPhotoArray.remove(postion);
                            // The adapter is refreshed right away for both delete paths, including
                            // the one where the list has not changed yet.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 4) {//重发
                            postVipPhoto(VipPhotoArray.get(postion));
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 6) {//修改
                            // The chosen photo is kept in ModifyPhoto so it can be matched to the
                            // replacement image after the camera step.
                            ModifyPhoto = VipPhotoArray.get(postion);
                            openCameraVipModifyPhoto();
                        }
                    }
                }, VipPhotoArray.get(postion));
                mReportDialog.show();
                // Sets the dialog width to the screen width minus 40dp, after show() has created
                // the window. On a 1080px screen at density 3 that is 1080 - 120 = 960px.
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserEditActivity.this, 40), WindowManager.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        DeletePostion(postion);
                    }
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        }

        /**
         * Shows four photo slots plus a "more" row for the own-photo list. Photo slots get click
         * and long-click listeners, but only the first plus button and layMore get click
         * listeners.
         */
        protected class PhotoMyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView btnPhoto01, btnPhoto02, btnPhoto03, btnPhoto04;
            public TextView btnPhotoPlus01, btnPhotoPlus02, btnPhotoPlus03, btnPhotoPlus04, txtMore, txtTitle;
            public View viewLine, viewBottom;
            public ImageView imgMask01, imgMask02, imgMask03, imgMask04;
            public ImageView imgErro01, imgErro02, imgErro03, imgErro04;
            public RelativeLayout reLayout01, reLayout02, reLayout03, reLayout04;
            public MaterialProgressWheel ProLoder01, ProLoder02, ProLoder03, ProLoder04, proWheel;
            public LinearLayout layMore;

            public PhotoMyHolder(View view) {
                super(view);
                btnPhoto01 = (ImageView) view.findViewById(R.id.btnPhoto01);
                btnPhoto01.setOnClickListener(this);
                btnPhoto01.setOnLongClickListener(this);
                btnPhoto02 = (ImageView) view.findViewById(R.id.btnPhoto02);
                btnPhoto02.setOnClickListener(this);
                btnPhoto02.setOnLongClickListener(this);
                btnPhoto03 = (ImageView) view.findViewById(R.id.btnPhoto03);
                btnPhoto03.setOnClickListener(this);
                btnPhoto03.setOnLongClickListener(this);
                btnPhoto04 = (ImageView) view.findViewById(R.id.btnPhoto04);
                btnPhoto04.setOnClickListener(this);
                btnPhoto04.setOnLongClickListener(this);
                btnPhotoPlus01 = (TextView) view.findViewById(R.id.btnPhotoPlus01);
                btnPhotoPlus02 = (TextView) view.findViewById(R.id.btnPhotoPlus02);
                btnPhotoPlus03 = (TextView) view.findViewById(R.id.btnPhotoPlus03);
                btnPhotoPlus04 = (TextView) view.findViewById(R.id.btnPhotoPlus04);
                txtMore = (TextView) view.findViewById(R.id.txtMore);
                imgMask01 = (ImageView) view.findViewById(R.id.imgMask01);
                imgMask02 = (ImageView) view.findViewById(R.id.imgMask02);
                imgMask03 = (ImageView) view.findViewById(R.id.imgMask03);
                imgMask04 = (ImageView) view.findViewById(R.id.imgMask04);
                ProLoder01 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder01);
                ProLoder02 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder02);
                ProLoder03 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder03);
                ProLoder04 = (MaterialProgressWheel) view.findViewById(R.id.ProLoder04);
                imgErro01 = (ImageView) view.findViewById(R.id.imgErro01);
                imgErro02 = (ImageView) view.findViewById(R.id.imgErro02);
                imgErro03 = (ImageView) view.findViewById(R.id.imgErro03);
                imgErro04 = (ImageView) view.findViewById(R.id.imgErro04);
                proWheel = (MaterialProgressWheel) view.findViewById(R.id.proWheel);
                reLayout01 = (RelativeLayout) view.findViewById(R.id.reLayout01);
                reLayout02 = (RelativeLayout) view.findViewById(R.id.reLayout02);
                reLayout03 = (RelativeLayout) view.findViewById(R.id.reLayout03);
                reLayout04 = (RelativeLayout) view.findViewById(R.id.reLayout04);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewLine = view.findViewById(R.id.viewLine);
                viewBottom = view.findViewById(R.id.viewBottom);
                layMore = (LinearLayout) view.findViewById(R.id.layMore);
                layMore.setOnClickListener(this);
                // Only the first plus button opens the camera. The other three have no listener.
                btnPhotoPlus01.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnPhotoPlus01) {
                    openCameraMyPhoto();
                } else if (v.getId() == R.id.layMore) {
                    // The same loading guard as the VIP list, using MyPhotoStatus.
                    if (MyPhotoStatus == PHOTO_FINSH || MyPhotoStatus == PHOTO_ERROR) {
                        MyPhotoStatus = PHOTO_LODING;
                        if (MyPhotoArray.size() > 1) {
                            postMyPhoto(2, MyPhotoArray.get(MyPhotoArray.size() - 1).PhotoId, 20);
                        } else {
                            postMyPhoto(2, MyPhotoArray.get(MyPhotoArray.size() - 1).PhotoId, 19);
                        }
                    }
                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", postion);
                        intent.putExtra("arrary_photo", MyPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            /**
             * Opens the item menu for one own photo. Type 1 deletes it, 4 resends it and 6
             * replaces it. postion must be a valid index into MyPhotoArray.
             */
            public void DeletePostion(final int postion) {
                PhotoItemDialog mReportDialog = new PhotoItemDialog(UserEditActivity.this, new PhotoItemDialog.OnPhotoItemListener() {
                    public void onItem(int type) {
                        if (type == 1) {
                            if (MyPhotoArray.get(postion).SendStatus != 1) {
                                postPhotoDelete(MyPhotoArray.get(postion), 2);
                            } else
                                MyPhotoArray.remove(postion);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 4) {//重发
                            postMyPhoto(MyPhotoArray.get(postion));
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 6) {//修改
                            ModifyPhoto = MyPhotoArray.get(postion);
                            openCameraMyModifyPhoto();
                        }
                    }
                }, MyPhotoArray.get(postion));
                mReportDialog.show();
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserEditActivity.this, 40), WindowManager.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        DeletePostion(postion);
                    }
                }
                return false;
            }
        }

        protected class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView btnPhoto01, btnPhoto02, btnPhoto03, btnPhoto04, btnPhoto05, btnPhoto06;
            public LinearLayout btnVoice01, btnVoice02, btnVoice03, btnVoice04, btnVoice05, btnVoice06;
            public ImageView imgVoice01, imgVoice02, imgVoice03, imgVoice04, imgVoice05, imgVoice06;
            public TextView txtVoice01, txtVoice02, txtVoice03, txtVoice04, txtVoice05, txtVoice06;
            public MaterialProgressWheel proVoice01, proVoice02, proVoice03, proVoice04, proVoice05, proVoice06;
            public ImageView imgMask01, imgMask02, imgMask03, imgMask04, imgMask05, imgMask06;
            public ImageView imgErro01, imgErro02, imgErro03, imgErro04;
            public RelativeLayout reLayout01, reLayout02, reLayout03, reLayout04, reLayout05, reLayout06;
            public MaterialProgressWheel ProLoder01, ProLoder02, ProLoder03, ProLoder04, ProLoder05, ProLoder06;
        }
    }
}
