/*
 * Lets the signed-in user write a complaint with a message and up to six photos, then sends it to
 * "/api/chat/user_comlain". Photos come from MultiImageSelectorActivity: onActivityResult
 * re-encodes each one into the image loader's disk cache through createPhoto. bindPhotoView then
 * calls showPhoto in ascending order to fill the six slots, leaving the slot after the last photo
 * open as an add button. MyPhotoArray (copies, for display and browsing) and photos (picked paths,
 * for upload) are parallel lists, so every add, clear or remove touches both. Tapping a filled
 * slot browses it, a long press offers removal, and submitComplaint picks a multipart or a plain
 * request depending on whether photos is empty.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.PhotoItemDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Acts as its own click and long-click listener for the six photo slots and the submit button. A
 * slot's tag is the only record of which photo it shows, and null marks an empty slot.
 */
public class ComplaintActivity extends BaseAcitivity implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Thumbnail views inside the six slots; btnPhotoNN shows MyPhotoArray index NN-1.
     */
    public ImageView btnPhoto01, btnPhoto02, btnPhoto03, btnPhoto04, btnPhoto05, btnPhoto06;
    /**
     * Each slot's tag is the Integer index of its photo in MyPhotoArray, or null while empty;
     * onClick and onLongClick branch on that tag.
     */
    private RelativeLayout reLayout01, reLayout02, reLayout03, reLayout04, reLayout05, reLayout06;
    /**
     * Shown only from the third photo on (showPhoto case 2) and hidden by cases -1, 0 and 1.
     */
    private LinearLayout pnlSecond;
    private String toUserId;
    private  EditText txtMessage;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 10012;
    private ProgressBar progHeader;
    private TextView btnSubmit;
    /**
     * Re-encoded copies, one per accepted photo, in selection order; they feed the slots, the
     * photo browser and the removal dialog.
     */
    private ArrayList<Photo> MyPhotoArray=new ArrayList<Photo>();
    /**
     * Original picked paths, index-aligned with MyPhotoArray; submitComplaint uploads these rather
     * than the re-encoded copies.
     */
    private ArrayList<String> photos=new ArrayList<String>();
    /**
     * Overwritten in onCreate by the intent extra, which is null when that extra is absent.
     */
    private String logId ="";
    private DisplayImageOptions optionsPhoto;

    public ComplaintActivity() {
        // Thumbnail options are built once. Images decode to the exact slot size as RGB_565 and
        // are cached in memory and on disk, with the default photo icon shown while loading, on
        // failure and for an empty URI. resetViewBeforeLoading clears a slot's old picture before
        // the new one arrives.
        optionsPhoto = optionsPhoto =new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.icon_default_photo)
                .showImageOnFail(R.drawable.icon_default_photo)
                .showImageOnLoading(R.drawable.icon_default_photo)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        // Both extras are read once here and only sent back to the server in submitComplaint; a
        // missing extra leaves the field null.
        toUserId = getIntent().getStringExtra("toUserId");
        logId= getIntent().getStringExtra("logId");
        intiView();
    }


    /**
     * Wires all six slots to this activity for click and long click. Slot visibility and tags stay
     * as the layout defines them until bindPhotoView first runs.
     */
    private void intiView() {
        reLayout01 = (RelativeLayout)findViewById(R.id.reLayout01);
        reLayout01.setOnClickListener(this);
        reLayout01.setOnLongClickListener(this);
        reLayout02 = (RelativeLayout)findViewById(R.id.reLayout02);
        reLayout02.setOnClickListener(this);
        reLayout02.setOnLongClickListener(this);
        reLayout03= (RelativeLayout)findViewById(R.id.reLayout03);
        reLayout03.setOnClickListener(this);
        reLayout03.setOnLongClickListener(this);
        reLayout04= (RelativeLayout)findViewById(R.id.reLayout04);
        reLayout04.setOnClickListener(this);
        reLayout04.setOnLongClickListener(this);
        reLayout05= (RelativeLayout)findViewById(R.id.reLayout05);
        reLayout05.setOnClickListener(this);
        reLayout05.setOnLongClickListener(this);
        reLayout06= (RelativeLayout)findViewById(R.id.reLayout06);
        reLayout06.setOnClickListener(this);
        reLayout06.setOnLongClickListener(this);

        btnSubmit = (TextView)findViewById(R.id.btnSubmit);
        btnSubmit .setOnClickListener(this);
        txtMessage = (EditText)findViewById(R.id.txtMessage);

        progHeader = (ProgressBar)findViewById(R.id.progHeader);

        btnPhoto01 = (ImageView) findViewById(R.id.btnPhoto01);
        btnPhoto02 = (ImageView) findViewById(R.id.btnPhoto02);
        btnPhoto03 = (ImageView) findViewById(R.id.btnPhoto03);
        btnPhoto04 = (ImageView) findViewById(R.id.btnPhoto04);
        btnPhoto05 = (ImageView) findViewById(R.id.btnPhoto05);
        btnPhoto06 = (ImageView) findViewById(R.id.btnPhoto06);

        pnlSecond = (LinearLayout)findViewById(R.id.pnlSecond);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both submit ids share the same checks; intiView wires btnSubmit.
            case R.id. btnSubmit:
            case R.id. btnSubmit1:
                if (!NetworkUtil.isNetworkConnected(ComplaintActivity.this)) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    return;
                }
                // A complaint needs text or at least one photo. Text made only of spaces passes
                // this check and is trimmed to an empty message on submit.
                if (TextUtils.isEmpty(txtMessage.getText())&&photos.size()==0) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_no_complaint_content, Toast.LENGTH_LONG);
                    return;
                }
                submitComplaint();
                break;
            case R.id.reLayout01:
            case R.id.reLayout02:
            case R.id.reLayout03:
            case R.id.reLayout04:
            case R.id.reLayout05:
            case R.id.reLayout06:
                // A tagged slot opens the browser at that photo with the whole list, passed as a
                // Serializable ArrayList extra. An untagged slot starts a new pick, which replaces
                // every photo already chosen. For example, tapping the open third slot while two
                // photos are shown ends with only the newly picked photos.
                if (v.getTag()!=null) {
                    Intent intent=new Intent(ComplaintActivity.this, PhotoBrowerActivity.class);
                    intent.putExtra("postion", (Integer) v.getTag());
                    intent.putExtra("arrary_photo",MyPhotoArray);
                    startActivity(intent);
                }else {
                    selectPhoto();
                }
                default:
                    break;
        }
    }
    /**
     * Opens the picker without a camera entry and caps it at six, the number of slots, so
     * showPhoto never receives an index above 5.
     */
    public void selectPhoto(){
        Intent intent = new Intent(ComplaintActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);// 显示照相 camera
        intent.putExtra("max_select_count", 6);// max select image amount
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a null result leaves the current selection and the slots untouched.
        if (REQUEST_IMAGE == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                photos.clear();
                MyPhotoArray.clear();
                // A new pick replaces the whole selection rather than adding to it. photos holds
                // only the paths whose copy was written.
                photos = new ArrayList<String>();
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                // If writing a copy fails in createPhoto, that photo is skipped in both lists, so
                // MyPhotoArray and photos stay the same length.
                for (String p : mSelectPath) {
                    // Comparing the size before and after is the only sign that createPhoto
                    // succeeded, because it reports failure just by not appending.
                    int count = MyPhotoArray.size();
                    createPhoto(p);
                    if (MyPhotoArray.size() > count) {
                        photos.add(p);
                    }
                }
                bindPhotoView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Redraws from scratch by calling showPhoto for 0, 1, 2 and so on in ascending order. Each
     * call shows its photo and opens the following slot, so the final call leaves the slot after
     * the last photo visible and empty. With no photos, showPhoto(-1) resets to a single empty
     * first slot.
     */
    public void bindPhotoView(){
        if (MyPhotoArray!=null&&MyPhotoArray.size()>0) {
            for (int i=0;i<MyPhotoArray.size();i++){
                showPhoto(i);
            }
        }else {
            showPhoto(-1);
        }
    }
    /**
     * Works only as part of the ascending sequence from bindPhotoView, because later cases rely on
     * earlier calls and leave pnlSecond and earlier slots alone. For index i it tags slot i+1 with
     * i, loads its thumbnail, opens slot i+2 as the add slot, and hides, untags and blanks the
     * slots after that. With three photos: call 0 opens slot 2; call 1 tags slot 2 and opens slot
     * 3; call 2 tags slot 3, shows pnlSecond, opens slot 4 and hides slots 5 and 6.
     */
    public void showPhoto(int i){

        switch (i){
            // With an empty selection, pnlSecond and slots 2 and 3 are hidden, and slot 1 stays
            // visible and untagged as the add button.
            case -1:
                pnlSecond.setVisibility(View.GONE);
                reLayout01.setVisibility(View.VISIBLE);
                reLayout02.setVisibility(View.INVISIBLE);
                reLayout03.setVisibility(View.INVISIBLE);

                reLayout01.setTag(null);
                reLayout02.setTag(null);
                reLayout03.setTag(null);

                btnPhoto01.setImageBitmap(null);
                return;
            case 0:
                reLayout02.setVisibility(View.VISIBLE);
                reLayout03.setVisibility(View.INVISIBLE);
                reLayout04.setVisibility(View.INVISIBLE);
                reLayout05.setVisibility(View.INVISIBLE);
                reLayout06.setVisibility(View.INVISIBLE);

                reLayout01.setTag(0);
                reLayout02.setTag(null);
                reLayout03.setTag(null);
                reLayout04.setTag(null);
                reLayout05.setTag(null);
                reLayout06.setTag(null);

                btnPhoto02.setImageBitmap(null);
                btnPhoto03.setImageBitmap(null);
                btnPhoto04.setImageBitmap(null);
                btnPhoto05.setImageBitmap(null);
                btnPhoto06.setImageBitmap(null);
                pnlSecond.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(MyPhotoArray .get(0).Thumb, btnPhoto01, optionsPhoto);
                return;
            case 1:
                pnlSecond.setVisibility(View.GONE);
                reLayout03.setVisibility(View.VISIBLE);
                reLayout04.setVisibility(View.INVISIBLE);
                reLayout05.setVisibility(View.INVISIBLE);
                reLayout06.setVisibility(View.INVISIBLE);

                reLayout02.setTag(1);
                reLayout03.setTag(null);
                reLayout04.setTag(null);
                reLayout05.setTag(null);
                reLayout06.setTag(null);

                btnPhoto03.setImageBitmap(null);
                btnPhoto04.setImageBitmap(null);
                btnPhoto05.setImageBitmap(null);
                btnPhoto06.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(MyPhotoArray .get(1).Thumb, btnPhoto02, optionsPhoto);
                return;
            case 2:
                // Case 2 is the only place pnlSecond is shown; cases 3 to 5 leave it as case 2 set
                // it.
                pnlSecond.setVisibility(View.VISIBLE);
                reLayout04.setVisibility(View.VISIBLE);
                reLayout05.setVisibility(View.INVISIBLE);
                reLayout06.setVisibility(View.INVISIBLE);

                reLayout03.setTag(2);
                reLayout04.setTag(null);
                reLayout05.setTag(null);
                reLayout06.setTag(null);

                btnPhoto04.setImageBitmap(null);
                btnPhoto05.setImageBitmap(null);
                btnPhoto06.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(MyPhotoArray .get(2).Thumb, btnPhoto03, optionsPhoto);
                return;
            case 3:
                reLayout05.setVisibility(View.VISIBLE);
                reLayout06.setVisibility(View.INVISIBLE);

                reLayout04.setTag(3);
                reLayout05.setTag(null);
                reLayout06.setTag(null);

                btnPhoto05.setImageBitmap(null);
                btnPhoto06.setImageBitmap(null);

                ImageLoader.getInstance().displayImage(MyPhotoArray .get(3).Thumb, btnPhoto04, optionsPhoto);
                return;
            case 4:
                reLayout06.setVisibility(View.VISIBLE);

                reLayout05.setTag(4);
                reLayout06.setTag(null);
                btnPhoto06.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(MyPhotoArray .get(4).Thumb, btnPhoto05, optionsPhoto);
                return;
            case 5:
                // With six photos every slot is tagged and none is left open for adding.
                reLayout06.setTag(5);
                ImageLoader.getInstance().displayImage(MyPhotoArray .get(5).Thumb, btnPhoto06, optionsPhoto);
                return;
            default:
                return;
        }
    }
    /**
     * Builds one Photo from a picked file and appends it to MyPhotoArray only if its copy was
     * written. On FileNotFoundException or IOException nothing is appended and the stack trace is
     * printed; onActivityResult detects this by the unchanged size.
     */
    public void createPhoto(String img_path) {
        // The file name is the image loader's MD5 hash of a fixed prefix plus the current time in
        // milliseconds.
        final String img_tmp="dalrotia"+ System.currentTimeMillis();
        final Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        final String imgPath = md5.generate(img_tmp);

        // Loads the picked image through ImageUtil.zoomBitmap with 1024 by 1024 as limits. It then
        // turns the bitmap by the degree ImageUtil reads from the file, so the saved copy is
        // upright.
        Bitmap bitmap=ImageUtil.zoomBitmap(img_path, 1024, 1024);

        int Degree=ImageUtil.getPictureDegree(img_path);
        if (Degree!=0) {
            bitmap= ImageUtil.rotate(bitmap,Degree, true);
        }

        // The copy is written into the image loader's disk cache directory.
        String ImgePath= ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+imgPath;
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                // Saved as JPEG at quality 90. The finally block closes the stream even if
                // compress or flush throws, and the exception then skips building the Photo below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            Photo mPhoto =new Photo();
            mPhoto.PhotoId=0;
            mPhoto.UserId= TataApplication.getTicket().UserId;
            // Width and height are read from the rotated bitmap and before recycle, so a turned
            // portrait photo records its upright size.
            mPhoto.Width=bitmap.getWidth();
            mPhoto.Height=bitmap.getHeight();
            // Url, Thumb and HdImage all point at the same local copy, so both the slots and
            // PhotoBrowerActivity show that file; PhotoId stays 0.
            mPhoto.Url="file://"+ImgePath;
            mPhoto.Thumb="file://"+ImgePath;
            mPhoto.HdImage="file://"+ImgePath;
            mPhoto.Pubtime =System.currentTimeMillis();
            mPhoto.Progress =0f;
            // Recycled once its size is recorded, since the written file now holds the pixels.
            bitmap.recycle();
            // Appended, so MyPhotoArray keeps the selector's order, like photos, and
            // DeletePostion removes the same photo from both.
            MyPhotoArray.add(mPhoto);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a tagged slot opens the removal dialog and consumes the event by returning true. A long
     * press on an empty slot returns false and leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.reLayout01:
            case R.id.reLayout02:
            case R.id.reLayout03:
            case R.id.reLayout04:
            case R.id.reLayout05:
            case R.id.reLayout06:
                if (v.getTag()!=null) {
                    int postion=(Integer) v.getTag();
                    DeletePostion(postion);
                    return true;
                }
                default:
                    break;
        }
        return false;
    }
    /**
     * Shows PhotoItemDialog for the photo at postion. Choice 1 removes that index from both
     * parallel lists and redraws: with three photos, removing index 1 leaves two, and
     * bindPhotoView re-tags slots 1 and 2 and reopens slot 3. Any other choice opens the picker,
     * whose result replaces the whole selection.
     */
    public  void  DeletePostion(final  int postion){
        PhotoItemDialog mReportDialog=new PhotoItemDialog(this, new PhotoItemDialog.OnPhotoItemListener() {
            @Override
            public void onItem(int type) {
                if (type==1) {
                    // The size check skips the removal if the list has shrunk since the dialog
                    // opened.
                    if (MyPhotoArray!=null&&MyPhotoArray.size()>postion) {
                        MyPhotoArray.remove(postion);
                        photos.remove(postion);
                        bindPhotoView();
                    }
                } else {
                    selectPhoto();
                }
            }
        },MyPhotoArray.get(postion));

        mReportDialog.show();
        // Applied after show(), this sets the dialog window to the screen width less 40 dp, with
        // its height wrapping the content.
        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(ComplaintActivity.this, 40.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Hides the submit button and shows the progress bar until a callback arrives, so one request
     * cannot be sent twice. The response and error callbacks in both branches restore them.
     */
    private void submitComplaint() {

        progHeader.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        ApiParams apiParams = new ApiParams();
        // userId comes from the app's stored ticket. logId+"" turns a null logId into the string
        // "null", while toUserId is passed as it is.
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("toUserId", toUserId);
        apiParams.with("logId", logId+"");
        if (txtMessage.getText() != null) {
            apiParams.with("message", txtMessage.getText().toString().trim());
        }
        // With photos, the request goes through addRequestUploadFile and sends every path in
        // photos under field "photoFile" as image/jpeg. Without photos, a plain addRequest carries
        // only the text parameters.
        if (photos!=null&&photos.size()>0) {
            for (int i = 0; i < photos.size(); i++) {
                photos.set(i, photos.get(i).replaceAll("file://", ""));
            }
            addRequestUploadFile(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    progHeader.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    // A parsed ResponseError means the server refused the complaint: its Message
                    // is shown and the screen stays open for another try. Otherwise the success
                    // toast shows and the activity finishes.
                    ResponseError error = ResponseError.parseJson(s);
                    if (error != null) {
                        Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    }else {
                        com.dalrotia.tata.libs.utils.Utility.showToast(getApplicationContext(), R.string.txt_submit_complaint_ok, Toast.LENGTH_LONG);
                        finish();
                    }
                }
                @Override
                public void onError(String s) {
                    progHeader.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    Utility.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
                }

                @Override
                public void onLoadingTotal(int total, int current) {
                    float fpro = (float) total / (float) current;
                    float pro = (float) (Math.round(fpro * 100)) / 100;
                }
            }, "/api/chat/user_comlain", apiParams, photos, "photoFile", "image/jpeg");

        }else {
                addRequest(new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        progHeader.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);

                        ResponseError error = ResponseError.parseJson(s);
                        if (error != null) {
                            Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                        } else {
                            // Calling finish before the toast still shows it, because the toast
                            // uses the application context rather than this activity.
                            finish();
                            com.dalrotia.tata.libs.utils.Utility.showToast(getApplicationContext(), R.string.txt_submit_complaint_ok, Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onError(String s) {
                        progHeader.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                        Utility.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onLoadingTotal(int i, int i1) {

                    }
                }, "/api/chat/user_comlain", apiParams);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
