/*
 * Second registration step, where the user picks an avatar and continues to Reg3Activity. Tapping
 * the photo opens a menu: the first item launches the square camera with request code 40013, any
 * other item opens the gallery picker, whose result is cropped to a square of at most 1024 pixels.
 * onActivityResult and handleCrop show the chosen image and store its file path as the imgPhoto
 * tag, which onClick reads on submit to decide what to pass on. The screen also shows the current
 * ticket's icon and a real-user count.
 */
package com.dalrotia.tata.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.desmond.squarecamera.CameraActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.fragment.MenuDialog;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;

public class Reg2Activity extends BaseAcitivity implements OnClickListener {
    private ImageView btnBack;
    private Button btnSubmit;
    private ProgressBar progHeader;
    private ImageView imgPhoto;
    private TextView txtRealUser;

    /**
     * Shown in txtRealUser; taken from the intent extra, or from Utility.getRealUser when the
     * extra is missing or not positive.
     */
    private long RealUser;
    private Bitmap photoThumb = null;
    private boolean takePhoto = false;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar display settings: memory and disk caching, RGB_565 bitmaps, EXIF orientation applied,
     * and the default user icon while loading, on failure or with no URI.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_2);

        RealUser = getIntent().getLongExtra("RealUser", 0);
        if (RealUser <= 0) {
            RealUser = Utility.getRealUser();
        }
        initView();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(this);

        // An icon string of 10 characters or fewer is treated as absent and the default drawable
        // stays. Loading the icon does not set the tag, so submit still asks for a newly chosen
        // photo.
        if (TataApplication.getTicket().UserIcon != null && TataApplication.getTicket().UserIcon.length() > 10) {
            imageLoader.displayImage(TataApplication.getTicket().UserIcon, imgPhoto, options); // 查询加载头像 填充头像显示

        }

        txtRealUser = (TextView) findViewById(R.id.txtRealUser);
        txtRealUser.setText(Html.fromHtml(getString(R.string.txt_regist_real_user_count, RealUser)));
    }

    private void takePhoto() {
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        startActivityForResult(startCustomCameraIntent, 40013);
    }

    private void selectPhoto() {
        Crop.pickImage(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.imgPhoto || v.getId() == R.id.btnIcon) {
            String[] arrText = getResources().getStringArray(R.array.take_photo);
            MenuDialog dialog = new MenuDialog(this, "上传头像", arrText, new MenuDialog.OnItemClickListener() {

                @Override
                public void onItemClick(int position, String menu) {
                    if (position == 0) {
                        takePhoto();
                    } else {
                        selectPhoto();
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // Widens the dialog to the screen width minus 40dp, applied after show().
            dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), WindowManager.LayoutParams.WRAP_CONTENT);
        } else if (v.getId() == R.id.btnSubmit) {//头像提交部分

            if (TataApplication.getTicket().UserIcon != null && TataApplication.getTicket().UserIcon.length() > 10) {
            }
            // The tag is set only by a camera or crop result, so without a newly chosen photo the
            // user gets the missing-photo toast and stays here.
            if (imgPhoto.getTag() == null) {
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_photo, Toast.LENGTH_SHORT);

            } else {


                String photoPath = (String) imgPhoto.getTag();
                // A path longer than 10 characters is forwarded as UserIcon; otherwise
                // Reg3Activity starts without it. UserNick is copied from this activity's own
                // intent and is null when that intent carries none.
                if (!TextUtils.isEmpty(photoPath) && photoPath.length() > 10) {

                    Intent intent = new Intent(this, Reg3Activity.class);
                    intent.putExtra("UserIcon", photoPath);
                    intent.putExtra("UserNick", getIntent().getStringExtra("UserNick"));
                    startActivity(intent);
                    finish();

                } else {


                    Intent intent = new Intent(this, Reg3Activity.class);
                    intent.putExtra("UserNick", getIntent().getStringExtra("UserNick"));
                    startActivity(intent);
                    finish();

                }


            }
        }
    }

    //图库及相机获取照片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from any request is handled, plus a crop that returned Crop.RESULT_ERROR so
        // handleCrop can show its error message.
        if (resultCode == Activity.RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {


            switch (requestCode) {
                case 40013://拍摄照片
                    Uri uri = data.getData();
                    // MediaUri.getPath turns the camera's URI into a file path, kept in the tag
                    // for submit.
                    String img_path = MediaUri.getPath(getApplicationContext(), uri);

                    imgPhoto.setImageURI(uri);
                    imgPhoto.setTag(img_path);

                    break;
                case Crop.REQUEST_PICK:
                    //选择图片
                    if (data != null) {

                        if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
                            // The crop output always goes to one file, "cropped", in the image
                            // loader's disk cache directory, so each crop overwrites the previous
                            // one; with no such directory a storage error toast is shown instead.
                            Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cropped"));
                            Crop.of(data.getData(), outputUri).withMaxSize(1024, 1024).asSquare().start(this);
                        } else {
                            Utility.showToast(getApplicationContext(), R.string.alert_SDCardInvalid, Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                case Crop.REQUEST_CROP:

                    if (data != null) {
                        handleCrop(resultCode, data);
                    }
                    break;

            }


        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            imgPhoto.setImageURI(Crop.getOutput(result));

            String filePath = Crop.getOutput(result).toString().replaceAll("file://", "");
            imgPhoto.setTag(filePath);

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the shown image and the stored path, recycling photoThumb first if it is held and not
     * already recycled; called from onDestroy.
     */
    public void recyclePhoto() {
        imgPhoto.setImageBitmap(null);
        if (photoThumb != null && !photoThumb.isRecycled()) {
            Utility.println("recyclePhoto:" + photoThumb);
            photoThumb.recycle();
        }
        imgPhoto.setTag(null);
    }

    @Override
    protected void onDestroy() {
        recyclePhoto();
        super.onDestroy();
    }

}
