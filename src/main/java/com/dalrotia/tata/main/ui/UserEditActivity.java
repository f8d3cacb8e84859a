package com.dalrotia.tata.main.ui;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Area;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {

    private final static int REQ_SELECT_CITY = 1003; //选择城市

    private ImageView  btnBack;

    private HttpTools httpTools;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private int lastPosition;

    private ProgressBar progHeader;

    private Handler mHandler = new Handler();
    private int lastOffset;

    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    private UserInfo userInfo = null;

    private Photo UploadPhotoHead;

    private Photo ModifyPhoto;
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();

    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;

    private int PHOTO_LODING =0;//加载中，可以滚动加载
    private int PHOTO_ERROR =1;//加载中出现异常，点击重新加载
    private int PHOTO_FINSH =2;//加载完成，回到顶部
    private int PHOTO_END =3;//加载全部完成，加载不可见

    private int Height3_3 = 0;
    private int Height4_4 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.println("UserEditActivity.onCreate");
        setContentView(R.layout.activity_user_edit);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        Height3_3 = Utility.dip2px(this,4.0F);
        Height4_4 = Utility.dip2px(this,8.0F);
        // Both fields first hold the horizontal padding in pixels and then the side of one square
        // photo cell, so the padding lines must run before these divisions. For a 1080 px wide
        // frame at density 3: (1080 - 24) / 4 = 264 and (1080 - 12) / 3 = 356.
        Height4_4 = (frame.width()-Height4_4)/4;
        Height3_3 = (frame.width()-Height3_3)/3;
        // Views must exist before the requests below, since requestUserExtendInfo shows progHeader
        // at once and every response refreshes the recyclerView adapter.
        intiView();
        // The ticket must be non-null here; every request below reads its UserId.
        UserInfo user = TataApplication.getTicket();
        userInfo = user;
        requestUserInfo();
        requestUserExtendInfo();
        // Types 2 and 3 are the same album codes CreatChatPhoto uses for my album and the vip
        // album.
        postMyPhoto(2,0,19);
        postVipPhoto(3,0,19);

    }

    private void intiView(){
        btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        recyclerView =(RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);//设置固定大小
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        UserEditAdapter mAdapter = new UserEditAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the user's profile. The local copy and the global ticket are replaced only when the
     * body carries no error and is a JSON object. Failures and non-object bodies are ignored
     * without any message.
     */
    private void requestUserInfo(){
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId",TataApplication.getTicket().UserId.toString());
        apiParams.with("operator",TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                String jsonStr = responseString;
                ResponseError error = ResponseError.parseJson(jsonStr);
                if(error == null && jsonStr.trim().startsWith("{")){
                    UserInfo user = UserInfo.parseJson(jsonStr);
                    if(user != null){
                        userInfo = user;
                        TataApplication.setTicket(userInfo);
                        refrehsVerifyItem();
                        refrehsUserInfoItem();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error_msg) {

            }
        }, "/api/user/get_userinfo", apiParams);
    }

    /**
     * Fetches the extended profile. An error body shows its message, a JSON object replaces
     * userExtendInfo as a whole and redraws every row, and anything else counts as a network
     * error. The progress bar is hidden on every outcome.
     */
    private void requestUserExtendInfo(){
        progHeader.setVisibility(View.VISIBLE);
        saveUserExtendInfo(null,null,null);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId",TataApplication.getTicket().UserId.toString());
        apiParams.with("operator",TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                progHeader.setVisibility(View.GONE);
                ResponseError error = ResponseError.parseJson(responseString);
                if(error != null){
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }else if(responseString.trim().startsWith("{")){
                    userExtendInfo = UserExtendInfo.parseJson(responseString);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error_msg) {
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_userextendinfo", apiParams);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnBack){
            this.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The recorder is stopped on every exit. Requests are cancelled only when httpTools was
        // created, so a null httpTools is allowed.
        Recorder.getInstance().stop();
        if(httpTools != null){
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only successful results are handled. super still runs for every request code and result.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case 20011:
                    String UserNick = data.getStringExtra("UserNick");
                    userInfo.UserNick = UserNick;
                    Utility.println("userInfo.UserNick:"+userInfo.UserNick);
                    refrehsUserInfoItem();
                    break;
                case 20001:
                    Area city = (Area)data.getSerializableExtra("City");
                    String pName = data.getStringExtra("Province");
                    // Hometown is stored as "Province·City", joined with a middle dot.
                    userInfo.Hometown = pName+"·"+city.Name;
                    refrehsUserInfoItem();
                    saveUserExtendInfo("Hometown", userInfo.Hometown,null);
                    break;
                case 20002:
                    Utility.println(data.getStringExtra("Key")+"="+data.getSerializableExtra("Tag"));
                    String tagKey = data.getStringExtra("Key");
                    Tag tag = (Tag)data.getSerializableExtra("Tag");
                    // The "Key" extra picks the field to update. Single-value fields take tag.Name
                    // and redraw the user-info row. Hobby categories join tag.Tags through
                    // toTagString and redraw the hobby row. Keys that match nothing are ignored.
                    if("Height".equals(tagKey)){
                        userExtendInfo.Height = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, tag.Name,null);
                    } else if("Weight".equals(tagKey)){
                        userExtendInfo.Weight = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, tag.Name,null);
                    } else if("Job".equals(tagKey)){
                        userExtendInfo.Job = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Job,null);
                    } else if("LoveStatus".equals(tagKey)){
                        userExtendInfo.LoveStatus = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.LoveStatus,null);
                    } else if("Love".equals(tagKey)){
                        userExtendInfo.Love = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Love,null);
                    } else if("Sex".equals(tagKey)){
                        userExtendInfo.Sex = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Sex,null);
                    } else if(tagKey.startsWith("Hubby")){
                        userExtendInfo.Hubby = toTagString(tag.Tags);
                        refrehsUserInfoItem();
                        saveUserExtendInfo("Hubby", userExtendInfo.Hubby,null);
                    } else if("Sign".equals(tagKey)){
                        userExtendInfo.Sign = tag.Name;
                        refrehsUserInfoItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Sign,null);
                    } else if("Sports".equals(tagKey)){
                        userExtendInfo.Sports = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Sports,null);
                    } else if("Music".equals(tagKey)){
                        userExtendInfo.Music = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Music,null);
                    } else if("Book".equals(tagKey)){
                        userExtendInfo.Book = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Book,null);
                    } else if("Cartoon".equals(tagKey)){
                        userExtendInfo.Cartoon = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Cartoon,null);
                    } else if("Movie".equals(tagKey)){
                        userExtendInfo.Movie = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Movie,null);
                    } else if("Food".equals(tagKey)){
                        userExtendInfo.Food = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Food,null);
                    } else if("Travel".equals(tagKey)){
                        userExtendInfo.Travel = toTagString(tag.Tags);
                        refreshHobbyItem();
                        saveUserExtendInfo(tagKey, userExtendInfo.Travel,null);
                    } else if("Tag".equals(tagKey)){
                        userExtendInfo.Tag = tag.Tags;
                        refreshTagItem();
                        // Tags go as a list in the third argument, with no string value.
                        saveUserExtendInfo(tagKey, null, tag.Tags);
                    }
                    break;
                case 9162:
                    Uri outputUri = data.getData();
                    beginCrop(outputUri);
                    break;
                case 6709:
                    handleCrop(resultCode, data,1);
                    break;
                case 20009:
                    // Only moves an unverified user (0) to state 2. Any other state stays as it
                    // is.
                    if(userInfo.IsVerify.equals(0)){//没vip
                        userInfo.IsVerify = 2;
                        refrehsVerifyItem();
                    }
                    break;
                case 20007:
                    Utility.println("onActivityResult:RESULT_ACTIVITY_CLIP_PHOTO");
                    if (resultCode == RESULT_OK && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap imgZoom = ( Bitmap)bundle.getParcelable("data");
                            if (imgZoom != null) {
                                String imgPath;
                                if(ImageLoader.getInstance().getDiskCache().getDirectory()!=null){
                                    // The file is named to the second, so two crops saved within
                                    // the same second write to the same file.
                                    imgPath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                    imgPath+=".jpg";
                                    try {
                                        FileOutputStream out = new FileOutputStream(imgPath);
                                        imgZoom.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        out.close();
                                    } catch (Exception ex) {
                                        // On a write failure the bitmap is still recycled before
                                        // returning, so it is freed on every path.
                                        imgZoom.recycle();
                                        ex.printStackTrace();
                                        Utility.showToast(getApplicationContext(), R.string.alert_ZoomBitmapErr, Toast.LENGTH_SHORT);
                                        return;
                                    }
                                }else{
                                    Utility.showToast(getApplicationContext(), R.string.alert_SDCardInvalid, Toast.LENGTH_LONG);
                                }
                                imgZoom.recycle();
                            } else {
                                Utility.showToast(getApplicationContext(), R.string.alert_ZoomBitmapErr, Toast.LENGTH_LONG);
                            }
                        }
                    }
                    break;
                case 10012:
                    ArrayList<String> mSelectPath1 = data.getStringArrayListExtra("select_result");
                    // Only the first selected image is cropped; any others are ignored.
                    Uri outputUri1 = Uri.fromFile(new File(mSelectPath1.get(0)));
                    beginCrop(outputUri1);
                    break;
                case 10013:
                    ArrayList<String> mSelectPath4 = data.getStringArrayListExtra("select_result");
                    // Every selected image becomes a new photo, in my album for 10013 and in the
                    // vip album for 10014.
                    for (int i=0;i<mSelectPath4.size();i++) {
                        Uri outputUri4 = Uri.fromFile(new File(mSelectPath4.get(i)));
                        CreatChatPhoto(outputUri4,2);
                    }
                    break;
                case 10014:
                    ArrayList<String> mSelectPath5 = data.getStringArrayListExtra("select_result");
                    for (int i=0;i<mSelectPath5.size();i++) {
                        Uri outputUri5 = Uri.fromFile(new File(mSelectPath5.get(i)));
                        CreatChatPhoto(outputUri5,3);
                    }
                    break;
                case 30013:
                    ArrayList<String> mSelectPath2 = data.getStringArrayListExtra("select_result");
                    // Only the first selection is used to replace the photo being modified.
                    Uri outputUri2 = Uri.fromFile(new File(mSelectPath2.get(0)));
                    CreatChatPhotoModify(outputUri2,2);
                    break;
                case 30014:
                    ArrayList<String> mSelectPath3 = data.getStringArrayListExtra("select_result");
                    Uri outputUri3 = Uri.fromFile(new File(mSelectPath3.get(0)));
                    CreatChatPhotoModify(outputUri3,3);
                    break;
                case 30011: {
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    Uri outputUri = Uri.fromFile(new File(mSelectPath.get(0)));
                    // The crop result comes back under 30012, which is handled just below.
                    beginCropModify(outputUri, 30012);
                    break;
                }
                case 30012:
                    handleCropModify(resultCode, data,1);
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode,data);
    }



    /**
     * The four refresh methods differ only in name. Each one rebinds the whole list.
     */
    private void refrehsVerifyItem(){
        UserEditAdapter adapter = (UserEditAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void refreshTagItem(){
        UserEditAdapter adapter = (UserEditAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void refrehsUserInfoItem(){
        UserEditAdapter adapter = (UserEditAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void refreshHobbyItem(){
        UserEditAdapter adapter = (UserEditAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    //缩放、旋转并缓存选中的图片，生成新照片后上传（1:头像图集 2:我的图集 3:vip图集）
    public void CreatChatPhoto(Uri uri, int Type){
        // The file name is the MD5 of "dalrotia" plus the current milliseconds, so each call in a
        // different millisecond gets its own cache file.
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        String s = "dalrotia"+System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+s1;
        // The image is decoded with 1024 × 1024 limits to keep memory and upload size bounded.
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        // Rotating by the stored orientation angle keeps the saved pixels upright, so later
        // viewers need no orientation data.
        if(Degree != 0){
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Photo mPhoto = new Photo();
            // A new local photo has id 0 and progress 0 until it is posted. All three image URLs
            // point at the local file so it can show right away.
            mPhoto.PhotoId = 0;
            mPhoto.UserId = TataApplication.getTicket().UserId;
            // Width and height are read after rotation, so a 90 degree turn swaps them. They must
            // also be read before recycle below.
            mPhoto.Width = bitmap.getWidth();
            mPhoto.Height = bitmap.getHeight();
            mPhoto.Url = "file://"+ImgePath;
            mPhoto.Thumb = "file://"+ImgePath;
            mPhoto.HdImage = "file://"+ImgePath;
            mPhoto.Pubtime = System.currentTimeMillis();
            mPhoto.Progress = 0.0F;
            bitmap.recycle();
            // The head photo list may be null before the extended info loads.
            if(userExtendInfo.Photo == null){
                userExtendInfo.Photo = new ArrayList<Photo>();
            }
            if(Type == 1){
                userExtendInfo.Photo.add(mPhoto);
                // Head photos are appended and shown in row 0.
                recyclerView.getAdapter().notifyItemChanged(0);
                postPhoto(mPhoto);
            }else if(Type == 2){
                // Album photos go to the front so the newest is shown first.
                MyPhotoArray.add(0, mPhoto);
                // My album rows start at row 1 with four photos per row; the second argument is a
                // row count. Example: 5 photos give 5 / 4 + 1 = 2 rows.
                recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
                postMyPhoto(mPhoto);
            }else if(Type == 3){
                VipPhotoArray.add(0, mPhoto);
                recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,
                        MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
                postVipPhoto(mPhoto);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //用选中的图片替换正在修改的照片后重新上传
    public void CreatChatPhotoModify(Uri uri, int Type){
        // ModifyPhoto must already point at the photo being replaced, or the assignments below
        // throw. Its PhotoId and UserId are kept; only the image fields, time and progress are
        // reset.
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        String s = "dalrotia"+System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+s1;
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if(Degree != 0){
            // Same scaling, rotation and file naming as CreatChatPhoto, so replaced and new photos
            // have matching sizes.
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            ModifyPhoto.Width = bitmap.getWidth();
            ModifyPhoto.Height = bitmap.getHeight();
            ModifyPhoto.Url = "file://"+ImgePath;
            ModifyPhoto.Thumb = "file://"+ImgePath;
            ModifyPhoto.HdImage = "file://"+ImgePath;
            ModifyPhoto.Pubtime = System.currentTimeMillis();
            ModifyPhoto.Progress = 0.0F;
            bitmap.recycle();
            if(userExtendInfo.Photo == null){
                userExtendInfo.Photo = new ArrayList<Photo>();
            }
            if(Type == 1){
                postPhotoModify(ModifyPhoto);
                recyclerView.getAdapter().notifyItemChanged(0);
            }else if(Type == 2){
                postMyPhotoModify(ModifyPhoto);
                recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
            }else if(Type == 3){
                postVipPhotoModify(ModifyPhoto);
                recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,
                        MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
