/*
 * Runs the profile editing screen: one RecyclerView whose UserEditAdapter binds a six-slot top
 * photo grid from userExtendInfo.Photo (category 1), paged rows of category 2 photos in
 * MyPhotoArray and category 3 photos in VipPhotoArray, then verify, profile, hobby and tag rows.
 * The activity and the adapter share these lists and two paging status fields. Each network
 * callback changes them and then calls a notify method, so the next bind draws the new state.
 * Pickers, croppers and tag screens return through onActivityResult. Images go on to scaling,
 * rotation, caching and multipart upload; text values go to saveUserExtendInfo.
 */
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.Gravity;
import android.view.Window;
import android.app.DatePickerDialog;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.Constant;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.android.volley.VolleyError;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.dalrotia.tata.libs.activity.SelectTagActivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.activity.SelectAreaActivity;
import com.dalrotia.tata.libs.dialog.PhotoItemDialog;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uploads photos in three categories and a voice clip, pages the category list and saves extended
 * user fields. After each step it refreshes the RecyclerView items that show the result.
 * The activity is its own click listener and owns the profile data that the inner adapter binds.
 * Hosts the user edit screen; the adapter below lays out the user's own photos four to a row.
 * Edit screen for the user's extended profile: a VIP photo grid plus hobby and tag buttons that
 * open SelectTagActivity.
 * Edit screen for the user's extended profile: up to six photo slots, each of which can carry a
 * voice clip.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {

    /**
     * Request codes are matched in onActivityResult together with the literal codes 20011, 20001,
     * 20002 and 30012 and the crop library's own codes, so a new code must differ from all of
     * them.
     */
    private final static int REQ_SELECT_CITY = 1003; //选择城市
    public final static int REQUESTCODE_VERIFY = 20009;//认证
    /**
     * The first selected path goes into a square crop; the crop returns under Crop.REQUEST_CROP
     * and ends in handleCrop with Type 1, which adds a top-grid photo.
     */
    public final static int REQUESTCODE_CAMERA = 10012;//照片
    /**
     * Every selected path, up to 10, goes straight to CreatChatPhoto with type 2, without
     * cropping.
     */
    public final static int REQUESTCODE_MYPHOTO = 10013;//私密照
    /**
     * Same as the category 2 picker, but each image is added to VipPhotoArray with type 3.
     */
    public final static int REQUESTCODE_VIPPHOTO = 10014;//VIP
    /**
     * The replacement image is cropped under request code 30012 and then applied to ModifyPhoto by
     * handleCropModify.
     */
    public final static int REQUESTCODE_CAMERA_MODIFY = 30011;//修改照片
    /**
     * Replacement for an own-section photo; no crop, CreatChatPhotoModify rewrites ModifyPhoto in
     * place with type 2.
     */
    public final static int REQUESTCODE_MYPHOTO_MODIFY = 30013;//修改私密照
    /**
     * Replacement for a VIP photo; no crop, CreatChatPhotoModify rewrites ModifyPhoto in place
     * with type 3.
     */
    public final static int REQUESTCODE_VIPPHOTO_MODIFY = 30014;//修改VIP照

    private ImageView  btnBack;

    /**
     * Created on the first voice-clip download in PlayVoice and reused afterwards; until then it
     * is null, which is why onDestroy checks it before cancelling.
     */
    private HttpTools httpTools;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private int lastPosition;

    /**
     * Shown while requestUserExtendInfo or saveUserExtendInfo waits for a reply; each of their
     * callbacks hides it again.
     */
    private ProgressBar progHeader;

    /**
     * Created with the activity on the main thread; upload and download progress callbacks post
     * their list refresh through it instead of calling the adapter in place.
     */
    private Handler mHandler = new Handler();
    private int lastOffset;

    /**
     * Source of every slot's content. Its Photo list may be null, which binding treats as empty.
     * Every slot reads userExtendInfo.Photo directly, so list index N always drives slot N+1
     * (index 0 drives the *01 views, index 5 the *06 views).
     */
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    /**
     * Starts as the cached ticket in onCreate and is replaced by the server copy in
     * requestUserInfo; bindVerifyHolder and bindUserInfoHolder read it on every bind, so it must
     * be non-null when those rows bind.
     */
    private UserInfo userInfo = null;

    private Photo UploadPhotoHead;

    /**
     * Photo currently being replaced through the modify action. It is shared by both lists and
     * overwritten on each modify.
     * The photo picked for replacement by dialog option 6. It must be set before
     * openCameraPhotoModify runs, because nothing else records which slot was chosen.
     */
    private Photo ModifyPhoto;
    /**
     * Category 2 list: pages from postMyPhoto(int, int, int) are appended at the end, new uploads
     * are inserted at index 0, and the adapter derives the number of own-photo rows from its size.
     */
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();  //本人图片收藏
    /**
     * Category 3 list, filled and counted by the same rules as MyPhotoArray.
     */
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();

	/**
	 * Holds one of PHOTO_LODING, PHOTO_ERROR, PHOTO_FINSH or PHOTO_END for the paged photo list.
     * Both statuses start at 0, which is PHOTO_LODING, so tapping layMore does nothing until the
     * status is moved to PHOTO_FINSH or PHOTO_ERROR.
     */
    private int MyPhotoStatus = 0;  //0为正加载，１为上次加载失败，2为加载完成并为跳页成功，３为没有更多了
	private int VipPhotoStatus=0; //0.正在加载中,1.加载出错,2.加载更多.3.没有更多

    /**
     * These four values are the only states MyPhotoStatus is compared against when the footer is
     * bound.
	 * VipPhotoStatus is compared against these four fields, so their values must stay equal to the
	 * codes listed above.
	 */
    private int PHOTO_LODING =0;//加载中，可以滚动加载
    private int PHOTO_ERROR =1;//加载中出现异常，点击重新加载
    private int PHOTO_FINSH =2;//加载完成，回到顶部
    private int PHOTO_END =3;//加载全部完成，加载不可见

    /**
     * Tile height for the six-slot top grid, a third of the row width; set once in onCreate.
     */
    private int Height3_3 = 0;
    /**
     * Tile height for the four-column photo sections, a quarter of the row width; set once in
     * onCreate.
     */
    private int Height4_4 = 0;//4:4页面下的图片高度

    /**
     * Sizes the photo tiles from the visible window width, attaches the adapter, and then starts
     * four independent requests: the user's own record, the extended profile, and the first pages
     * of category 2 and category 3 photos. Their replies can arrive in any order and each one only
     * rebinds rows, so no step waits for another.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.println("UserEditActivity.onCreate");
        setContentView(R.layout.activity_user_edit);
        // getWindowVisibleDisplayFrame fills frame with the visible window area in pixels; only
        // its width is used, as the row width for the square tiles.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Height3_3 ends as (width - 4dp) / 3. With a 1080px frame and a density of 3, 4dp is
        // 12px, so each top tile is (1080 - 12) / 3 = 356px high; integer division drops any
        // remainder.
        Height3_3 = Utility.dip2px(this,4.0F);
        Height4_4 = Utility.dip2px(this,8.0F);
        // Height4_4 first held 8dp in pixels and is now overwritten with the four-column tile
        // size. Same example: 8dp is 24px, so (1080 - 24) / 4 = 264px.
        Height4_4 = (frame.width()-Height4_4)/4;
        Height3_3 = (frame.width()-Height3_3)/3;
        // intiView must run before the request calls below: requestUserExtendInfo shows
        // progHeader, and both list loaders call recyclerView.getAdapter().notifyDataSetChanged()
        // before sending, which needs the view and adapter to exist.
        intiView();
        // userInfo starts as the cached ticket so the verify and profile rows have data to bind
        // before requestUserInfo replaces it with the server copy.
        UserInfo user = TataApplication.getTicket();
        userInfo = user;
        requestUserInfo();
        requestUserExtendInfo();
        // Category 2 starts at startId 0 with a page of 19; later pages are requested from the
        // layMore footer with the last loaded PhotoId. The footer hides its text until a list
        // holds at least 19 photos.
        postMyPhoto(2,0,19);
        // Category 3 uses the same first-page size of 19, so both footers follow the same rule.
        postVipPhoto(3,0,19);

    }

    /**
     * Finds the header views and sets up the vertical list. The activity listens only to btnBack;
     * every other control is wired inside the view holders.
     */
    private void intiView(){
        btnBack = (ImageView)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        recyclerView =(RecyclerView) findViewById(R.id.recyclerView);
        // setHasFixedSize(true) lets RecyclerView skip remeasuring itself when adapter contents
        // change; changed rows are still rebound through the notify calls.
        recyclerView.setHasFixedSize(true);//设置固定大小
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The scroll listener only forwards to super, so scrolling triggers no paging; more photos
        // load only when a footer is tapped.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // One adapter instance lives for the activity; every refresh helper casts
        // recyclerView.getAdapter() back to UserEditAdapter, so attaching another adapter type
        // would make those casts throw ClassCastException.
        UserEditAdapter mAdapter = new UserEditAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Nothing is reloaded on resume; data is fetched once in onCreate and then kept current by
     * result and response handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the signed-in user's own record: userId and operator are both the ticket's UserId. A
     * reply counts only when ResponseError finds no error and the body starts with '{'; anything
     * else, and any transport error, is ignored without a message, leaving the ticket values on
     * screen.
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
                        // Storing the new record as the ticket matters because every later request
                        // reads UserId from TataApplication.getTicket(), not from userInfo.
                        TataApplication.setTicket(userInfo);
                        // Both helpers call notifyDataSetChanged, so each marks every row for
                        // rebinding, not only the verify and profile rows.
                        refrehsVerifyItem();
                        refrehsUserInfoItem();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            // Transport failures are dropped here; the screen keeps showing the ticket values.
            @Override
            public void onError(String error_msg) {

            }
        }, "/api/user/get_userinfo", apiParams);
    }

    /**
     * Loads the extended profile that drives the top grid and the text rows. Before fetching,
     * saveUserExtendInfo(null, null, null) adds no new key and only re-sends offline edits kept
     * from earlier failed saves; with none stored it returns without a request.
     */
    private void requestUserExtendInfo(){
        progHeader.setVisibility(View.VISIBLE);
        // Both requests are asynchronous, so the flush of pending edits is only queued ahead of
        // the fetch; the fetched profile is shown whatever the save's outcome.
        saveUserExtendInfo(null,null,null);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId",TataApplication.getTicket().UserId.toString());
        apiParams.with("operator",TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                progHeader.setVisibility(View.GONE);
                ResponseError error = ResponseError.parseJson(responseString);
                // A parsed ResponseError takes priority: its Message is shown and userExtendInfo
                // keeps its current contents.
                if(error != null){
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }else if(responseString.trim().startsWith("{")){
                    // The whole object is replaced, so any Photo kept from the previous instance,
                    // such as ModifyPhoto or the adapter's curentVoice, no longer belongs to
                    // userExtendInfo.Photo after this point.
                    userExtendInfo = UserExtendInfo.parseJson(responseString);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            // onError hides the spinner as well, so this request leaves it hidden whichever way it
            // ends.
            @Override
            public void onError(String error_msg) {
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error_msg, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_userextendinfo", apiParams);
    }


    /**
     * Only btnBack registers the activity as its listener, so no other id reaches this method.
     */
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

    /**
     * Recorder comes from getInstance() and outlives this screen; stopping it and clearing its
     * listener keeps playback callbacks from reaching this adapter after the activity is gone.
     * httpTools exists only if a clip was downloaded, hence the null check before cancelling and
     * quitting its queue.
     */
    @Override
    protected void onDestroy() {
        Recorder.getInstance().stop();
        Recorder.getInstance().setOnStateChangedListener(null);
        if(httpTools != null){
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        super.onDestroy();
    }

    /**
     * Dispatches each returned screen by request code. The literal codes come from the adapter's
     * own start calls: 20011 nickname, 20001 hometown, 20002 tag selection, 30012 replacement
     * crop; the named constants and Crop's codes cover pickers and croppers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Successful results are handled, and crop errors show their message. super still runs for
        // every request code and result.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                // Result of ModifyNickActivity. Only the local userInfo is updated and rebound;
                // nothing is saved from here.
                case 20011:
                    String UserNick = data.getStringExtra("UserNick");
                    userInfo.UserNick = UserNick;
                    Utility.println("userInfo.UserNick:"+userInfo.UserNick);
                    refrehsUserInfoItem();
                    break;
                // Result of SelectAreaActivity. The hometown is stored as province + '·' + city
                // name, so province P and city C give 'P·C', and is then saved under the key
                // Hometown.
                case 20001:
                    Area city = (Area)data.getSerializableExtra("City");
                    String pName = data.getStringExtra("Province");
                    userInfo.Hometown = pName+"·"+city.Name;
                    refrehsUserInfoItem();
                    saveUserExtendInfo("Hometown", userInfo.Hometown,null);
                    break;
                // Result of SelectTagActivity. 'Key' brings back the type given to selectTags,
                // which is a button's view tag or HubbyGirl/HubbyBoy. Single-choice keys store
                // tag.Name; multi-choice keys store the chosen names joined by toTagString. Each
                // branch rebinds and then saves the same value it stored.
                case 20002:
                    Utility.println(data.getStringExtra("Key")+"="+data.getSerializableExtra("Tag"));
                    String tagKey = data.getStringExtra("Key");
                    Tag tag = (Tag)data.getSerializableExtra("Tag");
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
                        saveUserExtendInfo(tagKey, null, tag.Tags);
                    }
                    break;
                // A pick through the crop library's picker: the chosen URI goes straight into a
                // square crop.
                case Crop.REQUEST_PICK:
                    Uri outputUri = data.getData();
                    beginCrop(outputUri);
                    break;
                // Finished crop started by beginCrop; Type 1 appends it to the top grid and
                // uploads it.
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data,1);
                    break;
                // Returning from the verification screen only changes local state: a value of 0
                // becomes 2, which bindVerifyHolder draws through its default branch as a disabled
                // button. Other values stay as they are.
                case REQUESTCODE_VERIFY:
                    if(userInfo.IsVerify.equals(0)){//没vip
                        userInfo.IsVerify = 2;
                        refrehsVerifyItem();
                    }
                    break;
                // Result of the system crop intent sent by clipPhoto, which delivers the bitmap in
                // the 'data' extra.
                case Constant.RESULT_ACTIVITY_CLIP_PHOTO:
                    Utility.println("onActivityResult:RESULT_ACTIVITY_CLIP_PHOTO");
                    // data may be null even with RESULT_OK, so it is checked before reading
                    // extras.
                    if (resultCode == RESULT_OK && data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap imgZoom = ( Bitmap)bundle.getParcelable("data");
                            if (imgZoom != null) {
                                String imgPath;
                                // Writing needs the image loader's disk cache directory; without
                                // it only a message is shown, and the bitmap is still recycled
                                // below.
                                if(ImageLoader.getInstance().getDiskCache().getDirectory()!=null){
                                    // The name is a second-resolution timestamp plus .jpg, so two
                                    // saves within the same second target the same file.
                                    imgPath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                    imgPath+=".jpg";
                                    try {
                                        FileOutputStream out = new FileOutputStream(imgPath);
                                        try {
                                            // JPEG at quality 80; the finally block closes the
                                            // stream even when compress throws.
                                            imgZoom.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        } finally {
                                            out.close();
                                        }
                                    } catch (Exception ex) {
                                        // On a write failure the bitmap is recycled here and the
                                        // method returns early, so super.onActivityResult is not
                                        // reached on this path and the recycle further down does
                                        // not run twice.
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
                // MultiImageSelectorActivity returns the chosen file paths under 'select_result'.
                // openCameraPhoto allows one, so only index 0 is read before cropping.
                case REQUESTCODE_CAMERA:
                    ArrayList<String> mSelectPath1 = data.getStringArrayListExtra("select_result");
                    Uri outputUri1 = Uri.fromFile(new File(mSelectPath1.get(0)));
                    beginCrop(outputUri1);
                    break;
                // Up to 10 paths come back from openCameraMyPhoto.
                case REQUESTCODE_MYPHOTO:
                    ArrayList<String> mSelectPath4 = data.getStringArrayListExtra("select_result");
                    // Every selected image becomes a new photo, in my album for REQUESTCODE_MYPHOTO
                    // and in the vip album for REQUESTCODE_VIPPHOTO.
                    for (int i=0;i<mSelectPath4.size();i++) {
                        Uri outputUri4 = Uri.fromFile(new File(mSelectPath4.get(i)));
                        CreatChatPhoto(outputUri4,2);
                    }
                    break;
                // Same as the category 2 case, but each image goes to the VIP list with type 3,
                // still without cropping.
                case REQUESTCODE_VIPPHOTO:
                    ArrayList<String> mSelectPath5 = data.getStringArrayListExtra("select_result");
                    for (int i=0;i<mSelectPath5.size();i++) {
                        Uri outputUri5 = Uri.fromFile(new File(mSelectPath5.get(i)));
                        CreatChatPhoto(outputUri5,3);
                    }
                    break;
                // Replacement images for the sections skip cropping. CreatChatPhotoModify writes
                // into ModifyPhoto, which dialog option 6 sets before the picker is opened.
                case REQUESTCODE_MYPHOTO_MODIFY:
                    ArrayList<String> mSelectPath2 = data.getStringArrayListExtra("select_result");
                    Uri outputUri2 = Uri.fromFile(new File(mSelectPath2.get(0)));
                    CreatChatPhotoModify(outputUri2,2);
                    break;
                case REQUESTCODE_VIPPHOTO_MODIFY:
                    ArrayList<String> mSelectPath3 = data.getStringArrayListExtra("select_result");
                    Uri outputUri3 = Uri.fromFile(new File(mSelectPath3.get(0)));
                    CreatChatPhotoModify(outputUri3,3);
                    break;
                // The top-grid replacement is cropped first under its own code 30012, so its
                // result is told apart from a crop that adds a new photo.
                case REQUESTCODE_CAMERA_MODIFY: {
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    Uri outputUri6 = Uri.fromFile(new File(mSelectPath.get(0)));
                    beginCropModify(outputUri6, 30012);
                    break;
                }
                // Crop started by beginCropModify; the cropped file replaces ModifyPhoto in the
                // top grid.
                case 30012:
                    handleCropModify(resultCode, data,1);
                    break;

            }
        } else if (resultCode == Crop.RESULT_ERROR && (requestCode == Crop.REQUEST_CROP || requestCode == 30012)) {
            // A failed crop of either kind goes to handleCrop, whose RESULT_ERROR branch only
            // shows the crop library's error message.
            handleCrop(resultCode, data, 1);
        }
        super.onActivityResult(requestCode, resultCode,data);
    }



    /**
     * Each of these four refresh helpers calls notifyDataSetChanged on the whole list; the names
     * only record which change led to the refresh.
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
        // zoomBitmap is asked for at most 1024 x 1024, so large camera images are reduced before
        // they are written and uploaded.
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        // The rotation angle is read from the original file, because the scaled bitmap no longer
        // carries orientation data; a non-zero angle replaces bitmap with a rotated copy.
        int Degree = ImageUtil.getPictureDegree(img_path);
        if(Degree != 0){
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        // Everything after opening the file sits in the try, so when the cache file cannot be
        // opened or written no Photo is created and nothing is added or uploaded.
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                // Re-encoded as JPEG at quality 90 into a file without extension; flush and close
                // finish the file before the upload reads it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            // PhotoId 0 marks a photo the server has not yet given an id; the upload reply fills
            // it in.
            Photo mPhoto = new Photo();
            mPhoto.PhotoId = 0;
            mPhoto.UserId = TataApplication.getTicket().UserId;
            mPhoto.Width = bitmap.getWidth();
            mPhoto.Height = bitmap.getHeight();
            mPhoto.Url = "file://"+ImgePath;
            mPhoto.Thumb = "file://"+ImgePath;
            mPhoto.HdImage = "file://"+ImgePath;
            mPhoto.Pubtime = System.currentTimeMillis();
            mPhoto.Progress = 0.0F;
            // Width and Height are read before recycle, which releases the bitmap's pixels.
            bitmap.recycle();
            // The top list may be null, so it is created before anything is added.
            if(userExtendInfo.Photo == null){
                userExtendInfo.Photo = new ArrayList<Photo>();
            }
            // Type 1 appends, so the new photo takes the first free top slot; types 2 and 3 insert
            // at index 0 so the newest photo comes first in its section.
            if(Type == 1){
                userExtendInfo.Photo.add(mPhoto);
                recyclerView.getAdapter().notifyItemChanged(0);
                postPhoto(mPhoto);
            }else if(Type == 2){
                MyPhotoArray.add(0, mPhoto);
                // notifyItemRangeChanged takes a start and a count: with 6 photos after the insert
                // this refreshes 6 / 4 + 1 = 2 rows starting at position 1.
                recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
                postMyPhoto(mPhoto);
            }else if(Type == 3){
                VipPhotoArray.add(0, mPhoto);
                // Start is MyPhotoArray.size() / 4 + 1 and the count adds the VIP term: with 6 own
                // photos and 2 VIP photos that is start 2 and count 2 + 0 + 1 = 3. The post call
                // below then refreshes the whole list as well.
                recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,
                        MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
                postVipPhoto(mPhoto);
            }
        } catch (FileNotFoundException e) {
            // I/O failures are only logged; the picked image is not added anywhere.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //用选中的图片替换正在修改的照片后重新上传
    public void CreatChatPhotoModify(Uri uri, int Type){
        // Same scale, rotate and cache steps as CreatChatPhoto, but the result overwrites
        // ModifyPhoto in place instead of creating a new Photo. Keeping the object keeps its list
        // position and PhotoId, and the Modify post methods send that PhotoId.
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        String s = "dalrotia"+System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+s1;
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if(Degree != 0){
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            // ModifyPhoto must already be set; it is still the element inside its list, so the
            // next bind shows the new image at the old position.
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
            // Each post call runs before the range refresh; it marks the photo as uploading and
            // already calls notifyDataSetChanged.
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


	/**
	 * Uploads a new top-grid photo as category 1 with photoId 0. SendStatus holds the state
	 * bindPhotoHolder draws: 2 while sending, 0 after success, 1 after an error reply or transport
	 * failure. Every refresh targets position 0 because all six slots live in the first row.
	 */
	public void postPhoto(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", "0");
		mApiParams.with("categoryId", "1");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				// An error reply marks the tile failed but keeps the photo in the list, so the
				// item dialog can offer a resend.
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					// On success only the server PhotoId is copied over; the tile keeps pointing
					// at the local file.
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.SendStatus = 0;
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			// Progress is the uploaded fraction rounded to two decimals: 3 of 7 gives 0.428...,
			// which rounds to 0.43. A value is stored and redrawn only when it grows, so repeated
			// or lower callbacks cost no rebind. With totalCount and current both 0 the fraction
			// is NaN, the comparison is false and nothing changes.
			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					// The rebind is posted to mHandler rather than run in place, so it runs on the
					// main thread wherever the progress callback came from.
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			// Transport errors show no message, only the failed state on the tile.
			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Re-uploads a replaced top-grid photo. It differs from postPhoto only in sending the photo's
	 * current PhotoId instead of 0; the reply's PhotoId then overwrites it.
	 */
	public void postPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "1");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.SendStatus = 0;
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Uploads one own-section photo as category 2; this one-argument overload is the uploader,
	 * while the three-int overload below loads list pages. Refreshes cover own rows from position
	 * 1: 8 photos give 8 / 4 + 1 + 1 = 4 rows.
	 */
	public void postMyPhoto(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", "0");
		mApiParams.with("categoryId", "2");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Category 2 counterpart of postPhotoModify: sends the replaced photo's existing PhotoId and
	 * takes the returned one.
	 */
	public void postMyPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "2");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Uploads one VIP photo as category 3 with photoId 0; state handling matches postMyPhoto, with
	 * the refresh range shifted past the own-photo rows.
	 */
	public void postVipPhoto(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", "0");
		mApiParams.with("categoryId", "3");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {

				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					// Range example: 5 own photos and 9 VIP photos give start 5 / 4 + 1 = 2 and
					// count 2 + 9 / 4 + 1 = 5.
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
									MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1, MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Category 3 counterpart of postPhotoModify; the replaced photo keeps its list position, and
	 * only its PhotoId and state change on reply.
	 */
	public void postVipPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "3");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {

				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
									MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1, MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	/**
	 * Uploads the voice clip attached to a top-grid photo, using its server PhotoId.
	 * bindPhotoHolder shows the voice button for SendStatus 0 and hides it for 1 and 2.
	 * SendAudioStatus is 2 while sending, 0 on success and 1 on failure.
	 */
	public void postVoice(final Photo photo) {
		photo.SendAudioStatus = 2;
		// Progress is shared with the image upload and only rises in onLoadingTotal, so it is
		// reset here; otherwise a leftover 1.0 from the image would block every voice progress
		// update.
		photo.Progress = 0.0F;
		recyclerView.getAdapter().notifyItemChanged(0);

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", photo.PhotoId + "");
		// Duration is the length VoiceDialog reported in its Time field when the clip was
		// recorded.
		mApiParams.with("duration", photo.Duration + "");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				// The clip path stays on the photo after an error, so the slot shows the failed
				// icon and dialog option 2 can send it again.
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					photo.SendAudioStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					photo.SendAudioStatus = 0;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (photo.Progress < fpro) {
					photo.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			public void onError(String error) {
				photo.SendAudioStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload_photoaudio", mApiParams, photo.Audio.replaceAll("file://", ""), "audioFile", "audio/amr");
	}

	/**
	 * Joins tag names with ',' and no spaces: names A and B give 'A,B'. A null or empty list gives
	 * an empty string, never null.
	 */
	private String toTagString(List<Tag> tags) {
		StringBuilder result = new StringBuilder();
		if (tags != null) {
			for (Tag tag : tags) {
				// A comma goes before every name except the first, so there is no leading or
				// trailing separator.
				if (result.length() > 0) {
					result.append(",");
				}
				result.append(tag.Name);
			}
		}
		return result.toString();
	}

	/**
	 * Saves extended-profile fields. Pending offline edits are loaded as JSON, the new key is
	 * merged in (a non-null val wins over tags), and the whole object is posted as the json param,
	 * so every pending key is sent again with each save. Success clears the offline store; failure
	 * adds this call's key, and earlier pending keys stay because nothing clears them.
	 */
	private void saveUserExtendInfo(final String tagKey, final String val, final List<Tag> tags) {
		JSONObject json = TataApplication.getAppSetting().getOfflineUserInfo();
		if (val != null) {
			try {
				json.put(tagKey, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tags != null) {
			try {
				// List.toString wraps each Tag's toString in '[...]' separated by ', ', and
				// JSONArray parses that text; the key is written only if Tag.toString yields JSON,
				// otherwise the JSONException is printed and the key is left out of this request.
				JSONArray jsonArray = new JSONArray(tags.toString());
				json.put(tagKey, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty object has names() null, so a call with no new value and nothing pending
		// returns before showing the spinner or sending anything.
		if (json == null || json.names() == null || json.names().length() <= 0)
			return;

		progHeader.setVisibility(View.VISIBLE);
		ApiParams apiParams = new ApiParams();
		// userId comes from userInfo here, while the other requests read the ticket;
		// requestUserInfo stores the same object in both places.
		apiParams.with("userId", userInfo.UserId.toString());
		apiParams.with("json", json.toString());
		addRequest(new Response.Listener<String>() {
			public void onResponse(String json) {
				progHeader.setVisibility(View.GONE);
				ResponseError error = ResponseError.parseJson(json);
				// A ResponseError or a body that is not a JSON object counts as failure, just like
				// a transport error in onError.
				if (error != null || !json.trim().startsWith("{")) {
					// keep the change offline so it can be sent again later
					if (tags == null) {
						TataApplication.getAppSetting().addOfflineUserInfo(tagKey, val);
					} else {
						TataApplication.getAppSetting().addOfflineUserInfo(tagKey, tags);
					}
				} else {
					// Success clears every pending key, since the posted object carried all of
					// them.
					TataApplication.getAppSetting().clearOfflineUserInfo();
				}

			}

			public void onError(String error) {
				progHeader.setVisibility(View.GONE);
				if (tags == null) {
					TataApplication.getAppSetting().addOfflineUserInfo(tagKey, val);
				} else {
					TataApplication.getAppSetting().addOfflineUserInfo(tagKey, tags);
				}
			}

			@Override
			public void onLoadingTotal(int current, int totalCount) {
			}
		}, "/api/user/modify_userextendinfo", apiParams);

	}

	/**
	 * Loads one page of the category 2 list. Status goes to PHOTO_LODING first so the footer shows
	 * loading. Pages are appended to MyPhotoArray and the server count decides the footer: more
	 * than the local size gives PHOTO_FINSH, otherwise PHOTO_END. For a count of 45, the first
	 * page of 19 gives FINSH; once 45 are held it gives END.
	 */
	public void postMyPhoto(int categoryId, int startId, int size) {
		MyPhotoStatus = PHOTO_LODING;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("categoryId", categoryId + "");
		// startId is the PhotoId the page continues after, 0 for the first page; pageSize is 19 or
		// 20 as the caller chooses.
		mApiParams.with("startId", startId + "");
		mApiParams.with("pageSize", size + "");
		// operator and userId are both the ticket's UserId.
		mApiParams.with("operator", TataApplication.getTicket().UserId + "");

		addRequest(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					MyPhotoStatus = PHOTO_ERROR;
					recyclerView.getAdapter().notifyDataSetChanged();
				} else {
					// If parseJsonArrary returns null, no branch sets the status, so it stays
					// PHOTO_LODING and footer taps do nothing until a later load changes it.
					Photo.Photos mPhotos = Photo.parseJsonArrary(json);
					if (mPhotos != null) {
						if (mPhotos.result != null) {
							MyPhotoArray.addAll(mPhotos.result);
							// Local uploads also sit in MyPhotoArray, so they count against the
							// server total in this comparison.
							if (mPhotos.count > MyPhotoArray.size()) {
								MyPhotoStatus = PHOTO_FINSH;
							} else {
								MyPhotoStatus = PHOTO_END;
							}
							recyclerView.getAdapter().notifyDataSetChanged();

						} else {
							// A reply with a count but no result list still settles the footer
							// state without adding photos; a null count leaves the status
							// unchanged.
							if (mPhotos.count != null) {
								if (mPhotos.count > MyPhotoArray.size()) {
									MyPhotoStatus = PHOTO_FINSH;
								} else {
									MyPhotoStatus = PHOTO_END;
								}
								recyclerView.getAdapter().notifyDataSetChanged();
							}
						}
					}
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
			}

			// A transport error sets PHOTO_ERROR, one of the two states in which a footer tap
			// retries.
			public void onError(String error) {
				MyPhotoStatus = PHOTO_ERROR;
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/list", mApiParams);
	}

	//加载VIP照片列表
	public void postVipPhoto(final int categoryId,int startId,int size){
		// Category 3 counterpart of the page loader above; it fills VipPhotoArray and
		// VipPhotoStatus by the same rules.
		VipPhotoStatus=PHOTO_LODING;
		recyclerView.getAdapter().notifyDataSetChanged();
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("categoryId",categoryId+"");
		mApiParams.with("startId",startId+"");
		mApiParams.with("pageSize",size+"");
		mApiParams.with("operator", TataApplication.getTicket().UserId+"");
		addRequest(new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
					VipPhotoStatus=PHOTO_ERROR;
					recyclerView.getAdapter().notifyDataSetChanged();
				}else{
				Photo.Photos photos=Photo.parseJsonArrary(response);
				if(photos!=null){
					if(photos.result!=null){
						VipPhotoArray.addAll(photos.result);
						// Example: a count of 30 with 19 VIP photos held gives PHOTO_FINSH; with
						// 30 held it gives PHOTO_END.
						if(photos.count>VipPhotoArray.size()){
						  VipPhotoStatus=PHOTO_FINSH;
						}else{
						  VipPhotoStatus=PHOTO_END;
						}
						recyclerView.getAdapter().notifyDataSetChanged();	
					}else if(photos.count!=null){
						if(photos.count>VipPhotoArray.size()){
							VipPhotoStatus=PHOTO_FINSH;
						}else{
							VipPhotoStatus=PHOTO_END;
						}
						recyclerView.getAdapter().notifyDataSetChanged();	
					}
				}
				}
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
			}
			@Override
			public void onError(String error) {
				VipPhotoStatus=PHOTO_ERROR;
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/list", mApiParams);
		
	}

	//删除头像删除图片
	public void postPhotoDelete(final Photo mPhotod,final int category){
		// Deletes a photo on the server by PhotoId. The local list changes only after a reply
		// without error; category picks the list (1 top grid, 2 own, 3 VIP), and the passed object
		// is removed with List.remove(Object).
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("photoId",mPhotod.PhotoId+"");
		addRequest(new Response.Listener<String>() {
          
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);				
				}else{
					// Deleting from the top grid moves later photos one slot left, since slot N
					// shows list index N - 1.
					if(category==1){
					userExtendInfo.Photo.remove(mPhotod);
					}else if(category==2){
						MyPhotoArray.remove(mPhotod);	
					}else if(category==3){
						VipPhotoArray.remove(mPhotod);	
					}
					recyclerView.getAdapter().notifyDataSetChanged();
				}		
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
				
			}
			
			// On a transport error the message is shown and the list is rebound unchanged.
			@Override
			public void onError(String error) {
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/delete", mApiParams);
	}

	//修改头像
	public void postModityHead(final Photo mPhotod){
		// Asks the server to make this photo the user icon. On success the same object moves to
		// index 0 of the top list, so it takes slot 1: setting C in [A, B, C] gives [C, A, B].
		// Errors only show a message.
		ApiParams mApiParams=new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("photoId",mPhotod.PhotoId+"");
		addRequest(new Response.Listener<String>() {
		
			@Override
			public void onResponse(String response) {
				ResponseError mError=ResponseError.parseJson(response);
				if(mError!=null){
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);				
				}else{
					Utility.showToast(getApplicationContext(), "设置成功", Toast.LENGTH_LONG);
					// remove comes before add so the object appears once; if it was not in the
					// list, add still puts it first.
					userExtendInfo.Photo.remove(mPhotod);
					userExtendInfo.Photo.add(0, mPhotod);
					recyclerView.getAdapter().notifyDataSetChanged();;
				}
			}
			@Override
			public void onLoadingTotal(int loading, int total) {
				
			}
			
			@Override
			public void onError(String error) {
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/set_to_usericon", mApiParams);
	}

	//剪切图片
	private void clipPhoto(Uri uri,int Type){
		// Builds a system crop intent with a 1:1 aspect and an output of Type x Type pixels, so
		// Type here is a size, not one of the category numbers used elsewhere.
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Type); // 输出图片大小
		intent.putExtra("outputY", Type);
		// return-data asks for the cropped bitmap in the result intent, which arrives under
		// request code Constant.RESULT_ACTIVITY_CLIP_PHOTO.
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true); // 黑边
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出图片格式
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		startActivityForResult(intent, Constant.RESULT_ACTIVITY_CLIP_PHOTO);
	}

	private void beginCrop(Uri source) {
		// The name is the MD5 of "dalrotia" plus the current millis, stored in the image loader's
		// disk cache. Two crops in the same millisecond would share a file.
		String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		// The destination lives in the image loader's disk cache, so that directory must exist.
		Uri destination = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), uuidPhoto));
		// withMaxSize(1024, 1024) and asSquare bound the output; start(this) uses the library's
		// REQUEST_CROP code, which onActivityResult routes to handleCrop.
		Crop.of(source, destination).withMaxSize(1024, 1024).asSquare().start(this);
	}

	/**
	 * Same as beginCrop, except the caller's request code is used, so the result is handled as a
	 * replacement rather than a new photo.
	 */
	private void beginCropModify(Uri source,int requestCode) {
		String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		Uri destination = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), uuidPhoto));
		Crop.of(source, destination).withMaxSize(1024, 1024).asSquare().start(this, requestCode);
	}

	/**
	 * Turns a finished crop into a new photo. The cropped file is re-encoded by the one-argument
	 * CreatChatPhotoModify, then wrapped in a Photo built as in CreatChatPhoto, though without
	 * Width or Height. Both calls in onActivityResult pass Type 1, so it feeds the top grid.
	 */
	private void handleCrop(int resultCode, Intent result,int Type) {
		if (resultCode == RESULT_OK) {
			Uri imgeUri=Crop.getOutput(result);
		
			// That overload returns its target path even when it caught a FileNotFoundException or
			// IOException, so this Photo points at that path either way.
			String img_path=CreatChatPhotoModify(imgeUri);
			Photo mPhoto=new Photo();
			mPhoto.PhotoId=0;
			mPhoto.UserId=TataApplication.getTicket().UserId;
			mPhoto.Url="file://"+img_path;
			mPhoto.Thumb="file://"+img_path;
			mPhoto.HdImage="file://"+img_path;
			mPhoto.Pubtime=System.currentTimeMillis();
			mPhoto.Progress=0F;
			if(userExtendInfo.Photo==null){
				userExtendInfo.Photo=new ArrayList<Photo>();
			}
			// The type branches mirror CreatChatPhoto: append for the top grid, insert at 0 for
			// the two sections, then upload.
			if(Type==1){
			userExtendInfo.Photo.add(mPhoto);
			recyclerView.getAdapter().notifyItemChanged(0);
			postPhoto(mPhoto);
			}else if(Type==2){
				MyPhotoArray.add(0,mPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
				postMyPhoto(mPhoto);

			}else if(Type==3){
				VipPhotoArray.add(0,mPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
				postVipPhoto(mPhoto);
				
			}
		
		} else if (resultCode == Crop.RESULT_ERROR) {
			// Crop.getError reads the Throwable the crop library put in the result intent; its
			// message is shown briefly.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Applies a finished replacement crop to ModifyPhoto. Unlike handleCrop it uses the cropped
	 * file as is, without re-encoding, and Width and Height keep their old values. Only Type 1 is
	 * passed, for request code 30012.
	 */
	private void handleCropModify(int resultCode, Intent result,int Type) {
		if (resultCode == RESULT_OK) {
			Uri imgeUri=Crop.getOutput(result);
			ModifyPhoto.Thumb=imgeUri.toString();
			ModifyPhoto.Url=imgeUri.toString();
			ModifyPhoto.HdImage=imgeUri.toString();
			ModifyPhoto.Pubtime=System.currentTimeMillis();
			ModifyPhoto.Progress=0F;
			if(userExtendInfo.Photo==null){
				userExtendInfo.Photo=new ArrayList<Photo>();
			}
			if(Type==1){
				postPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemChanged(0);
			}else if(Type==2){
				postMyPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size()/4+1);
			}else if(Type==3){
				postVipPhotoModify(ModifyPhoto);
				recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size()/4+1,MyPhotoArray.size()/4+1+VipPhotoArray.size()/4+1);
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scales to at most 1024 x 1024, applies the file's rotation, writes JPEG 90 into the disk
	 * cache and returns the path, without building a Photo. Caught I/O errors are only logged and
	 * the path is still returned.
	 */
	public String CreatChatPhotoModify(Uri uri){	
		String img_path=MediaUri.getPath(getApplicationContext(), uri);
	    String uuidPhoto="dalrotia"+System.currentTimeMillis();
		Md5FileNameGenerator mc=new Md5FileNameGenerator();
		uuidPhoto=mc.generate(uuidPhoto);
		String ImgePath=ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/"+uuidPhoto;
		Bitmap bitmap=ImageUtil.zoomBitmap(img_path, 1024, 1024);
		int Degree=ImageUtil.getPictureDegree(img_path);
		if(Degree!=0){
			bitmap=ImageUtil.rotate(bitmap, Degree, true);
		}
		try {
			FileOutputStream out = new FileOutputStream(ImgePath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return ImgePath;
	}

    // 用户信息界面适配器
    /**
     * Builds the edit screen rows: profile fields, verification, own photos and VIP photos. Each
     * holder writes straight into the activity's fields and lists.
     * All six slots live in one PhotoHolder, which is why every change in PhotoHolder refreshes
     * adapter position 0 rather than a per-photo position.
     */
	class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		
    	/**
    	 * TYPE_VERIFY to TYPE_TAG are 3 to 6 because getItemViewType returns position minus the
    	 * extra photo rows for the fixed rows after the photo sections; renumbering them breaks
    	 * that mapping.
    	 */
    	public static final int TYPE_TOP_PHOTO = 0;
		public static final int TYPE_MY_PHOTO = 1;
		public static final int TYPE_VIP_PHOTO = 2;
		public static final int TYPE_VERIFY = 3;
		public static final int TYPE_USER_INFO = 4;
		public static final int TYPE_HOBBY = 5;
		public static final int TYPE_TAG = 6;
		/**
		 * Shared display options for every photo tile: exact scaling, RGB_565 bitmaps, memory and
		 * disk caching, one placeholder for empty, failed and loading states, and a reset before
		 * each load so a recycled view is cleared before the new image arrives.
		 */
		private DisplayImageOptions optionsPhoto;
		/**
		 * The photo whose clip the Recorder is playing, compared by identity in the binders; null
		 * when nothing plays.
		 */
		private Photo curentVoice;
		/**
		 * Seconds played plus one, taken from Recorder progress; it starts at 1 so the countdown
		 * shows the full Duration before progress arrives.
		 */
		private int playDuration=1;
		public UserEditAdapter() {
		    optionsPhoto = optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.showImageForEmptyUri(R.drawable.icon_default_photo).showImageOnFail(R.drawable.icon_default_photo)
					.showImageOnLoading(R.drawable.icon_default_photo).resetViewBeforeLoading(true)
					.cacheOnDisc(true).build();
			curentVoice=null;
		}
		
	
		/**
		 * Types 1 and 2 inflate the same layout and differ only in holder class, which decides
		 * whether taps act on MyPhotoArray or VipPhotoArray. An unknown type falls back to the top
		 * photo layout.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder mHolder = null;
			View v;
			switch (viewType) {
			case TYPE_TOP_PHOTO:
				// Inflating with a null parent drops the XML root's own layout_ attributes; tile
				// heights are set later through the child layouts' params.
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_photo, null);
				mHolder = new PhotoHolder(v);
				break;
			case TYPE_MY_PHOTO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_my_photo, null);
				mHolder = new PhotoMyHolder(v);
				break;	
			case TYPE_VIP_PHOTO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_my_photo, null);
				mHolder = new PhotoVipHolder(v);
				break;	
			case TYPE_VERIFY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_verify, null);
				mHolder = new VerifyHolder(v);
				break;	
			case TYPE_USER_INFO:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_info, null);
				mHolder = new UserInfoHolder(v);
				break;	
			case TYPE_HOBBY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_hobby, null);
				mHolder = new HobbyHolder(v);
				break;	
			case TYPE_TAG:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_tag, null);
				mHolder = new TagHolder(v);
				break;	
			default:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_edit_photo, null);
				mHolder = new PhotoHolder(v);
				break;
			}	
			return mHolder;
		}

	
		/**
		 * Dispatches by the same type calculation used for creation; the photo binders also get
		 * the position to work out which row of their section they draw.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
			case TYPE_TOP_PHOTO:
				bindPhotoHolder((PhotoHolder) holder, position);
				break;
			case TYPE_MY_PHOTO:
				bindMyPhotoHolder((PhotoMyHolder) holder, position);
				break;	
			case TYPE_VIP_PHOTO:
				bindVipPhotoHolder((PhotoVipHolder) holder, position);
				break;	
			case TYPE_VERIFY:
				bindVerifyHolder((VerifyHolder) holder);
				break;	
			case TYPE_USER_INFO:
				bindUserInfoHolder((UserInfoHolder) holder);
				break;	
			case TYPE_HOBBY:
				bindHobbyHolder((HobbyHolder) holder);
				break;	
			case TYPE_TAG:
				bindTagHolder((TagHolder) holder);
				break;	
			default:
				break;
			}
		}
		
	
	
		//7个固定行,每组照片超过3张后每4张再多占一行
		@Override
		public int getItemCount() {
			// Seven fixed rows: top grid, one own row, one VIP row, verify, profile, hobby and
			// tag. A section's first row holds three photos beside the add button, and each
			// further four photos add a row.
			int count=7;
			// Example: 10 own photos leave 7 after the first row; 7 / 4 = 1 with remainder 3, so 2
			// extra rows.
			if(MyPhotoArray!=null&&MyPhotoArray.size()>3){
				int size=MyPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			if(VipPhotoArray!=null&&VipPhotoArray.size()>3){
				int size=VipPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			
			return count;
		}
		
		/**
		 * With M extra own rows and V extra VIP rows: position 0 is the top grid, 1 to M + 1 are
		 * own photos, M + 2 to M + V + 2 are VIP photos, and each later position p maps to p - M -
		 * V, giving 3 to 6. With no extras, positions 0 to 6 give types 0 to 6.
		 */
		@Override
		public int getItemViewType(int position) {
			// The own-photo test accepts positions 1 to M + 1, since M - (position - 1) stays
			// non-negative up to there.
			if (position >= 1&&getMyPhotoItemCount()-(position-1)>=0) {
				return TYPE_MY_PHOTO;
			}else if(position >=getMyPhotoItemCount()+2&&getVipPhotoItemCount()-(position-getMyPhotoItemCount()-2)>=0){
				return TYPE_VIP_PHOTO;
			}else if(position ==0){
				return TYPE_TOP_PHOTO;
			}
			return position - getMyPhotoItemCount()-getVipPhotoItemCount();
		}
		
		
		/**
		 * Own rows needed beyond the first: 0 for up to 3 photos, 1 for 4 to 7, 2 for 8 to 11.
		 */
		public int getMyPhotoItemCount(){
			int count =0;
			if(MyPhotoArray!=null&&MyPhotoArray.size()>3){
				int size=MyPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			return count;
		}
		/**
		 * VIP rows needed beyond the first, by the same rule as the own section.
		 */
		public int getVipPhotoItemCount(){
			int count =0;
			if(VipPhotoArray!=null&&VipPhotoArray.size()>3){
				int size=VipPhotoArray.size()-3;
				count=count+size/4;
				if(size%4!=0){
					count++;
				}
			}
			return count;
		}
		
		/**
		 * Returns the 1-based row within the own section. The arithmetic reduces to postion
		 * itself, which works because own rows start at adapter position 1.
		 */
		public int getMyPhotoItem(int postion){
          int count=getMyPhotoItemCount()+1;
          count=count-(count-postion);
		  return count;
		}
		
		/**
		 * Returns the 1-based row within the VIP section: VipCount - (myCount + VipCount -
		 * postion) simplifies to postion - M - 1. With M = 1, the first VIP row at position 3
		 * gives 3 - 1 - 1 = 1.
		 */
		public int getVipPhotoItem(int postion){
	          int VipCount=getVipPhotoItemCount()+1;
	          int myCount=getMyPhotoItemCount()+1;
	          int count=myCount+VipCount;
	          count=VipCount-(count-postion);
	          // Writes the computed row to standard output on each VIP bind.
	          System.out.println("postion  :"+count);
			  return count;
			}

        /**
         * Plays, stops or fetches a photo's voice clip. A remote clip is cached in the sound cache
         * folder under the MD5 of its URL; a local clip is used from its own path. A tap on the
         * playing clip stops it, a tap on another starts it. A missing file is downloaded first
         * without starting playback; the next tap plays it.
         */
        public void PlayVoice(final Photo photo) {
            Recorder mRecorder = Recorder.getInstance();
            Md5FileNameGenerator md5 = new Md5FileNameGenerator();
            String sFile;
            if (photo.Audio.contains("http://") || photo.Audio.contains("https://"))
                sFile = FileUtils.creatFileCacheSound(UserEditActivity.this) + md5.generate(photo.Audio);
            else sFile = photo.Audio;
            if (FileUtils.isFileExist(sFile)) {
                // Identity comparison: only the exact Photo object that started playback counts as
                // playing.
                if (curentVoice != null && curentVoice == photo) {
                    mRecorder.clear();
                    mRecorder.stop();
                } else {
                    // clear runs before a new clip starts, so its listener replaces the previous
                    // one and one clip plays at a time.
                    mRecorder.clear();
                    curentVoice = photo;
                    mRecorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                        @Override
                        public void onStateChanged(int state) {
                            // Each state change resets the countdown and rebinds the grid. Any
                            // state other than 2 clears curentVoice if it still points at this
                            // photo, which puts the slot back to the play icon and full Duration.
                            playDuration = 1;
                            notifyItemChanged(0);
                            if (state != 2) {
                                if (curentVoice != null && curentVoice == photo)
                                    curentVoice = null;
                            }
                        }

                        @Override
                        public void onProgress(int duration) {
                            // Example: a clip of Duration 10 reporting duration 3 sets
                            // playDuration to 4, and the slot shows 10 - 4 + 1 = 7 seconds left.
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
                // HttpTools is created on the first download and reused; onDestroy cancels its
                // requests.
                if (httpTools == null)
                    httpTools = new HttpTools(UserEditActivity.this);
                httpTools.download(photo.Audio, sFile, true, new HttpCallback() {
                    @Override
                    public void onStart() {
                        // SendAudioStatus 3 makes the slot show the download spinner; finish,
                        // error and cancel all set it back to 0.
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
                        // Download progress uses the same two-decimal rounding and rise-only rule
                        // as the uploads, on the same Progress field.
                        float fpro = (float) current / count;
                        // 保留两位小数
                        fpro = Math.round(fpro * 100f) / 100f;
                        if (photo.Progress < fpro) {
                            photo.Progress = fpro;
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
            // The dialog window is read before show; the animation, full-width layout and bottom
            // gravity are applied right after show.
            VoiceDialog mVoiceDialog = new VoiceDialog(UserEditActivity.this, mOnVoiceListener);
            Window window = mVoiceDialog.getWindow();
            mVoiceDialog.show();
            window.setWindowAnimations(R.style.dialog_voice_style); // 添加动画
            mVoiceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        /**
         * 选择照片
         */
        public void openCameraPhoto() {
            // Each picker opens MultiImageSelectorActivity without the camera option, in mode 1;
            // they differ only in how many images may be picked and in the request code, which
            // decides how onActivityResult treats the paths.
            Intent intent = new Intent(UserEditActivity.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", false);
            // Max select images limit
            intent.putExtra("max_select_count", 1);
            // Select mode
            intent.putExtra("select_count_mode", 1);
            // The result becomes a new square crop for the top grid.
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
            // The result is cropped under 30012 and replaces ModifyPhoto in the top grid.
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
            // The result replaces ModifyPhoto in the own section without cropping.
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
            // The result replaces ModifyPhoto in the VIP section without cropping.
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
            // Up to 10 images at once, each added uncropped to the head of MyPhotoArray and
            // uploaded.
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
            // Up to 10 images at once, each added uncropped to the head of VipPhotoArray and
            // uploaded.
            startActivityForResult(intent, REQUESTCODE_VIPPHOTO);
        }

        /**
         * 验证
         */
        protected void bindVerifyHolder(VerifyHolder viewHolder) {
            // IsVerify 0 and 1 keep the button enabled with different texts; any other value,
            // including the 2 set after returning from verification, disables it. The button is
            // visible in every case.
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
            // Reads userInfo and userExtendInfo as they are now; both must be non-null when this
            // row binds.
            viewHolder.btnNick.setText(userInfo.UserNick);
            viewHolder.btnBirthday.setText(userInfo.Birthday);
            viewHolder.btnHometown.setText(userInfo.Hometown);

            viewHolder.btnHeight.setText(userExtendInfo.Height);
            viewHolder.btnWeight.setText(userExtendInfo.Weight);
            viewHolder.btnJob.setText(userExtendInfo.Job);
            viewHolder.btnLoveStatus.setText(userExtendInfo.LoveStatus);
            viewHolder.btnLove.setText(userExtendInfo.Love);
            viewHolder.btnSex.setText(userExtendInfo.Sex);
            // Hubby is stored with ',' and shown with full-width commas; a null value stays null.
            viewHolder.btnHubby.setText(replaceTagsComma(userExtendInfo.Hubby));
            viewHolder.btnSign.setText(userExtendInfo.Sign);
        }

        /**
         * 认证状态
         * Holds the single verification button, which opens VerifyReadyActivity for a result.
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
                    // Launched for a result so onActivityResult can move an unverified user to the
                    // pending value.
                    Intent intent = new Intent(getApplicationContext(), VerifyReadyActivity.class);
                    startActivityForResult(intent, REQUESTCODE_VERIFY);
                }
            }
        }

        /**
         * Binds the six fixed top slots, where slot N shows userExtendInfo.Photo index N - 1. A
         * filled slot shows its upload state (SendStatus 0 done, 1 failed, 2 sending) and its
         * voice state. The slot after the last photo is shown empty as an add target and later
         * slots are hidden: with 2 photos, slots 1 and 2 are filled, slot 3 is empty and slots 4
         * to 6 are gone.
         */
        protected void bindPhotoHolder(final PhotoHolder viewHolder, final int position) {
            // 根据重新调整高度
            viewHolder.reLayout01.getLayoutParams().height = Height3_3;
            // All six slot layouts get the three-column height on every bind, replacing the height
            // from the XML.
            viewHolder.reLayout02.getLayoutParams().height = Height3_3;
            viewHolder.reLayout03.getLayoutParams().height = Height3_3;
            viewHolder.reLayout04.getLayoutParams().height = Height3_3;
            viewHolder.reLayout05.getLayoutParams().height = Height3_3;
            viewHolder.reLayout06.getLayoutParams().height = Height3_3;

            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                // The voice button is shown for SendStatus 0 and hidden for 1 and 2, so a clip is
                // attached only to a photo that finished uploading.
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
                    // The wheel shows the Progress value that the upload callbacks raise.
                    viewHolder.ProLoder01.setProgress(userExtendInfo.Photo.get(0).Progress);
                }

                // The voice spinner is hidden and the icon shown by default; the sending and
                // downloading branches below swap them.
                viewHolder.proVoice01.setVisibility(View.GONE);
                // Audio longer than 5 characters counts as a recorded clip and SendAudioStatus
                // then picks the look: 0 ready to play, 2 uploading, 1 failed, 3 downloading.
                // Shorter or null Audio falls to the AudioStatuas branches.
                viewHolder.imgVoice01.setVisibility(View.VISIBLE);
                // 语音绑定
                if (userExtendInfo.Photo.get(0).Audio != null && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                    // 如果发送状态为 成功
                    if (userExtendInfo.Photo.get(0).SendAudioStatus == 0) {
                        viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_black_70);
                        viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_play);
                        viewHolder.txtVoice01.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                        // 如果是当前播客对象 显示 播放状态
                        if (curentVoice != null && curentVoice == userExtendInfo.Photo.get(0)) {
                            // While this photo plays the label counts down: Duration 8 with
                            // playDuration 3 shows 8 - 3 + 1 = 6; the floor keeps it at 1 rather
                            // than 0 or below.
                            int du = userExtendInfo.Photo.get(0).Duration - playDuration + 1;
                            if (du < 1) du = 1;
                            viewHolder.txtVoice01.setText(du + "\"");
                            viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_pause);
                        } else {
                            viewHolder.txtVoice01.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                        }
                    }
                    // 如果发送状态为 上传中
                    else if (userExtendInfo.Photo.get(0).SendAudioStatus == 2) {
                        viewHolder.proVoice01.setVisibility(View.VISIBLE);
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
                    // AudioStatuas is set by VoiceDialog's voiceStatuas callback in
                    // PhotoHolder.onClick; 0 and 1 give the two record labels on the red
                    // background.
                    viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice01.setText("录音");
                } else if (userExtendInfo.Photo.get(0).AudioStatuas == 1) {
                    // 正在录音
                    viewHolder.btnVoice01.setBackgroundResource(R.drawable.draw_trans_circular_red_70);
                    viewHolder.imgVoice01.setImageResource(R.drawable.icon_photo_recoding);
                    viewHolder.txtVoice01.setText("正在录音");
                }

                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(0).Thumb, viewHolder.btnPhoto01, optionsPhoto);
            } else {
                // With no photos, slot 1 is cleared but its visibility is left as it is, so it
                // stays on screen as the first add target.
                viewHolder.btnPhoto01.setImageDrawable(null);
                viewHolder.btnVoice01.setVisibility(View.GONE);
                viewHolder.ProLoder01.setVisibility(View.GONE);
                viewHolder.imgErro01.setVisibility(View.GONE);
                viewHolder.imgMask01.setVisibility(View.GONE);
            }

            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 1) {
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
                // A filled slot is made visible again, since an earlier bind may have hidden it.
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(1).Thumb, viewHolder.btnPhoto02, optionsPhoto);
            } else {
                // Slot 2 stays visible but empty only when exactly one photo exists, so the next
                // pick fills it; with no photos it is hidden.
                if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() == 1) {
                    viewHolder.btnPhoto02.setImageDrawable(null);
                    viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnPhoto02.setVisibility(View.GONE);
                }
                viewHolder.btnVoice02.setVisibility(View.GONE);
                viewHolder.ProLoder02.setVisibility(View.GONE);
                viewHolder.imgErro02.setVisibility(View.GONE);
                viewHolder.imgMask02.setVisibility(View.GONE);
            }
            // Slots 3 to 6 repeat the slot 2 logic with the list index one higher each time.
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 2) {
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
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(2).Thumb, viewHolder.btnPhoto03, optionsPhoto);
            } else {
                viewHolder.btnPhoto03.setImageDrawable(null);
                // Slot 3 is the empty add target only when exactly two photos exist.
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
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(3).Thumb, viewHolder.btnPhoto04, optionsPhoto);
            } else {
                viewHolder.btnPhoto04.setImageDrawable(null);
                // Slot 4 is the empty add target only when exactly three photos exist.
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
                viewHolder.btnPhoto05.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(4).Thumb, viewHolder.btnPhoto05, optionsPhoto);
            } else {
                viewHolder.btnPhoto05.setImageDrawable(null);
                // Slot 5 is the empty add target only when exactly four photos exist.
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
            // Slot 6 is the last slot; list entries past index 5 are not drawn in this grid.
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 5) {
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

                viewHolder.btnPhoto06.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(5).Thumb, viewHolder.btnPhoto06, optionsPhoto);
            } else {
                viewHolder.btnPhoto06.setImageDrawable(null);
                // Slot 6 is the empty add target only when exactly five photos exist.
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

        // 绑定本人相册信息
        protected void bindMyPhotoHolder(PhotoMyHolder viewHolder, int position) {

            // 获取当前索引对应的条目
            int item = getMyPhotoItem(position);
            // Binds one own-section row of up to four tiles. Row 1 has the title, the add button
            // in slot 1 and photos 0 to 2; row k from 2 on shows indices 4k - 5 to 4k - 2. The
            // last row of the section also carries the paging footer.
            Photo mPhoto1 = null;
            Photo mPhoto2 = null;
            Photo mPhoto3 = null;
            Photo mPhoto4 = null;
            // These indices become view tags so taps know which MyPhotoArray element a tile shows.
            int itemPosition01 = 0;
            int itemPosition02 = 0;
            int itemPosition03 = 0;
            int itemPosition04 = 0;
            // Four-column height for every tile on every bind.
            viewHolder.reLayout01.getLayoutParams().height = Height4_4;
            viewHolder.reLayout02.getLayoutParams().height = Height4_4;
            viewHolder.reLayout03.getLayoutParams().height = Height4_4;
            viewHolder.reLayout04.getLayoutParams().height = Height4_4;
            // 判断是否展示更多界面
            if (item == getMyPhotoItemCount() + 1) {
                // The footer belongs to the last own row only. Its text follows MyPhotoStatus:
                // error, loading, more to load, or nothing more; the wheel shows only while
                // loading.
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                // 根据加载状态显示不同的提示
                if (MyPhotoStatus == PHOTO_ERROR) {
                    viewHolder.txtMore.setText("\u52a0\u8f7d\u9519\u8bef");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (MyPhotoStatus == PHOTO_LODING) {
                    viewHolder.txtMore.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (MyPhotoStatus == PHOTO_FINSH) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("\u52a0\u8f7d\u66f4\u591a");
                } else if (MyPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                }
                // The text is hidden while fewer than 19 photos are held, the size of the first
                // page; layMore itself stays visible and clickable.
                if (MyPhotoArray.size() < 19) {
                    viewHolder.txtMore.setVisibility(View.GONE);
                } else {
                    viewHolder.txtMore.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }
            //判断是否为第一行，第一行为相册标题
            if (item == 1) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                // The title is formatted with the number of photos held locally, which includes
                // uploads still in progress.
                viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_photo_title), MyPhotoArray.size()));
                if (MyPhotoArray != null && MyPhotoArray.size() > 0) {
                    itemPosition02 = 0;
                    mPhoto2 = MyPhotoArray.get(0);
                }
                if (MyPhotoArray != null && MyPhotoArray.size() > 1) {
                    itemPosition03 = 1;
                    mPhoto3 = MyPhotoArray.get(1);
                }
                if (MyPhotoArray != null && MyPhotoArray.size() > 2) {
                    itemPosition04 = 2;
                    mPhoto4 = MyPhotoArray.get(2);
                }
            } else {
                viewHolder.txtTitle.setVisibility(View.GONE);
                int size = MyPhotoArray.size() - 3;
                // size counts photos beyond the first row. For 10 photos and row 3: size 7;
                // offsets 4, 5 and 6 are below 7, giving indices 7, 8 and 9, while offset 7 is
                // not, so slot 4 stays empty.
                if (size > (item - 1) * 4 - 4) {
                    itemPosition01 = (item - 1) * 4 - 4 + 3;
                    mPhoto1 = MyPhotoArray.get(itemPosition01);
                }
                if (size > (item - 1) * 4 - 3) {
                    itemPosition02 = (item - 1) * 4 - 3 + 3;
                    mPhoto2 = MyPhotoArray.get(itemPosition02);
                }
                if (size > (item - 1) * 4 - 2) {
                    itemPosition03 = (item - 1) * 4 - 2 + 3;
                    mPhoto3 = MyPhotoArray.get(itemPosition03);
                }
                if (size > (item - 1) * 4 - 1) {
                    itemPosition04 = (item - 1) * 4 - 1 + 3;
                    mPhoto4 = MyPhotoArray.get(itemPosition04);
                }
            }

            // 绑定第一张图片信息
            if (item != 1 && mPhoto1 != null) {
                // Slot 1 holds a photo on rows 2 and later; on row 1 it is the add button.
                viewHolder.btnPhotoPlus01.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                if (mPhoto1.SendStatus == 0) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                } else if (mPhoto1.SendStatus == 1) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.VISIBLE);
                } else if (mPhoto1.SendStatus == 2) {
                    viewHolder.ProLoder01.setVisibility(View.VISIBLE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder01.setProgress(mPhoto1.Progress);
                }
                // The tag carries the MyPhotoArray index; a tap opens the browser there and a long
                // press opens the item dialog for it.
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);
            } else {
                // A null tag marks an empty tile, which both tap handlers ignore.
                viewHolder.btnPhoto01.setTag(null);
                if (item == 1) {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                    // INVISIBLE keeps the tile's space, so the row keeps four equal columns.
                    viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
                    viewHolder.btnPhotoPlus01.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ProLoder01.setVisibility(View.GONE);
                    viewHolder.imgErro01.setVisibility(View.GONE);
                    viewHolder.imgMask01.setVisibility(View.GONE);
                }
            }
            // 绑定第二张图片信息
            if (mPhoto2 != null) {
                viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                if (mPhoto2.SendStatus == 0) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.GONE);
                } else if (mPhoto2.SendStatus == 1) {
                    viewHolder.ProLoder02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.VISIBLE);
                } else if (mPhoto2.SendStatus == 2) {
                    viewHolder.ProLoder02.setVisibility(View.VISIBLE);
                    viewHolder.imgErro02.setVisibility(View.GONE);
                    viewHolder.imgMask02.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder02.setProgress(mPhoto2.Progress);
                }
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
            } else {
                viewHolder.btnPhoto02.setTag(null);
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
                viewHolder.ProLoder02.setVisibility(View.GONE);
                viewHolder.imgErro02.setVisibility(View.GONE);
                viewHolder.imgMask02.setVisibility(View.GONE);
                // Plus views 2 to 4 are set INVISIBLE in every branch of this method.
                viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
            }
            // 绑定第三张图片信息
            if (mPhoto3 != null) {
                viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                if (mPhoto3.SendStatus == 0) {
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.GONE);
                } else if (mPhoto3.SendStatus == 1) {

                    viewHolder.imgErro03.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                } else if (mPhoto3.SendStatus == 2) {
                    viewHolder.ProLoder03.setVisibility(View.VISIBLE);
                    viewHolder.imgErro03.setVisibility(View.GONE);
                    viewHolder.imgMask03.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder03.setProgress(mPhoto3.Progress);
                }
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
            } else {
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.ProLoder03.setVisibility(View.GONE);
                viewHolder.imgErro03.setVisibility(View.GONE);
                viewHolder.imgMask03.setVisibility(View.GONE);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
                viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
            }
            // 绑定第四张图片信息
            if (mPhoto4 != null) {
                viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                if (mPhoto4.SendStatus == 0) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.GONE);
                } else if (mPhoto4.SendStatus == 1) {
                    viewHolder.ProLoder04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.VISIBLE);
                } else if (mPhoto4.SendStatus == 2) {
                    viewHolder.ProLoder04.setVisibility(View.VISIBLE);
                    viewHolder.imgErro04.setVisibility(View.GONE);
                    viewHolder.imgMask04.setVisibility(View.VISIBLE);
                    viewHolder.ProLoder04.setProgress(mPhoto4.Progress);
                }
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
            } else {
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.ProLoder04.setVisibility(View.GONE);
                viewHolder.imgErro04.setVisibility(View.GONE);
                viewHolder.imgMask04.setVisibility(View.GONE);
                viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
            }
        }

		/**
		 * Binds one VIP row by the same layout rules as bindMyPhotoHolder, reading VipPhotoArray,
		 * VipPhotoStatus and the VIP title string. The parameter type PhotoMyHolder accepts the
		 * PhotoVipHolder that onBindViewHolder passes.
		 */
		protected void bindVipPhotoHolder(PhotoMyHolder viewHolder, int position) 
		{
			viewHolder.reLayout01.getLayoutParams().height=Height4_4;
			viewHolder.reLayout02.getLayoutParams().height=Height4_4;
			viewHolder.reLayout03.getLayoutParams().height=Height4_4;
			viewHolder.reLayout04.getLayoutParams().height=Height4_4;
			
			// item is the 1-based row within the VIP section, worked out as position - M - 1.
			int item=getVipPhotoItem(position);
			Photo mPhoto1=null;
			Photo mPhoto2=null;
			Photo mPhoto3=null;
			Photo mPhoto4=null;
			
			int itemPosition01=0;
			int itemPosition02=0;
			int itemPosition03=0;
			int itemPosition04=0;
			
			// The footer sits on the last VIP row, the last photo row before the verify row.
			if(item==getVipPhotoItemCount()+1)
			{
				viewHolder.viewBottom.setVisibility(View.VISIBLE);
				viewHolder.viewLine.setVisibility(View.VISIBLE);
				viewHolder.layMore.setVisibility(View.VISIBLE);
				viewHolder.proWheel.setVisibility(View.VISIBLE);
				if(VipPhotoStatus==PHOTO_ERROR)
				{
					viewHolder.txtMore.setText("加载错误");
					viewHolder.proWheel.setVisibility(View.GONE);
				}
				else if(VipPhotoStatus==PHOTO_LODING)
				{	
					viewHolder.txtMore.setText("正在加载中");
					viewHolder.proWheel.setVisibility(View.VISIBLE);
				}
				else if(VipPhotoStatus==PHOTO_FINSH)
				{
					viewHolder.proWheel.setVisibility(View.GONE);
					viewHolder.txtMore.setText("加载更多");
				}
				else if(VipPhotoStatus==PHOTO_END)
				{
					viewHolder.proWheel.setVisibility(View.GONE);
					viewHolder.txtMore.setText("没有更多了");
				}
				// Same 19-photo threshold as the own section.
				if(VipPhotoArray.size()<19)
				{
					viewHolder.txtMore.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.txtMore.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				viewHolder.viewBottom.setVisibility(View.GONE);
				viewHolder.viewLine.setVisibility(View.GONE);
				viewHolder.layMore.setVisibility(View.GONE);
			}
			if(item==1)
			{
				viewHolder.txtTitle.setVisibility(View.VISIBLE);
				// The title is formatted with the number of VIP photos held locally.
				viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_vip_photo_title), VipPhotoArray.size()));
				if(VipPhotoArray!=null&&VipPhotoArray.size()>0)
				{
					itemPosition02=0;   
					mPhoto2=VipPhotoArray.get(0);
				}
				if(VipPhotoArray!=null&&VipPhotoArray.size()>1)
				{
					itemPosition03=1;
					mPhoto3=VipPhotoArray.get(1);
				}
				if(VipPhotoArray!=null&&VipPhotoArray.size()>2)
				{
					itemPosition04=2;
					mPhoto4=VipPhotoArray.get(2);
				}
			}
			else
			{
				viewHolder.txtTitle.setVisibility(View.GONE);
				// maxCount is the number of VIP photos beyond the first row; row k shows indices
				// 4k - 5 to 4k - 2 where they exist. For 5 photos and row 2: maxCount 2, offsets 0
				// and 1 qualify, giving indices 3 and 4.
				int maxCount=VipPhotoArray.size()-3;
				if(maxCount>(item-1)*4-(4))
				{
					itemPosition01=(item-1)*4-(4)+3;
					mPhoto1=VipPhotoArray.get(itemPosition01);
				}
				if(maxCount>(item-1)*4-(3))
				{
					itemPosition02=(item-1)*4-(3)+3;
					mPhoto2=VipPhotoArray.get(itemPosition02);
				}
				if(maxCount>(item-1)*4-(2))
				{
					itemPosition03=(item-1)*4-(2)+3;
					mPhoto3=VipPhotoArray.get(itemPosition03);
				}
				if(maxCount>(item-1)*4-(1))
				{
					itemPosition04=(item-1)*4-(1)+3;
					mPhoto4=VipPhotoArray.get(itemPosition04);
				}
			}
			// Slot 1 is the add button on row 1 and an empty tile on later rows that ran out of
			// photos.
			if(item==1||mPhoto1==null)
			{
				viewHolder.btnPhoto01.setTag(null);
				if(item==1)
				{
					viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
					viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
					
					// Only this plus view has a listener, set in the PhotoMyHolder constructor.
					viewHolder.btnPhotoPlus01.setVisibility(View.VISIBLE);
	    		}
				else
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.GONE);
    				viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
	        	}
			}
			else
			{
				viewHolder.btnPhotoPlus01.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
	        	if(mPhoto1.SendStatus==0)
				{
					viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.GONE);
					viewHolder.imgErro01.setVisibility(View.GONE);
	
	        	}
	        	else if(mPhoto1.SendStatus==1)
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.VISIBLE);
					viewHolder.imgErro01.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto1.SendStatus==2)
	        	{
	        		viewHolder.ProLoder01.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro01.setVisibility(View.GONE);
					viewHolder.imgMask01.setVisibility(View.VISIBLE);
					
	        		viewHolder.ProLoder01.setProgress(mPhoto1.Progress);
	        	}
				// Tags here index VipPhotoArray; PhotoVipHolder reads them against that list.
				viewHolder.btnPhoto01.setTag(itemPosition01);
				ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);
			}
			if(mPhoto2!=null)
			{
				viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
				if(mPhoto2.SendStatus==0)
				{
					viewHolder.ProLoder02.setVisibility(View.GONE);
					viewHolder.imgErro02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto2.SendStatus==1)
	        	{
	        		viewHolder.ProLoder02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.VISIBLE);
					viewHolder.imgErro02.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto2.SendStatus==2)
	        	{
	        		viewHolder.ProLoder02.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro02.setVisibility(View.GONE);
					viewHolder.imgMask02.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder02.setProgress(mPhoto2.Progress);
	        	}
				viewHolder.btnPhoto02.setTag(itemPosition02);
				ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
			}
			else
			{
				viewHolder.btnPhoto02.setTag(null);
				viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
				viewHolder.ProLoder02.setVisibility(View.GONE);
				viewHolder.imgErro02.setVisibility(View.GONE);
				viewHolder.imgMask02.setVisibility(View.GONE);
	        	viewHolder.btnPhotoPlus02.setVisibility(View.INVISIBLE);
			}
			if(mPhoto3!=null)
			{
				viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
				if(mPhoto3.SendStatus==0)
				{
					viewHolder.ProLoder03.setVisibility(View.GONE);
					viewHolder.imgErro03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto3.SendStatus==1)
	        	{
	        		viewHolder.imgErro03.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto3.SendStatus==2)
	        	{
	        		viewHolder.ProLoder03.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro03.setVisibility(View.GONE);
					viewHolder.imgMask03.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder03.setProgress(mPhoto3.Progress);
	        	}
				viewHolder.btnPhoto03.setTag(itemPosition03);
				ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
			}
			else
			{
				viewHolder.btnPhoto03.setTag(null);
				viewHolder.ProLoder03.setVisibility(View.GONE);
				viewHolder.imgErro03.setVisibility(View.GONE);
				viewHolder.imgMask03.setVisibility(View.GONE);
	        	viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
	        	viewHolder.btnPhotoPlus03.setVisibility(View.INVISIBLE);
			}
			
			if(mPhoto4!=null)
			{
				viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
				viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
				if(mPhoto4.SendStatus==0)
				{
					viewHolder.ProLoder04.setVisibility(View.GONE);
					viewHolder.imgErro04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.GONE);
	        	}
	        	else if(mPhoto4.SendStatus==1)
	        	{
	        		viewHolder.ProLoder04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.VISIBLE);
					viewHolder.imgErro04.setVisibility(View.VISIBLE);
	        	}
	        	else if(mPhoto4.SendStatus==2)
	        	{
	        		viewHolder.ProLoder04.setVisibility(View.VISIBLE);
	        		viewHolder.imgErro04.setVisibility(View.GONE);
					viewHolder.imgMask04.setVisibility(View.VISIBLE);
	        		viewHolder.ProLoder04.setProgress(mPhoto4.Progress);
	        	}
				viewHolder.btnPhoto04.setTag(itemPosition04);
				ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
			}
			else
			{
				viewHolder.btnPhoto04.setTag(null);
				viewHolder.ProLoder04.setVisibility(View.GONE);
				viewHolder.imgErro04.setVisibility(View.GONE);
				viewHolder.imgMask04.setVisibility(View.GONE);
	        	viewHolder.btnPhotoPlus04.setVisibility(View.INVISIBLE);
	        	viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Opens SelectTagActivity under request code 20002. 'Key' carries type back in the result
		 * and decides which field onActivityResult updates; 'Text' carries the label, and known
		 * current tags travel wrapped in a Tag.
		 */
		protected void selectTags(String type,String title,String key,String addTag,boolean multiChoice,List<Tag> tags)
		{
			Intent tagIntent=new Intent(UserEditActivity.this, SelectTagActivity.class);
			tagIntent.putExtra("Title", title);
			tagIntent.putExtra("Key", type);
			tagIntent.putExtra("Text", key);
			tagIntent.putExtra("AddTagHint", addTag);
			tagIntent.putExtra("MultiChoice", multiChoice);
			// With null tags no 'Tags' extra is sent; the single-choice profile fields always pass
			// null.
			if(tags!=null)
			{
				Tag params=new Tag();
				params.Tags=tags;
				tagIntent.putExtra("Tags", params);
			}
			startActivityForResult(tagIntent,20002);
		}
		/**
		 * Multi-choice variant that rebuilds the current selection from a button's shown text. The
		 * text is split on the full-width comma that replaceTagsComma inserts, each part is
		 * trimmed and blanks are dropped: 'A，B，' gives tags A and B. An empty button text gives an
		 * empty, non-null list.
		 */
		protected void selectTags(String type,String title,String key,String addTag,String tags)
		{
			List<Tag> tempTags=null;
			if(tags!=null)
			{
				String[] name=tags.split("，");
				tempTags=new ArrayList<Tag>();
				for (String temp : name)
				{
					// Each rebuilt Tag gets 0 for both numeric arguments; only the name comes from
					// the text.
					if(temp.trim().length()>0)
						tempTags.add(new Tag(0, temp.trim(), 0));
				}
			}

			selectTags(type,title,key,addTag,true,tempTags);
		}
		/**
		 * Every hobby button shows its stored ',' list with full-width commas; the tap handlers
		 * rely on that form when they split the text again.
		 */
		protected void bindHobbyHolder(HobbyHolder viewHolder)
		{
			viewHolder.btnSports.setText(replaceTagsComma(userExtendInfo.Sports));
			viewHolder.btnMisuc.setText(replaceTagsComma(userExtendInfo.Music));
			viewHolder.btnBook.setText(replaceTagsComma(userExtendInfo.Book));
			viewHolder.btnCartoon.setText(replaceTagsComma(userExtendInfo.Cartoon));
			viewHolder.btnMovie.setText(replaceTagsComma(userExtendInfo.Movie));
			viewHolder.btnFood.setText(replaceTagsComma(userExtendInfo.Food));
			viewHolder.btnTravel.setText(replaceTagsComma(userExtendInfo.Travel));
		}	
		/**
		 * Swaps ',' for the full-width comma for display; null stays null, so setText clears the
		 * button.
		 */
		private String replaceTagsComma(String tags)
		{
			return tags!=null?tags.replace(",", "，"):null;
		}
		protected void bindTagHolder(TagHolder viewHolder)
		{
			// toTagString never returns null, so the tag button shows an empty string when there
			// are no tags.
			viewHolder.btnTag.setText(replaceTagsComma(toTagString(userExtendInfo.Tag)));
		}
		
		/**
		 * Seven hobby buttons share one handler. Each passes its view tag as the Key, which must
		 * equal one of the hobby branch names in onActivityResult, and its shown text as the
		 * current selection.
		 */
		protected class HobbyHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener
		{
			
			public Button btnSports;
			public Button btnMisuc;
			public Button btnBook;
			public Button btnCartoon;
			public Button btnFood;
			public Button btnTravel;
			public Button btnMovie;
			public HobbyHolder(View v)
			{
				super(v);
				btnSports=(Button) v.findViewById(R.id.btnSports);
				btnSports.setOnClickListener(this);
				btnMisuc=(Button) v.findViewById(R.id.btnMisuc);
				btnMisuc.setOnClickListener(this);
				btnBook=(Button) v.findViewById(R.id.btnBook);
				btnBook.setOnClickListener(this);
				btnCartoon=(Button) v.findViewById(R.id.btnCartoon);
				btnCartoon.setOnClickListener(this);
				btnFood=(Button) v.findViewById(R.id.btnFood);
				btnFood.setOnClickListener(this);
				btnTravel=(Button) v.findViewById(R.id.btnTravel);
				btnTravel.setOnClickListener(this);
				btnMovie=(Button) v.findViewById(R.id.btnMovie);
				btnMovie.setOnClickListener(this);
			}

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.btnSports)
				{
					Button tempBtn=(Button)v;
					// Every hobby choice goes through the five-argument selectTags and so is
					// multi-choice.
					selectTags((String) v.getTag(),"选择喜欢的运动","喜欢的运动","请输入你喜欢的运动",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnMisuc)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的音乐","喜欢的音乐","请输入你喜欢的音乐",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnBook)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的书籍","喜欢的书籍","请输入你喜欢的书籍",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnCartoon)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的卡通","喜欢的卡通","请输入你喜欢的卡通",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnFood)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的食物","喜欢的食物","请输入你喜欢的食物",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnTravel)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择旅行足迹","旅行足迹","请输入你的旅行足迹",tempBtn.getText().toString());
				}
				else if (v.getId() == R.id.btnMovie)
				{
					Button tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择喜欢的影视","喜欢的影视","请输入你喜欢的影视",tempBtn.getText().toString());
				}
			}
		}
		/**
		 * One button for the user's tags; its view tag must be 'Tag' for the result to be stored
		 * as a list.
		 */
		protected class TagHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener
		{
			
			public Button btnTag;
			
			public TagHolder(View v)
			{
				super(v);
				btnTag=(Button) v.findViewById(R.id.btnTag);
				btnTag.setOnClickListener(this);
			}
			@Override
			public void onClick(View v)
			{
				if(v.getId()==R.id.btnTag)
				{
					Button	tempBtn=(Button)v;
					selectTags((String) v.getTag(),"选择我的标签","我的标签","请输入我的标签",tempBtn.getText().toString());
				}
			}
		}

        /**
         * Profile buttons for nickname, birthday, hometown and the tag-backed fields. Each
         * tag-backed button passes its view tag as Key, and single-choice fields pass no current
         * tags.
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
                    // ModifyNickActivity gets the shown nickname and returns under 20011.
                    UserEditActivity.this.startActivityForResult(intent, 20011);
                } else if (v.getId() == R.id.btnHeight) {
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
                    // The key depends on userInfo.Gender: a match with the literal gives
                    // HubbyGirl, anything else HubbyBoy; the result branch accepts either because
                    // it tests the Hubby prefix.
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
                    // The shown birthday is split on '-' into year, month and day; text that does
                    // not split into exactly three parts uses fixed defaults. The month is lowered
                    // by one because DatePickerDialog counts months from 0.
                    String[] birthdays = btnBirthday.getText().toString().split("-");
                    if (birthdays.length != 3)
                        birthdays = new String[]{"1990", "02", "01"};
                    new DatePickerDialog(UserEditActivity.this, mDateSetListener, Integer.parseInt(birthdays[0]), Integer.parseInt(birthdays[1]) - 1, Integer.parseInt(birthdays[2])).show();
                } else if (v.getId() == R.id.btnHometown) {
                    // Area selection returns province and city under 20001.
                    Intent intent = new Intent(UserEditActivity.this, SelectAreaActivity.class);
                    UserEditActivity.this.startActivityForResult(intent, 20001);
                }
            }

            /**
             * Writes the picked date without zero padding, raising the 0-based month by one:
             * monthOfYear 0 and dayOfMonth 9 end in '-1-9'. The text is copied to userInfo and
             * saved under the key Birthday.
             */
            private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    btnBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    userInfo.Birthday = btnBirthday.getText().toString();
                    saveUserExtendInfo("Birthday", userInfo.Birthday, null);
                }
            };
        }

        /**
         * VIP row holder: the same views as PhotoMyHolder, with taps, paging and the item dialog
         * acting on VipPhotoArray and category 3.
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
                    // Taps load more only from PHOTO_FINSH or PHOTO_ERROR; while loading or after
                    // PHOTO_END they do nothing, which stops duplicate page requests.
                    if (VipPhotoStatus == PHOTO_FINSH || VipPhotoStatus == PHOTO_ERROR) {
                        VipPhotoStatus = PHOTO_LODING;
                        // The request continues after the PhotoId of the last item in the list.
                        // The final argument is 20 when the list holds more than one photo and 19
                        // otherwise. An empty list starts again from 0.
                        if (VipPhotoArray.size() > 1) {
                            postVipPhoto(3, VipPhotoArray.get(VipPhotoArray.size() - 1).PhotoId, 20);
                        } else {
                            postVipPhoto(3, VipPhotoArray.isEmpty() ? 0 : VipPhotoArray.get(VipPhotoArray.size() - 1).PhotoId, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    // The tile's tag is its VipPhotoArray index; the browser gets the whole list
                    // and starts there.
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", postion);
                        intent.putExtra("arrary_photo", VipPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            /**
             * Item dialog for a VIP photo. Option 1 deletes: a failed upload (SendStatus 1) is
             * removed locally by index, anything else is deleted on the server first. Option 4
             * uploads it again. Option 6 records it in ModifyPhoto and opens the single-image
             * picker for a replacement.
             */
            @Override
            public void DeletePostion(final int postion) {
                PhotoItemDialog mReportDialog = new PhotoItemDialog(UserEditActivity.this, new PhotoItemDialog.OnPhotoItemListener() {
                    public void onItem(int type) {
                        if (type == 1) {
                            // A failed upload never reached the server, so there is nothing to
                            // delete remotely.
                            if (VipPhotoArray.get(postion).SendStatus != 1) {
                                postPhotoDelete(VipPhotoArray.get(postion), 3);
                            } else
                                VipPhotoArray.remove(postion);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 4) {//重发
                            // Resend uses postVipPhoto, which sends photoId 0, so the photo is
                            // uploaded as a new one.
                            postVipPhoto(VipPhotoArray.get(postion));
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else if (type == 6) {//修改
                            ModifyPhoto = VipPhotoArray.get(postion);
                            openCameraVipModifyPhoto();
                        }
                    }
                }, VipPhotoArray.get(postion));
                mReportDialog.show();
                // The dialog width is the screen width minus 40dp, set after show so the window
                // exists.
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserEditActivity.this, 40), WindowManager.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        DeletePostion(postion);
                        return true;
                    }
                }
                // Returns false when no dialog opened, so the long press is not reported as
                // consumed.
                return false;
            }
        }

        /**
         * Holder for a four-tile row of the own section; PhotoVipHolder extends it and overrides
         * its handlers for the VIP list.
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

            /**
             * Every tile gets tap and long-press listeners; of the plus views only the first gets
             * a listener.
             */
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
                btnPhotoPlus01.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnPhotoPlus01) {
                    openCameraMyPhoto();
                } else if (v.getId() == R.id.layMore) {
                    // Same guard as the VIP footer: requests start only from PHOTO_FINSH or
                    // PHOTO_ERROR.
                    if (MyPhotoStatus == PHOTO_FINSH || MyPhotoStatus == PHOTO_ERROR) {
                        MyPhotoStatus = PHOTO_LODING;
                        // The next page continues after the PhotoId of the last element. With more
                        // than one photo held the page size is 20; with one it is 19 from that
                        // photo's id, and with none it restarts from 0 with 19.
                        if (MyPhotoArray.size() > 1) {
                            postMyPhoto(2, MyPhotoArray.get(MyPhotoArray.size() - 1).PhotoId, 20);
                        } else {
                            postMyPhoto(2, MyPhotoArray.isEmpty() ? 0 : MyPhotoArray.get(MyPhotoArray.size() - 1).PhotoId, 19);
                        }
                    }
                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", postion);
                        // The whole own list goes to the browser, which opens at the tapped index.
                        intent.putExtra("arrary_photo", MyPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            /**
             * Item dialog for an own photo: option 1 deletes (locally by index for a failed
             * upload, on the server otherwise), option 4 uploads it again as new, option 6 picks a
             * replacement into ModifyPhoto.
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

            /**
             * Only tiles that carry an index tag open the dialog and consume the long press.
             */
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int postion = (Integer) v.getTag();
                        DeletePostion(postion);
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Holder for the six-slot top grid. Every handler maps slot N to userExtendInfo.Photo
         * index N - 1 and rebinds position 0 after a change.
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

            /**
             * One voice button per slot; a tap records a clip or plays the existing one.
             */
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
             * Each photo tile gets tap and long-press listeners and each voice button a tap
             * listener; the other views are only toggled by bindPhotoHolder.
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
             * Item dialog for a top-grid photo. The last argument is true for every slot except
             * the first. Options: 1 delete, 3 drop the voice clip locally, 4 upload the image
             * again, 2 upload the voice clip again, 5 set as user icon, 6 pick a replacement.
             */
            public void DeletePostion(final int postion) {
                PhotoItemDialog mReportDialog = new PhotoItemDialog(UserEditActivity.this,
                        new PhotoItemDialog.OnPhotoItemListener() {
                            @Override
                            public void onItem(int type) {
                                if (type == 1) {
                                    // As in the sections, a failed upload is removed locally by
                                    // index and any other photo is deleted on the server first.
                                    if (userExtendInfo.Photo.get(postion).SendStatus.intValue() != 1) {
                                        postPhotoDelete(userExtendInfo.Photo.get(postion), 1);
                                    } else {
                                        // Removing by index moves later photos one slot to the
                                        // left on the next bind.
                                        userExtendInfo.Photo.remove(postion);
                                    }
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 3) {
                                    // Clearing Audio and Duration changes local state only;
                                    // without a clip the slot shows the record button again.
                                    userExtendInfo.Photo.get(postion).Audio = null;
                                    userExtendInfo.Photo.get(postion).Duration = 0;
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 4) {
                                    // postPhoto sends photoId 0, so the image is uploaded as a new
                                    // photo and gets the returned id.
                                    postPhoto(userExtendInfo.Photo.get(postion));
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 2) {
                                    // Sends the clip already on the photo again; postVoice resets
                                    // Progress before sending.
                                    postVoice(userExtendInfo.Photo.get(postion));
                                    recyclerView.getAdapter().notifyItemChanged(0);
                                } else if (type == 5) {
                                    // On success postModityHead moves this photo to index 0, so it
                                    // takes slot 1.
                                    postModityHead(userExtendInfo.Photo.get(postion));
                                } else if (type == 6) {
                                    // ModifyPhoto is set before the picker opens because the
                                    // result handlers read it to know which photo to replace.
                                    ModifyPhoto = userExtendInfo.Photo.get(postion);
                                    openCameraPhotoModify();
                                }
                            }
                        },
                        userExtendInfo.Photo.get(postion), postion != 0);
                mReportDialog.show();
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserEditActivity.this
                        , 40), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onClick(View v) {

                // A tap on a filled slot opens the browser at its index over the whole top list; a
                // tap on an empty slot opens the single-image picker, whose cropped result is
                // appended and so lands in the first free slot.
                if (v.getId() == R.id.btnPhoto01) {
                    if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                        Intent intent = new Intent(UserEditActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", 0);
                        intent.putExtra("arrary_photo", userExtendInfo.Photo);
                        startActivity(intent);
                    } else {
                        openCameraPhoto();
                    }
                } else if (v.getId() == R.id.btnPhoto02) {
                    // Slots 2 to 6 read the list directly; bindPhotoHolder hides them while the
                    // list is null, so they are not visible to tap then.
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
                    // A slot with a clip plays it; one without opens the recorder. The button is
                    // hidden for empty slots, so a tap comes from a slot that has a photo.
                    if (userExtendInfo.Photo.get(0).Audio != null && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                        PlayVoice(userExtendInfo.Photo.get(0));
                    } else {
                        // creatVoice stores the recorded length and file and uploads at once;
                        // voiceStatuas copies the dialog's recording state into AudioStatuas and
                        // redraws the grid.
                        openVoice(new VoiceDialog.OnVoiceListener() {
                            @Override
                            public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                                userExtendInfo.Photo.get(0).Duration = mVoiceInfo.Time;
                                userExtendInfo.Photo.get(0).Audio = mVoiceInfo.FilePath;
                                postVoice(userExtendInfo.Photo.get(0));
                            }

                            @Override
                            public void voiceStatuas(int statuas) {
                                userExtendInfo.Photo.get(0).AudioStatuas = statuas;
                                recyclerView.getAdapter().notifyItemChanged(0);
                            }
                        });
                    }
                } else if (v.getId() == R.id.btnVoice02) {
                    // Slots 2 to 6 repeat the slot 1 voice handling on their own list index.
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

                // A long press on a filled slot opens the item dialog for its index and consumes
                // the event.
                if (v.getId() == R.id.btnPhoto01) {
                    if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                        DeletePostion(0);
                        return true;
                    }

                } else if (v.getId() == R.id.btnPhoto02) {
                    if (userExtendInfo.Photo.size() > 1) {
                        DeletePostion(1);
                        return true;
                    }

                } else if (v.getId() == R.id.btnPhoto03) {
                    if (userExtendInfo.Photo.size() > 2) {
                        DeletePostion(2);
                        return true;
                    }
                } else if (v.getId() == R.id.btnPhoto04) {
                    if (userExtendInfo.Photo.size() > 3) {
                        DeletePostion(3);
                        return true;
                    }
                } else if (v.getId() == R.id.btnPhoto05) {
                    if (userExtendInfo.Photo.size() > 4) {
                        DeletePostion(4);
                        return true;
                    }
                } else if (v.getId() == R.id.btnPhoto06) {
                    if (userExtendInfo.Photo.size() > 5) {
                        DeletePostion(5);
                        return true;
                    }
                }
                // Only an opened dialog consumes the long press; on an empty slot the click still
                // follows when the finger lifts.
                return false;
            }
        }
	}
}
