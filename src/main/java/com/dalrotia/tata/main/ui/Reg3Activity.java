/*
 * Runs one registration step that collects an avatar, a nickname, a gender, a birthday, a hometown
 * and an optional invitation code, then saves them to the server. The avatar comes either from the
 * camera (request 40013) or from the gallery through Crop.REQUEST_PICK and Crop.REQUEST_CROP. Each
 * of these ends by writing a local file path into the shared UserIcon field. On submit, onClick
 * checks the fields in a fixed order. If UserIcon holds a path longer than 10 characters, it sends
 * a multipart upload through submitInfo; otherwise it sends plain parameters through
 * submitInfoIcon. Both paths replace the application ticket with the returned UserInfo and open
 * either BindMobileActivity or Reg4Activity.
 */
package com.dalrotia.tata.main.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.desmond.squarecamera.CameraActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.SelectAreaActivity;
import com.dalrotia.tata.libs.entity.Area;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.fragment.MenuDialog;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;

public class Reg3Activity extends BaseAcitivity implements View.OnClickListener {
    private ImageView btnBack;
    private Button btnSubmit;
    private ProgressBar progHeader;

    private ImageView imgPhoto;
    private Button btnIcon;
    private EditText txtNick;
    private RadioGroup grpGender;
    private Button btnHometown;
    private Button btnBirthday;

    private EditText txtInvitation;
    private LinearLayout layInvitation;
    private TextView labInvitationNote;

    /**
     * Path of the avatar file to upload. It starts as the "UserIcon" intent extra and is
     * overwritten by a camera or crop result. Its length (more than 10 characters) decides whether
     * submit uploads a file.
     */
    private String UserIcon;
    private int rotateDegree = 0;
    private Bitmap photoThumb = null;
    private boolean takePhoto = false;


    //头像显示
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display settings for the avatar: the image is stretched to the view, decoded as RGB_565, and
     * the default user icon is shown while loading, on failure and for an empty URI.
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
        // Read before the layout exists because it is a plain intent extra; the views are wired
        // afterwards in intiView.
        UserIcon = getIntent().getStringExtra("UserIcon");
        setContentView(R.layout.activity_reg_3);
        intiView();
    }

    private void intiView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(this);
        btnIcon = (Button) findViewById(R.id.btnIcon);
        btnIcon.setOnClickListener(this);
        txtNick = (EditText) findViewById(R.id.txtNick);
        txtNick.setText(getIntent().getStringExtra("UserNick"));
        // A ticket UserIcon longer than 10 characters is treated as an existing remote avatar and
        // loaded into the photo view. The same test at submit lets the user skip choosing a new
        // photo.
        if (TataApplication.getTicket().UserIcon != null && TataApplication.getTicket().UserIcon.length() > 10)
            imageLoader.displayImage(TataApplication.getTicket().UserIcon, imgPhoto, options);
        btnBirthday = (Button) findViewById(R.id.btnBirthday);
        btnBirthday.setOnClickListener(this);
        btnHometown = (Button) findViewById(R.id.btnHometown);
        btnHometown.setOnClickListener(this);

        layInvitation = (LinearLayout) findViewById(R.id.layInvitation);
        grpGender = (RadioGroup) findViewById(R.id.grpGender);
        txtInvitation = (EditText) findViewById(R.id.txtInvitation);
        labInvitationNote = (TextView) findViewById(R.id.labInvitationNote);
        // The note is built from a string resource with the registration bonus amount from the app
        // settings filled in, and is rendered as HTML.
        labInvitationNote.setText(Html.fromHtml(getString(R.string.main_reg1_invitation_note, TataApplication.getAppSetting().getRegFreeMoney())));
        // The invitation field is hidden once the ticket already holds a mobile number longer than
        // 7 characters, and shown otherwise.
        if (TataApplication.getTicket().Mobile != null && TataApplication.getTicket().Mobile.length() > 7)
            layInvitation.setVisibility(View.GONE);
        else
            layInvitation.setVisibility(View.VISIBLE);
    }

    private void takePhoto() {
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        // Request code 40013 is matched in onActivityResult as the camera result.
        startActivityForResult(startCustomCameraIntent, 40013);
    }

    //选择照片
    private void selectPhoto() {
        // The picked image comes back under Crop.REQUEST_PICK, where it is passed on to cropping.
        Crop.pickImage(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.imgPhoto || v.getId() == R.id.btnIcon) {
            String[] arrText = getResources().getStringArray(R.array.take_photo);

            // Menu position 0 opens the camera; any other position opens the gallery picker.
            MenuDialog dialog = new MenuDialog(this, "上传头像", arrText, new MenuDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String menu) {
                    if (position == 0)
                        takePhoto();
                    else
                        selectPhoto();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Makes the dialog as wide as the display minus 40dp, with height following its
            // content.
            dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (v.getId() == R.id.btnBirthday) {
            // Use the date on the button as the default date in the picker, or 1990-02-01
            String[] birthdays = btnBirthday.getText().toString().split("-");
            // Text such as "1995-7-3" splits into three parts. Empty text splits into a single
            // empty part, so it falls back to the default date.
            if (birthdays.length != 3)
                birthdays = new String[]{"1990", "02", "01"};
            // DatePickerDialog months are zero-based, so "1995-7-3" opens at year 1995, month
            // index 6, day 3.
            DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener, Integer.parseInt(birthdays[0]), Integer.parseInt(birthdays[1]) - 1, Integer.parseInt(birthdays[2]));
            dpd.show();
        } else if (v.getId() == R.id.btnHometown) {
            Intent intent = new Intent(this, SelectAreaActivity.class);
            // Request code 20001 is matched in onActivityResult, which fills the hometown button.
            startActivityForResult(intent, 20001);
        } else if (v.getId() == R.id.btnSubmit) {
            // The checks run in order and the first failure only shows a toast. An avatar must
            // already exist (ticket icon longer than 10 characters) or a local path must be set.
            // The nickname must be 1 to 8 characters, counted before trimming. A checked id of 0
            // or less means no gender is chosen. Birthday and hometown must have button text.
            if ((TataApplication.getTicket().UserIcon == null
                    || TataApplication.getTicket().UserIcon.length() <= 10) && TextUtils.isEmpty(UserIcon))
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_photo, Toast.LENGTH_SHORT);
            else if (txtNick.getText().length() <= 0) {
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_nick, Toast.LENGTH_SHORT);
                txtNick.requestFocus();
            } else if (txtNick.getText().length() > 8) {
                Utility.showToast(getApplicationContext(), R.string.main_reg1_nick_overflow, Toast.LENGTH_SHORT);
                txtNick.requestFocus();
            } else if (grpGender.getCheckedRadioButtonId() <= 0)
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_gender, Toast.LENGTH_SHORT);
            else if (btnBirthday.getText().length() <= 0)
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_birthday, Toast.LENGTH_SHORT);
            else if (btnHometown.getText().length() <= 0)
                Utility.showToast(getApplicationContext(), R.string.main_reg1_miss_hometown, Toast.LENGTH_SHORT);
            else {
                // The gender value sent to the server is the tag of the checked radio button, cast
                // to String.
                RadioButton rdo = (RadioButton) findViewById(grpGender.getCheckedRadioButtonId());

                // Only a local path longer than 10 characters is uploaded as a file. A shorter
                // non-empty UserIcon still passes validation but goes through the request without
                // a file.
                if (UserIcon != null && UserIcon.length() > 10) {
                    submitInfo(txtNick.getText().toString().trim(),
                            (String) rdo.getTag(),
                            btnBirthday.getText().toString(),
                            btnHometown.getText().toString(), UserIcon);
                } else {
                    submitInfoIcon(txtNick.getText().toString().trim(),
                            (String) rdo.getTag(),
                            btnBirthday.getText().toString(),
                            btnHometown.getText().toString());
                }
            }
        }
    }

    //提交用户信息并上传头像
    private void submitInfo(String nick, String gender, String birthday, String hometown, String photo) {
        // Swapping the submit button for the progress bar blocks a second submission until
        // onResponse or onError restores them.
        Utility.println("upload photo=" + photo);
        progHeader.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("userNick", nick);
        apiParams.with("hometown", hometown);
        apiParams.with("gender", gender);
        apiParams.with("birthday", birthday);
        // The invitation parameter is sent only when the field has text, even if its layout is
        // hidden.
        if (txtInvitation.getText() != null && txtInvitation.getText().length() > 0)
            apiParams.with("invitation", txtInvitation.getText().toString());
        // Sends the parameters together with the file at photo as the "userIcon" part, with
        // content type image/jpeg.
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                // The response is tested in this order. A parsed ResponseError shows the server
                // message. A body that does not start with "{" is reported as a network error.
                // Only after both checks is it parsed as UserInfo.
                ResponseError error = ResponseError.parseJson(response);
                if (error != null)
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                else if (!response.trim().startsWith("{"))
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                else {
                    UserInfo userInfo = UserInfo.parseJson(response);
                    if (userInfo != null) {
                        // The returned user replaces the application ticket, so later screens and
                        // the next submit see the saved profile.
                        TataApplication.setTicket(userInfo);

                        // With no mobile number, or one shorter than 6 characters, the user is
                        // sent to bind a mobile with "flagSpik" set to true. Otherwise the flow
                        // moves on to Reg4Activity. Either way, finish removes this step from the
                        // back stack.
                        if (userInfo.Mobile == null || userInfo.Mobile.length() < 6) {
                            Intent intent = new Intent(Reg3Activity.this, BindMobileActivity.class);
                            intent.putExtra("flagSpik",true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Reg3Activity.this, Reg4Activity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else
                        Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int total, int current) {
            }

            @Override
            public void onError(String error) {
                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/user/modify_userinfo", apiParams, photo, "userIcon", "image/jpeg");
    }

    //提交用户信息（不上传头像文件）
    private void submitInfoIcon(String nick, String gender, String birthday, String hometown) {
        // Same flow as submitInfo, but without a file part. The next activity is also started with
        // FLAG_ACTIVITY_CLEAR_TOP.
        progHeader.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("userNick", nick);
        apiParams.with("hometown", hometown);
        apiParams.with("gender", gender);
        apiParams.with("birthday", birthday);
        if (txtInvitation.getText() != null && txtInvitation.getText().length() > 0)
            apiParams.with("invitation", txtInvitation.getText().toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                ResponseError error = ResponseError.parseJson(response);
                if (error != null)
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                else if (!response.trim().startsWith("{"))
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                else {
                    UserInfo userInfo = UserInfo.parseJson(response);
                    if (userInfo != null) {
                        TataApplication.setTicket(userInfo);
                        if (userInfo.Mobile == null || userInfo.Mobile.length() < 6) {
                            Intent intent = new Intent(Reg3Activity.this, BindMobileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("flagSpik",true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Reg3Activity.this, Reg4Activity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    } else
                        Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int total, int current) {
            }

            @Override
            public void onError(String error) {
                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/user/modify_userinfo", apiParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop error is passed to handleCrop; otherwise only RESULT_OK results are handled and
        // every cancelled request is ignored.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR && data != null) {
            handleCrop(resultCode, data);
            return;
        }
        // Request codes are matched only for RESULT_OK, so cancelled camera, gallery or area
        // results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Crop.REQUEST_PICK: {
                    if (data != null) {
                        // The crop output goes to a file named "cropped" in the image loader's
                        // disk cache directory. When that directory is null, an SD card alert is
                        // shown instead.
                        if(ImageLoader.getInstance().getDiskCache().getDirectory()!=null){
                            Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cropped"));
                            // The crop is a square of at most 1024x1024, returned under
                            // Crop.REQUEST_CROP.
                            Crop.of(data.getData(), outputUri).withMaxSize(1024, 1024).asSquare().start(this);
                        }
                        else
                            Utility.showToast(getApplicationContext(),R.string.alert_SDCardInvalid,Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case Crop.REQUEST_CROP: {
                    if (data != null) {
                        handleCrop(resultCode, data);
                    }
                    break;
                }
                case 40013:
                    //如果是拍照
                    Uri uri = data.getData();

                    String img_path = MediaUri.getPath(getApplicationContext(), uri);

                    imgPhoto.setImageURI(uri);
                    String  filePath = img_path.replaceAll("file://","");
                    imgPhoto.setTag(filePath);
                    UserIcon = filePath;
                    TataApplication.getAppSetting().getPhotoOutFile();

                    break;
                // The button shows "Province·CityName" and keeps the city code in its tag; submit
                // sends the button text.
                case 20001:
                    if (data != null) {
                        Area city = (Area) data.getSerializableExtra("City");
                        btnHometown.setText(data.getStringExtra("Province") + "·" + city.Name);
                        btnHometown.setTag(city.Code);
                    }
                    break;
            }
        }
    }

    /**
     * Called with RESULT_OK from the REQUEST_CROP case, or with RESULT_ERROR from the check at the
     * top of onActivityResult.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            imgPhoto.setImageURI(Crop.getOutput(result));
            String  filePath = Crop.getOutput(result).toString().replaceAll("file://","");
            imgPhoto.setTag(filePath);
            UserIcon = filePath;
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the photo view and its tag. photoThumb is recycled only when it is set and not
     * already recycled, so repeated calls do not recycle it twice.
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
        // Releases the photo view before the base class tears the activity down.
        recyclePhoto();
        super.onDestroy();
    }


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Months are zero-based in the callback, hence the +1. Fields are not zero-padded:
            // year 1995, month 6, day 3 gives "1995-7-3", which the birthday click parses back
            // into the picker.
            btnBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

}
