/*
 * Action menu for a photo, whose visible options depend on the photo's status fields and on the
 * flag passed in. onCreate wires every option and then shows or hides them. The flag controls the
 * head-edit options, SendStatus 1 shows the retry entry, and SendAudioStatus 1 shows the two voice
 * entries. onClick maps the tapped view to one of the TYPE_ constants, passes it to the listener
 * and closes.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.entity.Photo;

public class PhotoItemDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_DELETE = 1;         //删除
    public static final int TYPE_VOICE = 2;         //语音评论
    public static final int TYPE_DELETE_VOICE = 3;          //删除语音
    public static final int TYPE_RETY_PHOTO = 4;            //重试发送图片
    public static final int TYPE_MODITY_HEAD = 5;               //修改头像
    public static final int TYPE_CHANGE_HEAD = 6;

    private OnPhotoItemListener mOnPhotoItemListener;
    private Photo photo;
    private boolean flag = false;       //头像传true 否则 false
    private boolean flagHead = false;

    public interface OnPhotoItemListener {
        void onItem(int type);
    }

    /**
     * This constructor leaves flag false, so the head-edit options are hidden.
     */
    public PhotoItemDialog(Context context, OnPhotoItemListener mOnPhotoItemListener, Photo photo) {
        super(context, R.style.MyDialogEmpty);
        this.photo = photo;
        this.mOnPhotoItemListener = mOnPhotoItemListener;
    }

    public PhotoItemDialog(Context context, OnPhotoItemListener mOnPhotoItemListener, Photo photo, boolean flag) {
        super(context, R.style.MyDialogEmpty);
        this.photo = photo;
        this.mOnPhotoItemListener = mOnPhotoItemListener;
        this.flag = flag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_photo_item_dialog);

        LinearLayout pnlBody = (LinearLayout) findViewById(R.id.pnlBody);
        TextView txtDelete = (TextView) findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(this);
        TextView txtSound = (TextView) findViewById(R.id.txtSound);
        txtSound.setOnClickListener(this);
        TextView txtReportSound = (TextView) findViewById(R.id.txtReportSound);
        txtReportSound.setOnClickListener(this);
        TextView txtPhoto = (TextView) findViewById(R.id.txtPhoto);
        txtPhoto.setOnClickListener(this);
        TextView txtModifyHead = (TextView) findViewById(R.id.txtModifyHead);
        txtModifyHead.setOnClickListener(this);
        LinearLayout layModifyHead = (LinearLayout) findViewById(R.id.layModifyHead);
        TextView txtChangeHead = (TextView) findViewById(R.id.txtChangeHead);
        txtChangeHead.setOnClickListener(this);


        // Later checks can hide layModifyHead again but never make it visible.
        if (flag) {
            txtModifyHead.setVisibility(View.VISIBLE);
        } else {
            txtModifyHead.setVisibility(View.GONE);
            layModifyHead.setVisibility(View.GONE);
        }

        // SendStatus and SendAudioStatus are unboxed with intValue, so both must be non-null.
        // Example: flag true with SendStatus 1 shows txtModifyHead and txtPhoto but hides
        // layModifyHead.
        if (photo.SendStatus.intValue() == 1) {
            txtPhoto.setVisibility(View.VISIBLE);
            layModifyHead.setVisibility(View.GONE);
        } else {
            txtPhoto.setVisibility(View.GONE);
        }

        // With SendStatus 2, both the retry entry and layModifyHead are hidden. For values other
        // than 1 or 2, layModifyHead keeps whatever the layout or the flag check gave it.
        if (photo.SendStatus.intValue() == 2){
            layModifyHead.setVisibility(View.GONE);
        }

        // Both voice entries share one condition, so they are always shown or hidden together.
        if (photo.SendAudioStatus.intValue() == 1) {
            txtReportSound.setVisibility(View.VISIBLE);
            txtSound.setVisibility(View.VISIBLE);
        } else {
            txtSound.setVisibility(View.GONE);
            txtReportSound.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // txtReportSound maps to TYPE_DELETE_VOICE, and txtSound maps to TYPE_VOICE.
        if (v.getId() == R.id.txtDelete) {
            mOnPhotoItemListener.onItem(TYPE_DELETE);
        } else if (v.getId() == R.id.txtReportSound)

        {
            mOnPhotoItemListener.onItem(TYPE_DELETE_VOICE);
        } else if (v.getId() == R.id.txtSound)

        {
            mOnPhotoItemListener.onItem(TYPE_VOICE);
        } else if (v.getId() == R.id.txtPhoto)

        {
            mOnPhotoItemListener.onItem(TYPE_RETY_PHOTO);
        } else if (v.getId() == R.id.txtModifyHead)

        {
            mOnPhotoItemListener.onItem(TYPE_MODITY_HEAD);
        } else if (v.getId() == R.id.txtChangeHead) {
            mOnPhotoItemListener.onItem(TYPE_CHANGE_HEAD);
        }
        // Runs for every tapped option, after the listener has been told.
        dismiss();
    }
}
