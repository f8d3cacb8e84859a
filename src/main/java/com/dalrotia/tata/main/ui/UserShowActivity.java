/*
 * Shows one user's profile, taken from the "UserId" intent extra, as a RecyclerView. Its parallax
 * header holds a pager of photos with topic titles and a voice button, and the rows below it come
 * from the inner UserAdapter. onCreate must run intiView before loadData, because loadData and
 * every request callback write to the views intiView looks up. loadData then sends separate
 * requests for basic info, extended info, topics, impressions and two paged photo albums. Each
 * callback replaces or extends shared fields such as userInfo, userExtendInfo, topicArray,
 * MyPhotoArray and VipPhotoArray and then calls notifyDataSetChanged. The adapter works out its
 * row count, row types and bound values from those fields each time it binds, and taps lead to
 * following, chat, greetings with GIF effects, reports, sharing and other profile screens.
 */
package com.dalrotia.tata.main.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.graphics.Paint;
import android.view.View.OnClickListener;
import android.widget.Button;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.entity.Comment;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.libs.entity.Impress;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.CustomRelativeWrapper;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.view.RecyclerMyPagerView;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.IOException;
import java.util.Random;
import pl.droidsonroids.gif.GifImageView;
import com.android.volley.Response.Listener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.dialog.HiHintDialog;
import com.dalrotia.tata.libs.dialog.ReportDialog;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.share.UmengShare;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.BaseUser;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.main.adapter.BrowserAdapter;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter.RecyclerAdapterMethods;
import com.dalrotia.tata.libs.dialog.VideoDialog;

/**
 * Profile screen for the user in userId. Three independent requests fill the header, the photo
 * pager and the topic list, and the follow buttons send follow and unfollow requests for the
 * signed-in user.
 * Profile screen for one user, offering greetings, a paid chat, reporting, sharing, and an
 * impressions and comments summary.
 * Profile screen for the user in userId: pager of topic photos, two paged photo lists (own and
 * VIP) and GIF kiss/hug effects. Every list status change is followed by notifyDataSetChanged so
 * the recycler redraws that section.
 * Shows one user's profile as a single RecyclerView list, with the adapter rows built from the
 * fields below.
 */
public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {

    /**
     * Equal to the category ids that postMyPhoto, postPhotoRequsetUpdate and postVipPhoto receive
     * as literals: 2 for the own album and 3 for the VIP album.
     */
    public static final int PHOTO_REQUST_UPDATE = 2;
    public static final int PHOTO_VIP_REQUST_UPDATE = 3;
    private static final int REQ_SELECT_CITY = 1003;
    /**
     * Up to two comments from the get_paychat_comment reply, set in loadImpressionData.
     * bindImpress fills the two comment slots from it, and ImpressionHolder opens the commenter at
     * index 0 or 1, so those taps read whatever list it holds at tap time.
     */
    private Comment.Comments mComment;

    /**
     * Sent as the "userId" parameter of every profile request and used as the paid-chat target. It
     * stays 0 unless it is set before the requests run.
     * Compared with the logged-in ticket's UserId to tell the user's own profile from someone
     * else's.
	 * Stays 0 until a real id is assigned. Every screen opened from here receives this value as
	 * "UserId".
	 */
    private int userId = 0;
    /**
     * Scores and tags parsed from the "Impress" object of the same reply; it stays null when that
     * key is absent or null. getItemViewType shows the impression row at position 1 only when this
     * is set and userInfo.IsQueen is 1; otherwise position 1 is an empty row.
     */
    private Impress impress;

    /**
     * Starts as an empty object so rows bound before the first reply can read it, and
     * requestUserInfo replaces it as a whole. The follow, unfollow and message taps check for a
     * UserId above 0, so they do nothing until that reply has arrived.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Replaced as a whole by requestUserExtendInfo. Its Photo list drives the header pager images,
     * the cover image, the voice button and the photo browser, and the info, hobby and tag rows
     * read its other fields.
     */
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    /**
     * First page of topics from requestTopicList. It is replaced by the parsed result, which may
     * be null, so bindTopicHolder checks for null before use.
     */
    private List<Topic> topicList = new ArrayList<Topic>();
    /**
     * Visitor list filled by requestBrowserList; after loading ends, bindBrowserHolder wraps it in
     * a new BrowserAdapter on each bind.
     */
    private List<Fans> browsers = new ArrayList<Fans>();
    /**
     * Total topic count reported by the server. bindTopicHolder shows the more button when it
     * exceeds the number loaded, e.g. 9 in total with 6 loaded.
     */
    private int topicCount = 0;

    private ImageView imgHead, imgGender, imgVerify, imgVip, imgQueen, imgPayTime;
    private TextView txtName, txtAge, txtGoodAt, btnLocation, txtVoice, txtHot;
    private View btnCancelAttention, proWheelPostion;
    private TextView btnMessageTitle;
    private View btnMessage, btnAttention, btnEdit, pnlOther;
    private TextView labTitle;
    private ImageView btnBackTitle, btnActionTitle;
    /**
     * Number of completion callbacks the hug GIF still lets pass before it stops itself.
     * playHugGif sets it from the configured LooperCount and the drawable's listener counts it
     * down.
     */
    private int AnimationCount = 0;

    private LinearLayout btnVoice;
    private ProgressBar progHeader, animHeadVoice;
    private GifImageView mGifImageView;

    /**
     * Userextendinfo中的照片列表 + 所有的话题标题title
     */
    private ArrayList<Photo> topicArray = new ArrayList<Photo>();
    /**
     * Own-album photos. loadData puts one marker Photo with TypePhoto 1 into it, and each page is
     * inserted just before that last element. So the real photo count is size() - 1, and the
     * marker stays at the end, where it is drawn as the invite tile.
     */
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    /**
     * VIP-album photos, kept the same way. The marker added in loadData is the very same Photo
     * object as in MyPhotoArray and stays last, so here too the real count is size() - 1.
     */
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();

    /**
     * Each holds one of the PHOTO_* values below; both start at 0, which is PHOTO_LODING.
     * Both statuses start at 0, which equals PHOTO_LODING, so layMore taps do nothing until a load
     * result changes the status.
     */
    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;
    /**
     * Load states: LODING while a page is in flight, ERROR after a failed page, FINSH when a page
     * arrived and the server count says more remain, END when everything is loaded.
     * Load-state codes for the photo footer; MyPhotoStatus starts at 0, which is the loading
     * state.
     * These are the footer states shared by both lists.
     */
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private int PHOTO_END = 3;

    /**
     * Options for album thumbnails: the default photo drawable is shown while loading, on failure
     * and for an empty uri. The view is reset before each load, so a reused tile does not keep
     * showing an older photo while the new one loads.
     */
    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_default_photo).showImageOnFail(R.drawable.icon_default_photo)
            .showImageOnLoading(R.drawable.icon_default_photo).resetViewBeforeLoading(true).cacheOnDisc(true).build();
    /**
     * Options for the avatar, header pager, cover image and commenter heads. Images fade in over
     * 300 ms, no default drawables are set, and results are cached in memory and on disc.
     */
    private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300)).resetViewBeforeLoading(true).cacheOnDisc(true).build();

    /**
     * Tile sizes in pixels, derived in onCreate from the width of the visible frame. Height4_4 is
     * (width - 8dp) / 4 and sets every album tile height; Height3_3 is (width - 4dp) / 3. For a
     * 1080 px frame at density 3, Height4_4 = (1080 - 24) / 4 = 264.
     */
    private int Height3_3 = 0;
    private int Height4_4 = 0;

    /**
     * Photo whose audio Recorder is playing for this screen, or null. PhotoInit compares against
     * it to choose the countdown display, and PlayVoice compares against it to treat a second tap
     * as stop.
     */
    private Photo curentVoice = null;
    /**
     * Photo most recently asked to play. A download that finishes later starts playback only if
     * this still equals the downloaded photo, so a tap on another photo in the meantime wins.
     */
    private Photo curentVoice02 = null;
    /**
     * One more than the last progress value from Recorder.onProgress. PhotoInit shows Duration -
     * playDuration + 1 as the remaining value, and every Recorder state change resets it to 1.
     */
    private int playDuration = 1;
    /**
     * Pager index of the header photo the voice button refers to. onPageSelected sets it only for
     * pages that carry a photo.
     */
    private int currentPotison = 0;
    /**
     * Created on the first audio download in PlayVoice and then kept for later downloads;
     * onDestroy cancels its requests and quits its download queue.
     */
    HttpTools httpTools;

    /**
     * Umeng social service obtained in onCreate. snsPostListener is registered on it right before
     * each share and removes itself when that share completes.
     */
    private UMSocialService mController;

    /**
     * Reports share results: code 200 shows the success toast and any other code the failure
     * toast, and both are skipped while the activity is finishing. The listener unregisters itself
     * on every completion, so each share tap registers it again.
     */
    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            if (!isFinishing()) {
                if (eCode == 200) {
                    Utility.showToast(getApplicationContext(), R.string.share_success, Toast.LENGTH_SHORT);
                } else {
                    Utility.showToast(getApplicationContext(), R.string.share_faild, Toast.LENGTH_SHORT);
                }
            }
            if (mController != null) {
                mController.unregisterListener(snsPostListener);
            }
        }

        @Override
        public void onStart() {

        }
    };

    private ImageView btnBack, imageCover, imgPostion;
    /**
     * Menu button inside the header view. It shares its id with btnActionTitle in the title bar,
     * so onClick handles both the same way, and the request methods hide it while progHeader
     * spins.
     */
    private View btnAction;//菜单按钮
    private LinearLayout layDot;
    /**
     * Menu built on the latest btnAction tap; its item listeners close it through this field.
     */
    private PopupWindow menuMorePopup;
    private PopupWindow menuPushPopup;

    private RecyclerMyPagerView recyclerView;
    /**
     * Outer adapter that carries the parallax header; row counts, types and views come from the
     * UserAdapter passed to implementRecyclerAdapterMethods.
     */
    private ParallaxRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager browserLayoutManager;
    private ViewPager mViewPager;
    private RelativeLayout pnlTitle;
    private ImageView imgVoice;
    private MaterialProgressWheel proVoice;

    /**
     * Returns the runtime class of the instance, so a subclass reports its own class.
     */
    @Override
    public Class getChildClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beginOpenMain();
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which the check below treats as invalid.
        userId = getIntent().getIntExtra("UserId", 0);
        // Refreshes the locally stored dialogue record for this user. It touches no view, so it
        // can run before setContentView.
        requsetUserInfo();
        // An id of 0 or less closes the screen with a missing-parameter toast. Returning here
        // skips the layout, so none of the view fields get assigned.
        if (userId <= 0) {
            finish();
            Utility.showToast(this, R.string.alert_miss_parameter, Toast.LENGTH_SHORT);
            return;

        }

        // onActivityResult asks for the service with this same descriptor again to reach its SSO
        // handler.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // Only the frame width is used, for the tile sizes below.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        Height3_3 = Utility.dip2px(this, 4);
        Height4_4 = Utility.dip2px(this, 8);
        // The total gap is subtracted first and the rest split evenly: with a 1080 px frame and
        // 8dp = 24 px, each of four tiles is 264 px.
        Height4_4 = (frame.width() - Height4_4) / 4;
        Height3_3 = (frame.width() - Height3_3) / 3;


        // intiView needs this layout for findViewById, and loadData needs the views that intiView
        // finds, so these three calls must stay in this order.
        setContentView(R.layout.activity_user_show);
        intiView();
        loadData();

    }

    /**
     * Clears and reloads everything the screen shows; it runs from onCreate and again when the
     * edit screen (request 20010) returns. The requests it sends finish in any order, and each
     * callback refreshes the list on its own.
     */
    private void loadData() {
        MyPhotoArray.clear();
        VipPhotoArray.clear();
        topicArray.clear();
        // The pager counts its pages from topicArray, so it must be told that the list was
        // emptied. On the first load there is no adapter yet; requestUserExtendInfo sets one.
        if (mViewPager.getAdapter() != null)
            mViewPager.getAdapter().notifyDataSetChanged();
        // One marker Photo with TypePhoto 1 is appended to both albums. The bind code draws it as
        // an invite tile, and a tap on it asks the owner to update photos instead of opening the
        // browser.
        Photo photo = new Photo();
        // Its callback sets impress and mComment without refreshing the list, so the impression
        // row appears with the next notifyDataSetChanged from another callback.
        loadImpressionData();
        photo.TypePhoto = 1;//更多
        MyPhotoArray.add(photo);
        VipPhotoArray.add(photo);
        //http请求
        requestUserInfo();
        requestUserExtendInfo();
        requestTopicList();
        // The first pages ask for 19 photos from startId 0. With the marker that makes 20 entries,
        // which is the size at which the footer text becomes visible; later pages ask for 20
        // starting from the last real photo's PhotoId.
        postMyPhoto(2, 0, 19);
        postVipPhoto(3, 0, 19);
        // Redraws at once so the photo rows show their loading footers and the cleared data.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Finds the title bar and header views, wires the click listeners, builds the parallax header
     * and sets the adapter. It must run after setContentView and before any request, since the
     * callbacks write to these views.
     */
    private void intiView() {
        labTitle = (TextView) findViewById(R.id.labTitle);
        mGifImageView = (GifImageView) findViewById(R.id.imgGif);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        pnlTitle = (RelativeLayout) findViewById(R.id.pnlTitle);
        btnBackTitle = (ImageView) findViewById(R.id.btnBack);
        btnBackTitle.setOnClickListener(this);
        btnActionTitle = (ImageView) findViewById(R.id.btnAction);
        btnActionTitle.setOnClickListener(this);
        pnlOther = findViewById(R.id.pnlOther);
        btnMessage = findViewById(R.id.btnMessage);
        btnMessageTitle = (TextView) findViewById(R.id.btnMessageTitle);
        btnMessage.setOnClickListener(this);
        btnAttention = findViewById(R.id.btnAttention);
        btnAttention.setOnClickListener(this);

        // A zero-length AlphaAnimation from 0 to 0 with fillAfter keeps the title bar fully
        // transparent until onParallaxScroll applies a new alpha.
        AlphaAnimation anim = new AlphaAnimation(0, 0);
        anim.setFillAfter(true);
        anim.setDuration(0);
        pnlTitle.startAnimation(anim);
        btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        // On the signed-in user's own profile the message and follow panel is hidden. On anyone
        // else's profile, and for a guest, the edit button is hidden instead.
        if (TataApplication.getTicket() != null &&
                TataApplication.getTicket().UserId.equals(userId)) {
            pnlOther.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.GONE);
        }


        btnCancelAttention = findViewById(R.id.btnCancelAttention);
        btnCancelAttention.setOnClickListener(this);


        recyclerView = (RecyclerMyPagerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);


        // Row content is delegated to UserAdapter below; this adapter also carries the parallax
        // header set further down.
        mAdapter = new ParallaxRecyclerAdapter<Photo>();


        // Header layout with name, avatar, pager and buttons. It is inflated against recyclerView
        // without attaching, so it gets matching layout params while setParallaxHeader decides
        // where it goes.
        View viewHead = getLayoutInflater().inflate(R.layout.adapter_show_user_head_view, recyclerView, false);

        // Wrapper around the pager layout, passed to setParallaxHeader as the parallax part while
        // viewHead is passed as the whole header.
        CustomRelativeWrapper mHeader = new CustomRelativeWrapper(this);
        mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeader.addView(getLayoutInflater().inflate(R.layout.layout_viewpager, null, false), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        RelativeLayout relativeLayout = (RelativeLayout) viewHead.findViewById(R.id.relayout);
        relativeLayout.addView(mHeader, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layDot = (LinearLayout) viewHead.findViewById(R.id.laydot);

        txtName = (TextView) viewHead.findViewById(R.id.txtName);
        btnBack = (ImageView) viewHead.findViewById(R.id.btnBack);
        imgHead = (ImageView) viewHead.findViewById(R.id.imgHead);
        animHeadVoice = (ProgressBar) viewHead.findViewById(R.id.animHeadVoice);
        btnBack.setOnClickListener(this);
        btnAction = viewHead.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        txtAge = (TextView) viewHead.findViewById(R.id.txtAge);

        btnLocation = (TextView) viewHead.findViewById(R.id.btnLocation);
        txtGoodAt = (TextView) viewHead.findViewById(R.id.txtGoodAt);
        imgGender = (ImageView) viewHead.findViewById(R.id.imgGender);
        imgVip = (ImageView) viewHead.findViewById(R.id.imgVip);
        txtHot = (TextView) viewHead.findViewById(R.id.txtHot);
        imgVerify = (ImageView) viewHead.findViewById(R.id.imgVerify);
        btnVoice = (LinearLayout) viewHead.findViewById(R.id.btnVoice);
        imgQueen = (ImageView) viewHead.findViewById(R.id.imgQueen);
        imgPayTime = (ImageView) viewHead.findViewById(R.id.imgPayTime);
        // Plays the voice of the photo the pager is on. When currentPotison is past the end of the
        // Photo list, the last photo's voice is used instead.
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userExtendInfo.Photo.size() > currentPotison) {
                    PlayVoice(userExtendInfo.Photo.get(currentPotison));
                } else {
                    PlayVoice(userExtendInfo.Photo.get(userExtendInfo.Photo.size() - 1));
                }
            }
        });
        txtVoice = (TextView) viewHead.findViewById(R.id.txtVoice);
        imgVoice = (ImageView) viewHead.findViewById(R.id.imgVoice);
        proVoice = (MaterialProgressWheel) viewHead.findViewById(R.id.proVoice);

        // Same rule as in requestUserExtendInfo: an Audio string longer than 5 characters counts
        // as present, and the first photo's Duration is shown with a double-quote suffix. At this
        // point userExtendInfo is still the initial object.
        if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() >= 1 &&
                userExtendInfo.Photo.get(0).Audio != null && userExtendInfo.Photo.get(0).Audio.length() > 5) {
            btnVoice.setVisibility(View.VISIBLE);
            txtVoice.setText(userExtendInfo.Photo.get(0).Duration + "\"");
        } else {
            btnVoice.setVisibility(View.GONE);
        }

        mViewPager = (ViewPager) viewHead.findViewById(R.id.ViewPager);
        imageCover = (ImageView) viewHead.findViewById(R.id.imageCover);
        imageCover.setOnClickListener(this);
        // Keeps the cover image and the dots in step with the pager. The pages come from
        // topicArray: the first Photo.size() pages carry photos, and any further pages carry only
        // topic titles.
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (userExtendInfo.Photo == null)
                    return;
                // The cover is shown only while the pager rests on the last photo page
                if (userExtendInfo.Photo.size() == topicArray.size()) {
                    imageCover.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.size() > 0) {
                    // onPageScrolled reports the first page currently displayed. A position at or
                    // past the last photo that equals vCurrentPostion means the last photo page is
                    // settled or being dragged forward. Example with 3 photos and 5 titles: on
                    // page 2 the cover appears and that page's image and spinner are hidden;
                    // dragging back until position is 1 reverses this.
                    if (position >= userExtendInfo.Photo.size() - 1 && vCurrentPostion == position) {
                        if (imageCover.getVisibility() != View.VISIBLE) {
                            imageCover.setVisibility(View.VISIBLE);
                            if (imgPostion != null) {
                                imgPostion.setVisibility(View.GONE);
                                proWheelPostion.setVisibility(View.GONE);
                            }
                        }
                    } else if (position == userExtendInfo.Photo.size() - 2) {
                        imageCover.setVisibility(View.GONE);
                        if (imgPostion != null) {
                            imgPostion.setVisibility(View.VISIBLE);
                            proWheelPostion.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // onPageScrolled and instantiateItem both read vCurrentPostion, so it is updated
                // before the early return.
                setCurrentDot(position, layDot);
                vCurrentPostion = position;
                if (userExtendInfo.Photo == null)
                    return;
                // A photo page makes the voice button follow that photo. A title-only page shows
                // the cover unless every page has a photo.
                if (userExtendInfo.Photo.size() > position) {

                    currentPotison = position;
                    PhotoInit(userExtendInfo.Photo.get(position));
                } else {
                    if (userExtendInfo.Photo.size() == topicArray.size()) {
                        imageCover.setVisibility(View.GONE);
                    } else {
                        imageCover.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // UserAdapter supplies the row count, row types, holders and binding.
        mAdapter.implementRecyclerAdapterMethods(new UserAdapter());
        mAdapter.setParallaxHeader(mHeader, recyclerView, viewHead);
        // percentage is the header scroll fraction reported by the adapter. A zero-length
        // animation with fillAfter pins the title bar at that alpha, so 0.5 gives a
        // half-transparent bar; at 0 or below the bar is also set GONE.
        mAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
            @Override
            public void onParallaxScroll(float percentage, float offset, View parallax) {

                if (percentage > 0) {
                    pnlTitle.setVisibility(View.VISIBLE);
                    AlphaAnimation anim = new AlphaAnimation(0, percentage);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    pnlTitle.startAnimation(anim);
                } else {
                    AlphaAnimation anim = new AlphaAnimation(0, percentage);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    pnlTitle.startAnimation(anim);

                    pnlTitle.setVisibility(View.GONE);
                }

            }
        });


        recyclerView.setAdapter(mAdapter);

        // Starts the local dialogue lookup that may relabel the message button.
        initMessageTtitle();

    }

    /**
     * Reads the stored dialogue between the signed-in user and userId on a new thread, then posts
     * back to the main looper, because views may only be changed on the UI thread. A guest skips
     * the lookup, and the label stays as laid out.
     */
    private void initMessageTtitle() {

        new Thread(new Runnable() {
            public void run() {
                final MessageDialogue mMessageDialogue = TataApplication.getTicket() == null ? null
                        : TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, userId);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any stored dialogue with this user replaces the button text with a fixed
                        // label.
                        if (mMessageDialogue != null) {

                            btnMessageTitle.setText("喜欢");
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Toggles the voice of one header photo. A remote Audio url maps to a cache file named by the
     * MD5 of the url. When that file exists, a tap on the photo already playing stops it and any
     * other tap starts it; when it is missing, it is downloaded first and onFinish starts
     * playback.
     */
    public void PlayVoice(final Photo photo) {

        final Recorder recorder = Recorder.getInstance();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String sFile;

        // Anything without an http or https scheme is taken as a local path and played directly.
        if (photo.Audio.contains("http://") || photo.Audio.contains("https://")) {
            sFile = FileUtils.creatFileCacheSound(UserShowActivity.this) + md5.generate(photo.Audio);
        } else {
            sFile = photo.Audio;
        }
        // Set before the branch, so a download that finishes later can tell whether this photo is
        // still the one wanted.
        curentVoice02 = photo;

        if (FileUtils.isFileExist(sFile)) {
            // A second tap on the photo that is playing clears and stops Recorder.
            if (curentVoice != null && curentVoice == photo) {

                recorder.clear();
                recorder.stop();
            } else {
                // Recorder is a shared instance, so the previous playback is cleared before
                // curentVoice and the listener switch to this photo.
                recorder.clear();
                curentVoice = photo;

                recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Every state change restarts the countdown. State 2 only refreshes the
                        // button; any other state ends this photo's playing display, but only when
                        // it is both the playing photo and the one shown in the pager.
                        playDuration = 1;
                        if (state == 2) {
                            PhotoInit(photo);
                        } else {
                            if (curentVoice != null && curentVoice == photo && photo == userExtendInfo.Photo.get(currentPotison)) {
                                curentVoice = null;
                                PhotoInit(photo);
                            }
                        }

                    }


                    @Override
                    public void onProgress(int proess) {
                        // The stored value is one ahead of the reported progress; PhotoInit
                        // subtracts it from Duration to get the remaining count.
                        playDuration = proess + 1;
                        if (curentVoice != null && curentVoice == photo && photo == userExtendInfo.Photo.get(currentPotison)) {
                            PhotoInit(photo);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        if (curentVoice != null && curentVoice == photo && photo == userExtendInfo.Photo.get(currentPotison)) {
                            curentVoice = null;
                            PhotoInit(photo);
                        }
                    }
                });
                recorder.startPlayback(sFile.replaceAll("file://", ""));
            }

        } else {

            // Created once and reused for later downloads; onDestroy shuts it down.
            if (httpTools == null) {
                httpTools = new HttpTools(this);
            }
            // Downloads into sFile, the same path the existence check above looks at, so the
            // replay from onFinish takes the playback branch.
            httpTools.download(photo.Audio, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {
                    // Status 3 makes PhotoInit show the progress wheel; the callbacks below set it
                    // back to 0 when the download ends in any way.
                    photo.SendAudioStatus = 3;
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        PhotoInit(photo);
                    }
                }

                @Override
                public void onResult(String response) {

                }

                @Override
                public void onFinish() {
                    // Ends the download display whether or not playback follows.
                    photo.SendAudioStatus = 0;
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        PhotoInit(photo);
                        // curentVoice02 still pointing here means no other photo was tapped during
                        // the download, so playback starts through the file-exists branch.
                        if (curentVoice02 == photo) {
                            PlayVoice(photo);
                        }
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    photo.SendAudioStatus = 0;
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        PhotoInit(photo);
                    }
                }

                @Override
                public void onCancelled() {
                    photo.SendAudioStatus = 0;
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        PhotoInit(photo);
                    }
                }

                @Override
                public void onLoading(long count, long current) {
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        // Fraction of bytes received, rounded to two places: 37 of 100 gives 0.37.
                        // The view is refreshed only when the stored Progress grows, so repeated
                        // or smaller values cause no redraw.
                        float fpro = (float) current / count;
                        fpro = (float) Math.round(fpro * 100) / 100;
                        if (photo.Progress < fpro) {
                            photo.Progress = fpro;
                            // The refresh is posted to the main looper because it changes views.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoInit(photo);
                                }
                            });
                        }
                    }

                }
            });
        }

    }

    /**
     * Sets the header voice button for one photo. A photo without usable Audio hides the button.
     * Otherwise the button shows a countdown with the playing animation when this photo is
     * curentVoice, the progress wheel when its download status is 3, and the full duration in
     * every other case.
     */
    public void PhotoInit(Photo photo) {
        if (photo.Audio != null && photo.Audio.length() > 5) {
            btnVoice.setVisibility(View.VISIBLE);

            if (photo == curentVoice) {

                // Remaining count: Duration 10 with playDuration 4 gives 7. It is kept at 1 or
                // more, so the last tick still shows 1.
                int du = photo.Duration - playDuration + 1;
                if (du < 1) {

                    du = 1;
                }
                txtVoice.setText(du + "\"");
                imgVoice.setVisibility(View.INVISIBLE);
                proVoice.setVisibility(View.GONE);
                animHeadVoice.setVisibility(View.VISIBLE);

            } else if (photo.SendAudioStatus == 3) {
                txtVoice.setText(photo.Duration + "\"");
                imgVoice.setVisibility(View.VISIBLE);
                proVoice.setVisibility(View.VISIBLE);
                animHeadVoice.setVisibility(View.GONE);
            } else {
                imgVoice.setVisibility(View.VISIBLE);
                proVoice.setVisibility(View.GONE);
                txtVoice.setText(photo.Duration + "\"");
                animHeadVoice.setVisibility(View.GONE);
            }
        } else {
            btnVoice.setVisibility(View.GONE);
        }
    }


    /**
     * Last page selected in the pager, 0 until the first selection. onPageScrolled compares it
     * with the scroll position, and instantiateItem uses it to hide the last photo page's image
     * while the pager sits on the page after it.
     */
    private int vCurrentPostion;

    @Override
    protected void onResume() {

        super.onResume();

    }



    /**
     * Loads the basic profile and fills the header. progHeader is shared with the other header
     * requests, so whichever callback arrives first hides it.
     */
    private void requestUserInfo() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", String.valueOf(userId));
        // The viewer's id is sent as operator only when someone is signed in.
        if (TataApplication.getTicket() != null) {
            apiParams.with("operator", TataApplication.getTicket().UserId.toString());
        }
        addRequest(new Listener<String>() {
                       @Override
                       public void onResponse(String jsonstr) {

                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);

                           // A parsed error takes precedence. A body that is not a JSON object is
                           // reported as a network error, and only an object is parsed into
                           // userInfo.
                           ResponseError responseError = ResponseError.parseJson(jsonstr);
                           if (responseError != null) {
                               Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                           } else if (!jsonstr.trim().startsWith("{")) {
                               Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                           } else {
                               userInfo = UserInfo.parseJson(jsonstr);
                               Utility.println("userInfo.Attention=" + userInfo.Attention + "queee" + userInfo.IsQueen);

                               labTitle.setText(userInfo.UserNick);

                               if (userInfo.City != null && userInfo.City.length() > 0) {
                                   btnLocation.setVisibility(View.VISIBLE);
                                   //求距离
                                   if (userInfo.LatY != 0 && userInfo.LonX != 0 && TataApplication.getTicket() != null && TataApplication.getTicket().LonX != 0 && TataApplication.getTicket().LatY != 0) {
                                       // Distance is shown only when both the user and the viewer
                                       // have non-zero longitude and latitude. Otherwise the city
                                       // is followed only by the Utility.star text for the
                                       // birthday.
                                       double dis = MapUtils.getDistance(userInfo.LonX,
                                               userInfo.LatY,
                                               TataApplication.getTicket().LonX,
                                               TataApplication.getTicket().LatY);
                                       // From 1000 m the distance shows whole kilometres,
                                       // truncated, so 2500 gives 2km. Above 100 it shows whole
                                       // metres, and anything up to 100 shows as 100m, so 40 m
                                       // also gives 100m.
                                       if (dis >= 1000) {
                                           int km = (int) (dis / 1000);
                                           btnLocation.setText(userInfo.City + " " + km + "km " + Utility.star(userInfo.Birthday));
                                       } else if (dis > 100) {
                                           btnLocation.setText(userInfo.City + " " + (int) dis + "m " + Utility.star(userInfo.Birthday));
                                       } else
                                           btnLocation.setText(userInfo.City + " " + 100 + "m " + Utility.star(userInfo.Birthday));
                                   } else
                                       btnLocation.setText(userInfo.City + " " + Utility.star(userInfo.Birthday));
                               } else
                                   btnLocation.setVisibility(View.GONE);
                               // FullHot 1 shows the hot label. onClick uses the same flag to send
                               // viewers without VIP to a VIP prompt instead of a free chat.
                               if (userInfo.FullHot == 1) {
                                   txtHot.setVisibility(View.VISIBLE);
                               } else
                                   txtHot.setVisibility(View.GONE);


                               txtName.setText(userInfo.UserNick);


                               //用户头像
                               ImageLoader.getInstance().displayImage(userInfo.UserIcon, imgHead, optionsUser);

                               //列表上显示用的性别，名称
                               Utility.bindUserTitle(userInfo, null, imgGender, txtAge, imgVip, imgVerify);
                               Utility.bindUserMyQuee(userInfo, imgQueen, imgPayTime, txtGoodAt);

                               // The top row reads the follow and fan counts and the row types
                               // read IsQueen, so the list is redrawn.
                               recyclerView.getAdapter().notifyDataSetChanged();
                           }
                       }

                       @Override
                       public void onLoadingTotal(int total, int current) {

                       }

                       @Override
                       public void onError(String message) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);
                           Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                       }
                   }
                , "/api/user/get_userinfo",
                apiParams);
    }

    /**
     * Loads extended info: the follow state, the header photo list, the voice and the data for the
     * info, hobby and tag rows.
     */
    private void requestUserExtendInfo() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", "" + userId);
        if (TataApplication.getTicket() != null) {
            apiParams.with("operator", TataApplication.getTicket().UserId.toString());
        }
        addRequest(new Listener<String>() {
                       @Override
                       public void onResponse(String jsonstr) {

                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);

                           ResponseError responseError = ResponseError.parseJson(jsonstr);
                           if (responseError != null) {
                               Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                           } else if (!jsonstr.trim().startsWith("{")) {
                               Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                           } else {
                               userExtendInfo = UserExtendInfo.parseJson(jsonstr);
                               // IsAttentioned above 0 means the viewer already follows, so only
                               // the unfollow button is shown.
                               if (userExtendInfo.IsAttentioned > 0) {
                                   btnAttention.setVisibility(View.GONE);
                                   btnCancelAttention.setVisibility(View.VISIBLE);
                               } else {
                                   btnAttention.setVisibility(View.VISIBLE);
                                   btnCancelAttention.setVisibility(View.GONE);
                               }
                               /////////////////////相册 to 所有的话题的标题 会使用到
                               if (userExtendInfo.Photo != null) {
                                   for (int p = 0; p < userExtendInfo.Photo.size(); p++) {
                                       // Photos are merged into topicArray by index. If the topic
                                       // reply came first, its entries keep their Intro and gain
                                       // the image fields; indexes not yet present get new
                                       // entries. Either order leaves topicArray as long as the
                                       // longer list, so 3 photos and 5 topics give 5 pages, the
                                       // first 3 with images.
                                       if (topicArray.size() > p) {
                                           topicArray.get(p).Url = userExtendInfo.Photo.get(p).Url;
                                           topicArray.get(p).Thumb = userExtendInfo.Photo.get(p).Thumb;
                                           topicArray.get(p).HdImage = userExtendInfo.Photo.get(p).HdImage;
                                       } else {
                                           Photo photo = new Photo();
                                           photo.Url = userExtendInfo.Photo.get(p).Url;
                                           photo.Thumb = userExtendInfo.Photo.get(p).Thumb;
                                           photo.HdImage = userExtendInfo.Photo.get(p).HdImage;
                                           topicArray.add(photo);
                                       }
                                   }
                                   // The cover shows the last photo; the pager listener reveals it
                                   // past the last photo page.
                                   if (userExtendInfo.Photo.size() > 0) {
                                       ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(userExtendInfo.Photo.size() - 1).Url,
                                               imageCover, optionsUser);
                                   }
                               }
                               // The dot row is rebuilt to match the new page count.
                               LayoutDot(layDot);
                               // A new adapter on every reply rebuilds all pages and returns the
                               // pager to page 0.
                               mViewPager.setAdapter(new MyViewPagerAdapter());


                               if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() >= 1
                                       && userExtendInfo.Photo.get(0).Audio != null
                                       && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                                   btnVoice.setVisibility(View.VISIBLE);
                                   txtVoice.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                               } else
                                   btnVoice.setVisibility(View.GONE);

                               // The rows bound to extended info shift with the photo rows, so
                               // the whole list is refreshed.
                               recyclerView.getAdapter().notifyDataSetChanged();
                           }
                       }

                       @Override
                       public void onLoadingTotal(int total, int current) {

                       }

                       @Override
                       public void onError(String message) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);
                           Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                       }
                   }
                , "/api/user/get_userextendinfo",
                apiParams);
    }

    private void requestTopicList() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", String.valueOf(userId));
        // Asks for six topics with Integer.MAX_VALUE as startId, the same pairing the visitor
        // request uses.
        apiParams.with("pageSize", "6");
        apiParams.with("startId", String.valueOf(Integer.MAX_VALUE));
        addRequest(new Listener<String>() {
                       @Override
                       public void onResponse(String jsonstr) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);

                           ResponseError responseError = ResponseError.parseJson(jsonstr);
                           if (responseError != null) {
                               Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                           } else if (!jsonstr.trim().startsWith("{")) {
                               Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                           } else {
                               Topic.Topics topics = Topic.parseJsonArrary(jsonstr);

                               // Both fields are replaced even when result is null;
                               // bindTopicHolder then shows the no-topic text.
                               topicList = topics.result;
                               topicCount = topics.count;
                               if (topics.result != null) {
                                   // Titles go into topicArray by index as Intro, keeping any
                                   // image fields already merged from extended info.
                                   for (int i = 0; i < topics.result.size(); i++) {
                                       if (topicArray.size() > i) {
                                           topicArray.get(i).Intro = topics.result.get(i).Title;
                                       } else {
                                           Photo photo = new Photo();
                                           photo.Intro = topics.result.get(i).Title;
                                           topicArray.add(photo);
                                       }
                                   }

                                   LayoutDot(layDot);
                               }
                               // getItemPosition returns POSITION_NONE, so this rebuilds every
                               // page with the new titles.
                               if (mViewPager.getAdapter() != null)
                                   mViewPager.getAdapter().notifyDataSetChanged();

                               // The topic row shifts with the photo rows, so the whole list is
                               // refreshed.
                               recyclerView.getAdapter().notifyDataSetChanged();
                           }
                       }

                       @Override
                       public void onLoadingTotal(int total, int current) {

                       }

                       @Override
                       public void onError(String message) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);
                           Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                       }
                   }
                , "/api/topic/list_by_user",
                apiParams);
    }

    /**
     * Follows the shown user for the signed-in viewer. onClick calls it only with a ticket and a
     * loaded userInfo, because both ids are read here without checks.
     */
    private void requestAttention() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("targetId", userInfo.UserId.toString());
        addRequest(new Listener<String>() {
                       @Override
                       public void onResponse(String jsonstr) {

                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);

                           ResponseError responseError = ResponseError.parseJson(jsonstr);
                           if (responseError != null) {
                               Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                               // 602: already followed
                               if (responseError.Code.equals(602)) {
                                   // This code reports an existing follow, so the buttons switch
                                   // just as they do after a successful follow.
                                   btnAttention.setVisibility(View.GONE);
                                   btnCancelAttention.setVisibility(View.VISIBLE);
                               }
                           } else if (jsonstr.trim().length() > 50) {
                               // Without an error, a reply longer than 50 characters counts as
                               // unexpected. A shorter reply is taken as success and switches the
                               // buttons.
                               Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                           } else {
                               btnAttention.setVisibility(View.GONE);
                               btnCancelAttention.setVisibility(View.VISIBLE);
                               Utility.showToast(getApplicationContext(), getString(R.string.user_show_attention, userInfo.UserNick), Toast.LENGTH_SHORT);
                           }
                       }

                       @Override
                       public void onLoadingTotal(int total, int current) {

                       }

                       @Override
                       public void onError(String message) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);
                           Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                       }
                   }
                , "/api/user/follow",
                apiParams);
    }

    /**
     * Unfollow counterpart of requestAttention, with the same ticket and userInfo preconditions
     * and no special error code.
     */
    private void requestCancelAttention() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("targetId", userInfo.UserId.toString());
        addRequest(new Listener<String>() {
                       @Override
                       public void onResponse(String jsonstr) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);

                           ResponseError responseError = ResponseError.parseJson(jsonstr);
                           if (responseError != null) {
                               Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                           } else if (jsonstr.trim().length() > 50) {
                               // Same 50-character rule: a short body without an error counts as
                               // success and brings back the follow button.
                               Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                           } else {
                               btnAttention.setVisibility(View.VISIBLE);
                               btnCancelAttention.setVisibility(View.GONE);
                               Utility.showToast(getApplicationContext(), getString(R.string.user_show_cancel_attention, userInfo.UserNick), Toast.LENGTH_SHORT);
                           }
                       }

                       @Override
                       public void onLoadingTotal(int total, int current) {

                       }

                       @Override
                       public void onError(String message) {
                           progHeader.setVisibility(View.GONE);
                           btnAction.setVisibility(View.VISIBLE);
                           Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                       }
                   }
                , "/api/user/unfollow",
                apiParams);
    }

    /**
     * Click handler for the title bar and the header. Both back buttons and both menu buttons
     * share ids, so one branch serves each pair.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.imageCover) {
            // The cover shows the last photo, so the browser opens at index Photo.size() - 1 with
            // the whole list.
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                Intent intent = new Intent(this, PhotoBrowerActivity.class);
                intent.putExtra("postion", userExtendInfo.Photo.size() - 1);
                intent.putExtra("arrary_photo", userExtendInfo.Photo);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btnAction) {
            menuMorePopup = makeMorePopupMenu();
            // The menu is rebuilt on each tap and shown at the top right. Its offset is the
            // clicked view's measured height plus the bar height from Utility.GetBarHeight.
            menuMorePopup.showAtLocation(btnAction, Gravity.RIGHT | Gravity.TOP, 0, v.getMeasuredHeight() + Utility.GetBarHeight(UserShowActivity.this));

        } else if (v.getId() == R.id.btnMessage) {
            // Needs userInfo from requestUserInfo. An existing stored dialogue opens the chat
            // directly. Without one, a paid-chat user leads to the price list, a FullHot user
            // leads viewers without VIP to a VIP prompt, and anyone else gets a new dialogue built
            // from userInfo.
            if (userInfo.UserId > 0) {

                MessageDialogue dialogue = TataApplication.getDbSevice().getMessageDialogue(
                        TataApplication.getTicket().UserId, userInfo.UserId);
                if (dialogue == null) {
                    //付费聊天对话
                    if (userInfo.IsPayChat != 0) {
                        postPayTime();
                    }

                    /**
                     * true:vip_hide (只能vip)（包含超级vip）
                     */
                    else if (userInfo.FullHot == 1 && TataApplication.getTicket().IsVip < 1) {
                        String content = v.getContext().getResources().getString(R.string.txt_dialog_topic_vip_hide);
                        Utility.showConfirmDialog(
                                UserShowActivity.this,
                                content,
                                v.getContext().getResources().getString(R.string.txt_dialog_photo_vip_canfirm),
                                v.getContext().getResources().getString(R.string.txt_dialog_photo_vip_cancel),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                v.getContext(), VipActivity.class);
                                        v.getContext().startActivity(intent);
                                    }
                                });
                    } else if (userInfo != null) {

                        // The dialogue is built from userInfo alone and handed to the chat screen;
                        // nothing is stored here.
                        MessageDialogue messageDialogueBySwitch = MessageDialogue.switchBaseUserToMessageDialogue(userInfo);
                        Intent intent = new Intent(UserShowActivity.this, ChatActivity.class);
                        intent.putExtra("MESSAGE_DIALOGUE", messageDialogueBySwitch);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(UserShowActivity.this, ChatActivity.class);
                    intent.putExtra("MESSAGE_DIALOGUE", dialogue);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.btnAttention) {//关注
            if (userInfo.UserId > 0 && TataApplication.getTicket() != null) {
                requestAttention();
            }
        } else if (v.getId() == R.id.btnCancelAttention) {//取消关注
            if (userInfo.UserId > 0 && TataApplication.getTicket() != null) {
                requestCancelAttention();
            }
        } else if (v.getId() == R.id.btnEdit) {
            Intent intent = new Intent(UserShowActivity.this, UserEditActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 20010 makes onActivityResult call loadData, so the user's edits show on
            // return.
            startActivityForResult(intent, 20010);
        }
    }

    /**
     * 选择对方需要付费{PayTimeDialog}，拨打这个接口
     */
    public void postPayTime() {
        // Loads the paid-chat prices for this user and shows them in a PayTimeDialog 40dp narrower
        // than the screen; picking an entry buys it through postBuyPayTime. A missing result, a
        // JSON error or a failed request shows no dialog.
        final ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("toUserId", "" + userId);
        addRequest(new Listener<String>() {

            @Override
            public void onResponse(String jsonstr) {

                ResponseError responseError = ResponseError.parseJson(jsonstr);

                if (responseError != null) {
                    Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonstr);
                        if (!jsonObject.isNull("result")) {
                            String results = jsonObject.getString("result");

                            final ArrayList<PriceList> result = PriceList.parseJsonArrary(results);
                            final PayTimeDialog mPayTimeDialog = new PayTimeDialog(UserShowActivity.this, result, new PayTimeDialog.OnSeclectChatPersonDialgItem() {
                                @Override
                                public void onItem(int postion) {
                                    // postion indexes the same list the dialog was built from.
                                    postBuyPayTime(result.get(postion), userId);
                                }

                            });
                            mPayTimeDialog.show();
                            mPayTimeDialog.setCanceledOnTouchOutside(false);

                            mPayTimeDialog.getWindow().setLayout(
                                    getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserShowActivity.this, 40),
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int total, int current) {

            }

            @Override
            public void onError(String message) {

            }
        }, "/api/chat/paychat_price_list", mApiParams);

    }

	/**
	 * Buys one paid-chat option for toUserId. A successful reply carries a ChatLog, which is
	 * stored locally first; the dialogue is then read back from the database, and the chat screen
	 * receives that stored record.
	 */
	public void postBuyPayTime(final PriceList mPriceList, final int toUserId) {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
		mApiParams.with("toUserId", "" + toUserId);
		mApiParams.with("moneyId", "" + mPriceList.MoneyId);
		mApiParams.with("money", "" + mPriceList.Money);
		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				ResponseError error = ResponseError.parseJson(json);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (!jsonObject.isNull("ChatLog")) {
							ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
							TataApplication.getDbSevice().insertLockChatLog(mChatLog);
							MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(
									TataApplication.getTicket().UserId, toUserId);
							Intent intent = new Intent(UserShowActivity.this, ChatActivity.class);
							intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingTotal(int total, int current) {

			}

			@Override
			public void onError(String error) {

			}
		}, "/api/chat/buy_paychat", mApiParams);
	}

	/**
	 * Builds the menu with share and report items. The transparent background, together with
	 * focusable and outside-touchable, lets a tap outside the menu close it.
	 */
	private PopupWindow makeMorePopupMenu() {
		PopupWindow popup = new PopupWindow(this);

		// 初始化上下文的菜单
		View v = LayoutInflater.from(this).inflate(R.layout.menu_user_show_more, null);
		View btnShare = v.findViewById(R.id.txtShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuMorePopup.dismiss();

				// The share text, cover image and link come from online config values, and each
				// falls back to a built-in value when missing or blank.
				String sharetxt = MobclickAgent.getConfigParams(UserShowActivity.this, "ShareApp");
				if (sharetxt == null || sharetxt.trim().length() <= 0) {
					sharetxt = getString(R.string.setting_shareto_msg);
				}

				// 封面图片
				String appCover = MobclickAgent.getConfigParams(UserShowActivity.this, "AppCover");
				if (appCover == null || appCover.trim().length() <= 0) {
					appCover = "http://images.example/app_logo120.png";
				}

				String appUrl = MobclickAgent.getConfigParams(UserShowActivity.this, "ShareAppUrl");
				if (appUrl == null || appUrl.trim().length() <= 0)
					appUrl = "http://share.example/share/u/%1$s?i=%2$s";

				// The link pattern takes the shown user's id as %1$s and the viewer's id as %2$s,
				// so sharing needs a signed-in viewer.
				appUrl = String.format(appUrl, userId, TataApplication.getTicket().UserId);
				// Registered for this share only; the listener removes itself in onComplete.
				mController.registerListener(snsPostListener);

				// 绑定需要分享的图片跟内容
				UmengShare umengShare = new UmengShare(UserShowActivity.this);
                umengShare.share(appCover, getString(R.string.app_name), sharetxt, appUrl);
			}
		});
		View btnReport = v.findViewById(R.id.txtReport);
		btnReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuMorePopup.dismiss();

				// Reporting oneself is refused with a toast before any dialog opens.
				if (TataApplication.getTicket().UserId.equals(userId)) {
					Utility.showToast(getApplicationContext(), R.string.user_show_report_self, Toast.LENGTH_SHORT);
				} else {

					ReportDialog mReportDialog = new ReportDialog(UserShowActivity.this, userInfo.UserId,
							new ReportDialog.OnReportListener() {

								@Override
								public void onReport(int userId, String tag) {

									// The dialog hands back the target id and the chosen tag,
									// which requestReport sends.
									requestReport(userId, tag);

								}
							});
					mReportDialog.show();
					mReportDialog.getWindow().setLayout(
							getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserShowActivity.this, 40),
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		});

		popup.setContentView(v);

		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popup.setWidth(Utility.dip2px(this, 160));
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		return popup;
	}

	/**
	 * Builds the greeting menu: kiss sends type 3, hug type 2 and hi type 1. Kiss and hug first
	 * show a HiHintDialog, in mode 1 for kiss and mode 2 for hug, unless the matching AppSetting
	 * check is already set. Confirming that dialog sends the greeting.
	 */
	private PopupWindow makeDownPopupMenu() {
		PopupWindow popup = new PopupWindow(this);

		// 初始化上下文的菜单
		View v = LayoutInflater.from(this).inflate(R.layout.lib_hi_menu, null);
		View btnKiss = v.findViewById(R.id.btnKiss);
		btnKiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPushPopup.dismiss();
				AppSetting mAppSetting = new AppSetting();
				if (!mAppSetting.getHintKissCheck()) {
					// 放提示框
					HiHintDialog mReportDialog = new HiHintDialog(UserShowActivity.this, new HiHintDialog.HiHintListener() {

						@Override
						public void hihintOk(int type) {
							postHi(3);
						}
					}, 1);
					mReportDialog.show();
					mReportDialog.setCanceledOnTouchOutside(false);
					mReportDialog.getWindow().setLayout(
							getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserShowActivity.this, 40),
							ViewGroup.LayoutParams.WRAP_CONTENT);

				} else {
					postHi(3);
				}

			}
		});
		View btnHug = v.findViewById(R.id.btnHug);
		btnHug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPushPopup.dismiss();
				AppSetting mAppSetting = new AppSetting();
				if (!mAppSetting.getHintHugCheck()) {
					// 放提示框
					HiHintDialog mReportDialog = new HiHintDialog(UserShowActivity.this, new HiHintDialog.HiHintListener() {

						@Override
						public void hihintOk(int type) {
							postHi(2);
						}
					}, 2);
					mReportDialog.show();
					mReportDialog.setCanceledOnTouchOutside(false);
					mReportDialog.getWindow().setLayout(
							getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserShowActivity.this, 40),
							ViewGroup.LayoutParams.WRAP_CONTENT);

				} else {
					postHi(2);
				}

			}
		});
		View btnHi = v.findViewById(R.id.btnHi);
		btnHi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPushPopup.dismiss();
				postHi(1);

			}
		});

		popup.setContentView(v);

		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popup.setWidth(Utility.dip2px(this, 160));
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		return popup;
	}

	/**
	 * Sends a greeting of the given type to userId. On success, type 3 plays the kiss GIF, type 2
	 * the hug GIF and type 1 shows a toast. A summary dialogue record is then written to the
	 * database on a background thread.
	 */
	public void postHi(final int Type) {
		mAdapter.notifyDataSetChanged();
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
		mApiParams.with("type", "" + Type);
		mApiParams.with("to", "" + userId);
		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				ResponseError error = ResponseError.parseJson(json);
				if (error != null) {
					// Error code 600 also opens a dialog that can start PayActivity by class name;
					// the error message toast is shown for every error.
					if (error.Code == 600) {
						Utility.showConfirmDialog(UserShowActivity.this,
								getString(R.string.txt_dialog_pay_no_money_hide),
								getString(R.string.txt_dialog_pay_no_money_canfirm),
								getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
										v.getContext().startActivity(intent);
									}
								});

					}
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else {
					if (Type == 3) {
						playKissGif();
					} else if (Type == 1) {
						Utility.showToast(getApplicationContext(), "打招呼成功", Toast.LENGTH_LONG);
					} else if (Type == 2) {
						playHugGif();
					}
					new Thread(new Runnable() {

						@Override
						public void run() {

							MessageDialogue mMessageDialogue = new MessageDialogue();
							mMessageDialogue.UserId = TataApplication.getTicket().UserId;
							// The record gets a fixed OppositeId of -3 and LastType 5; its text
							// names the greeted user, formatted for each type.
							mMessageDialogue.OppositeId = -3;
							mMessageDialogue.OppositeNick = "";
							mMessageDialogue.LastTime = System.currentTimeMillis();
							mMessageDialogue.LastType = 5;

							mMessageDialogue.NotSeeCount = 0;
							if (Type == 3) {
								mMessageDialogue.LastContent = String.format(getString(R.string.my_give_kiss),
										userInfo.UserNick);
							} else if (Type == 1) {

								mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hi),
										userInfo.UserNick);
							} else if (Type == 2) {
								mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hug),
										userInfo.UserNick);
							}

							TataApplication.getDbSevice().insertLockMessageDialogue(mMessageDialogue);

						}
					}).start();

				}
			}

			@Override
			public void onLoadingTotal(int total, int current) {

			}

			@Override
			public void onError(String error) {
				// Failed requests are only reported for kisses; failed hi and hug requests stay
				// silent.
				if (Type == 3) {
					Utility.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
				}

			}
		}, "/api/chat/hi", mApiParams);
	}

	/**
	 * Reports a user. The parameter userId is the target handed back by ReportDialog and hides the
	 * field of the same name. The viewer id is sent only when someone is signed in, and success is
	 * judged by the same 50-character rule as the follow requests.
	 */
	private void requestReport(int userId, String tag) {

		progHeader.setVisibility(View.VISIBLE);
		btnAction.setVisibility(View.GONE);

		ApiParams apiParams = new ApiParams();
		if (TataApplication.getTicket() != null) {
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		}
		apiParams.with("targetId", String.valueOf(userId));
		apiParams.with("tag", tag);
		apiParams.with("from", "1");
		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {

				progHeader.setVisibility(View.GONE);
				btnAction.setVisibility(View.VISIBLE);
				ResponseError error = ResponseError.parseJson(json);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else {
					if (json.trim().length() > 50) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						Utility.showToast(getApplicationContext(), R.string.user_show_report, Toast.LENGTH_SHORT);

					}
				}
			}

			@Override
			public void onLoadingTotal(int total, int current) {

			}

			@Override
			public void onError(String error) {
				progHeader.setVisibility(View.GONE);
				btnAction.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);

			}
		}, "/api/report_abused", apiParams);
	}

	/**
	 * Stops work that could call back into this screen: pending downloads, Recorder playback and
	 * its listener, and the share listener.
	 */
	@Override
	protected void onDestroy() {
		if (httpTools != null) {
			httpTools.cancelAllRequest();
			httpTools.quitDownloadQueue();
		}

		// Recorder is a shared instance, so its listener is cleared to drop its references to this
		// activity's photos and views.
		Recorder.getInstance().stop();
		Recorder.getInstance().setOnStateChangedListener(null);

		// 关闭Umeng万能分享
		if (mController != null)
			mController.unregisterListener(snsPostListener);
		super.onDestroy();
	}

	/**
	 * Request 20010 comes from the edit screen and reloads the profile. Every result is then
	 * offered to the Umeng SSO handler registered for its request code, and finally passed to
	 * super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		switch (requestCode) {
		case 20010:
			loadData();
			break;
		default:

			break;
		}
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("APP", "#### ssoHandler.authorizeCallBack");
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Joins tag names with commas, so names a and b give "a,b"; a null list gives an empty string.
	 */
	private String toTagString(List<Tag> tags) {
		StringBuilder result = new StringBuilder();
		if (tags != null)
			for (Tag tag : tags) {
				if (result.length() > 0)
					result.append(",");
				result.append(tag.Name);
			}
		return result.toString();
	}

	/**
	 * Fetches impression scores and up to two comments for userId. commentId 0 and pageSize 2
	 * match the two comment slots in ImpressionHolder, and errors leave impress and mComment
	 * unchanged.
	 */
	public void loadImpressionData() {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", "" + userId);
		if (TataApplication.getTicket() != null) {
			mApiParams.with("operatorId", "" + TataApplication.getTicket().UserId);
		}
		mApiParams.with("commentId", "0");
		mApiParams.with("pageSize", "2");
		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				ResponseError error = ResponseError.parseJson(json);
				if (error == null) {
					try {
						JSONObject obj = new JSONObject(json);
						if (!obj.isNull("Impress")) {
							impress = Impress.parseJson(obj.getString("Impress"));
						}

						// The comment list is parsed from the whole reply body, separately from
						// the Impress object.
						mComment = Comment.parseJsonArrary(json);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingTotal(int total, int current) {

			}

			@Override
			public void onError(String error) {

			}
		}, "/api/chat/get_paychat_comment", mApiParams);
	}

	/**
	 * Fills the impression row; it is only called when impress is set, which getItemViewType
	 * ensures. The score text is the raw score divided by 10, so 45 shows 4.5, while the progress
	 * bars get the raw value.
	 */
	private void bindImpress(final UserAdapter.ImpressionHolder viewHolder) {
		float bs = impress.BeautyScore;
		final float ss = impress.ServiceScore;
		viewHolder.ratingbar.setProgress(impress.BeautyScore);
		viewHolder.txtBeautyScore.setText(bs / 10 + "");
		viewHolder.ratingbar02.setProgress(impress.ServiceScore);
		viewHolder.txtServiceScore.setText(ss / 10 + "");
		// The owner's own profile gets a first-person title. Otherwise the title follows
		// userInfo.Gender, and any value other than 男 gets the female wording.
		if (TataApplication.getTicket() != null && userId == TataApplication.getTicket().UserId) {
			viewHolder.txtImpressionTitle.setText("对我的印象");
		} else {
			if (userInfo.Gender.equals("男"))
				viewHolder.txtImpressionTitle.setText("对他的印象");
			else
				viewHolder.txtImpressionTitle.setText("对她的印象");
		}
		// Up to three tags are shown and later ones are ignored. Tag views are only made visible
		// here.
		if (impress.Impress != null)
			for (int i = 0; i < impress.Impress.size(); i++) {
				if (i == 0) {
					viewHolder.txtTag01.setText(impress.Impress.get(0));
					viewHolder.txtTag01.setVisibility(View.VISIBLE);
				}
				if (i == 1) {
					viewHolder.txtTag02.setText(impress.Impress.get(1));
					viewHolder.txtTag02.setVisibility(View.VISIBLE);
				}
				if (i == 2) {
					viewHolder.txtTag03.setText(impress.Impress.get(2));
					viewHolder.txtTag03.setVisibility(View.VISIBLE);
				}
			}



        // The comment area appears only with at least one comment. The first slot shows comment 0,
        // and the second slot, together with its divider, shows comment 1.
        if (mComment != null && mComment.Comment.size() > 0) {
            viewHolder.layComment.setVisibility(View.VISIBLE);
            if (mComment.Comment.size() >= 1) {

                viewHolder.layoutItem01.setVisibility(View.VISIBLE);
                Comment comment = mComment.Comment.get(0);
                ImageLoader.getInstance().displayImage(comment.UserIcon, viewHolder.imgHead, optionsUser);
                viewHolder.txtName.setText(comment.UserNick);
                // Age is computed from a yyyy-MM-dd birthday. The badge icon and background follow
                // the gender, with a question-mark icon for values other than 男 and 女.
                viewHolder.txtAge.setText(""
                        + Utility.getAge(StringUtils.parseDate(comment.Birthday, new SimpleDateFormat("yyyy-MM-dd"))));
                viewHolder.txtAge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                viewHolder.txtAge.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                        R.dimen.txt_gender_padding));
                viewHolder.txtAge.setTextColor(getResources().getColor(R.color.white));
                if ("男".equals(comment.Gender)) {
                    viewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy, 0, 0, 0);
                    viewHolder.txtAge.setBackgroundResource(R.drawable.bg_gender_boy);
                } else if("女".equals(comment.Gender)){
                    viewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl, 0, 0, 0);
                    viewHolder.txtAge.setBackgroundResource(R.drawable.bg_gender_girl);
                }else{
                    viewHolder.txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_question, 0, 0, 0);
                    viewHolder.txtAge.setBackgroundResource(R.drawable.bg_gender_boy);
                }
                viewHolder.txtContent.setText(comment.Content);
                viewHolder.txtName.setText(comment.UserNick);
                viewHolder.txtTime.setText(StringUtils
                        .formatSmartDateTimeChat(new Date(comment.Time), "MM-dd"));

            }

            if (mComment.Comment.size() >= 2) {

                viewHolder.layoutItem02.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
                Comment comment = mComment.Comment.get(1);
                ImageLoader.getInstance().displayImage(comment.UserIcon, viewHolder.imgHead02, optionsUser);
                viewHolder.txtName02.setText(comment.UserNick);
                viewHolder.txtAge02.setText(""
                        + Utility.getAge(StringUtils.parseDate(comment.Birthday, new SimpleDateFormat("yyyy-MM-dd"))));
                viewHolder.txtAge02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                viewHolder.txtAge02.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
                        R.dimen.txt_gender_padding));
                viewHolder.txtAge02.setTextColor(getResources().getColor(R.color.white));
                viewHolder.txtContent02.setText(comment.Content);
                if ("男".equals(comment.Gender)) {
                    viewHolder.txtAge02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy, 0, 0, 0);
                    viewHolder.txtAge02.setBackgroundResource(R.drawable.bg_gender_boy);
                } else if("女".equals(comment.Gender)){
                    viewHolder.txtAge02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl, 0, 0, 0);
                    viewHolder.txtAge02.setBackgroundResource(R.drawable.bg_gender_girl);
                }else{
                    viewHolder.txtAge02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_question, 0, 0, 0);
                    viewHolder.txtAge02.setBackgroundResource(R.drawable.bg_gender_boy);
                }
                viewHolder.txtName02.setText(comment.UserNick);
                viewHolder.txtTime02.setText(StringUtils.formatSmartDateTimeChat(new Date(comment.Time), "MM-dd"));
            }
            // The more button shows the server's total comment count, so 12 gives 12条评论.
            if (mComment != null && mComment.count != null && mComment.count > 0) {
                viewHolder.btnMoreComment.setVisibility(View.VISIBLE);
                viewHolder.btnMoreComment.setText(mComment.count + "条评论");
            } else {
                viewHolder.btnMoreComment.setVisibility(View.GONE);
            }

        }

	}

    /**
     * Asks the shown user to update an album: category 2 for the own album, 3 for the VIP album.
     * The success toast names the owner through getOwnerWord, and a signed-in viewer is required.
     */
    public void postPhotoRequsetUpdate( int categoryId) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("targetId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                           } else {
                               Utility.showToast(getApplicationContext(), getString(R.string.user_show_request_update, getOwnerWord()), Toast.LENGTH_LONG);
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           Utility.showToast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                       }
                   }


                , "/api/photo/requestupdate", mApiParams);
    }

    /**
     * Loads one page of the own album (category 2). The status is set to loading and the rows
     * redrawn before the request, so the footer shows the spinner. Every callback then sets ERROR,
     * FINSH or END and redraws again.
     */
    public void postMyPhoto(int categoryId, int startId, int size) {
        MyPhotoStatus = PHOTO_LODING;
        recyclerView.getAdapter().notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        mApiParams.with("startId", "" + startId);
        mApiParams.with("pageSize", "" + size);
        mApiParams.with("operator", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                               MyPhotoStatus = PHOTO_ERROR;
                               recyclerView.getAdapter().notifyDataSetChanged();
                           } else {
                               Photo.Photos mPhotos = Photo.parseJsonArrary(jsonString);
                               if (mPhotos != null) {
                                   if (mPhotos.result != null) {
                                       // Inserted just before the trailing marker, so the marker
                                       // stays last.
                                       MyPhotoArray.addAll(MyPhotoArray.size() - 1, mPhotos.result);
                                       // Compares the server total with the real count, size() -
                                       // 1. Example with a total of 30: after the first page of 19
                                       // the list holds 20, and 30 > 19 gives FINSH. After a next
                                       // page of 11 it holds 31, 30 is not above 30, so the status
                                       // becomes END.
                                       if (mPhotos.count.intValue() > MyPhotoArray.size() - 1) {
                                           MyPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           MyPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   } else if (mPhotos.count != null) {
                                       // A page with no result but a total still decides the
                                       // status from the count.
                                       if (mPhotos.count.intValue() > MyPhotoArray.size() - 1) {
                                           MyPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           MyPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   }
                               }
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           MyPhotoStatus = PHOTO_ERROR;
                           recyclerView.getAdapter().notifyDataSetChanged();
                       }
                   }


                , "/api/photo/list", mApiParams);
    }

    /**
     * VIP-album twin of postMyPhoto (category 3). It works on VipPhotoArray and VipPhotoStatus
     * with the same marker and count rules.
     */
    public void postVipPhoto(int categoryId, int startId, int size) {
        VipPhotoStatus = PHOTO_LODING;
        recyclerView.getAdapter().notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        mApiParams.with("startId", "" + startId);
        mApiParams.with("pageSize", "" + size);
        mApiParams.with("operator", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                               VipPhotoStatus = PHOTO_ERROR;
                               recyclerView.getAdapter().notifyDataSetChanged();
                           } else {
                               Photo.Photos mPhotos = Photo.parseJsonArrary(jsonString);
                               if (mPhotos != null) {
                                   if (mPhotos.result != null) {
                                       VipPhotoArray.addAll(VipPhotoArray.size() - 1, mPhotos.result);
                                       if (mPhotos.count.intValue() > VipPhotoArray.size() - 1) {
                                           VipPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           VipPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   } else if (mPhotos.count != null) {
                                       if (mPhotos.count.intValue() > VipPhotoArray.size() - 1) {
                                           VipPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           VipPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   }
                               }
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           VipPhotoStatus = PHOTO_ERROR;
                           recyclerView.getAdapter().notifyDataSetChanged();
                       }
                   }


                , "/api/photo/list", mApiParams);
    }

    /**
     * Rebuilds the dot row with one 8dp dot and 2dp margins per topicArray page, the first one
     * highlighted. The row is hidden when there is at most one page.
     */
    public void LayoutDot(LinearLayout vDotLayout) {
        vDotLayout.removeAllViews();
        if (topicArray.size() > 1) {
            vDotLayout.setVisibility(View.VISIBLE);
        } else {
            vDotLayout.setVisibility(View.GONE);
        }

        int dotDenSize = Utility.dip2px(this, 8.0F);
        LinearLayout.LayoutParams dotDenLayoutParams = new LinearLayout.LayoutParams(dotDenSize, dotDenSize);
        int margin = Utility.dip2px(this, 2.0F);
        dotDenLayoutParams.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < topicArray.size(); i++) {
            ImageView dot = new ImageView(this);
            if (i == 0) {
                dot.setImageResource(R.drawable.img_rdo_point_1);
            } else {
                dot.setImageResource(R.drawable.img_rdo_point_0);
            }
            dot.setLayoutParams(dotDenLayoutParams);
            vDotLayout.addView(dot);
        }
    }

    /**
     * Highlights the dot at postion and dims the rest. With at most one page the row is hidden and
     * nothing else changes.
     */
    public void setCurrentDot(int postion, LinearLayout vDotLayout) {
        if (topicArray.size() > 1) {
            vDotLayout.setVisibility(View.VISIBLE);
        } else {
            vDotLayout.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < vDotLayout.getChildCount(); i++) {
            if (i == postion) {
                ((ImageView) vDotLayout.getChildAt(i)).setImageResource(R.drawable.img_rdo_point_1);
            } else {
                ((ImageView) vDotLayout.getChildAt(i)).setImageResource(R.drawable.img_rdo_point_0);
            }
        }
    }

    /**
     * Plays the kiss GIF in the overlay view. The scale mode comes from the kiss animation
     * setting, and the GIF already in the view is recycled to free its memory. The new drawable
     * stops and recycles itself on its first completion callback.
     */
    private void playKissGif() {
        AnimType mAnimType = AppSetting.getGifAnimationKiss();
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null) {
            if (!gifDrawable2.isRecycled()) {
                gifDrawable2.recycle();
            }
        }

        GifDrawable gifDrawable = null;

        try {
            GifDrawable kissGifFromResource = gifDrawable = new GifDrawable(getResources(), R.drawable.anim_kiss_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    kissGifFromResource.stop();
                    if (!kissGifFromResource.isRecycled()) {
                        kissGifFromResource.recycle();
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays the hug GIF with a repeat budget from the hug animation setting. Each completion
     * callback uses one unit of AnimationCount, and at 0 the drawable stops and recycles. Example:
     * LooperCount 2 lets two callbacks pass and stops on the third.
     */
    private void playHugGif() {
        AnimType mAnimType = AppSetting.getGifAnimationHug();
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null) {
            if (!gifDrawable2.isRecycled()) {
                gifDrawable2.recycle();
            }
        }

        GifDrawable gifDrawable = null;

        try {
            GifDrawable hugDrawable = gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hug_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    // keep looping until the configured loop count is used up
                    if (AnimationCount == 0) {
                        hugDrawable.stop();
                        if (!hugDrawable.isRecycled()) {
                            hugDrawable.recycle();
                        }
                    } else {
                        AnimationCount--;
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Pronoun for format strings: 我 on the viewer's own profile, 她 for 女, and 他 for any other
     * gender, including an unknown one.
     */
    protected String getOwnerWord() {
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId.equals(userId)) {
            return "我";
        } else {
            if ("女".equals(userInfo.Gender)) {
                return "她";
            } else {
                return "他";
            }
        }
    }

    /**
     * Fetches public info for this user and refreshes the other-user fields of the locally stored
     * dialogue, so the chat list shows current data. Parsing and the database write run on a new
     * thread. A guest or an error changes nothing, and no view is touched.
     */
    public void requsetUserInfo() {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userIds", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                           } else {

                               final String s = jsonString;
                               new Thread(new Runnable() {

                                   @Override
                                   public void run() {
                                       if (TataApplication.getTicket() == null)
                                           return;
                                       ArrayList<BaseUser> mBaseUsers = BaseUser.parseJsonArray(s);
                                       if (mBaseUsers != null) {
                                           for (int i = 0; i < mBaseUsers.size(); i++) {
                                               // The reply may list several users; only the entry
                                               // matching userId is written, and then the loop
                                               // stops.
                                               if (mBaseUsers.get(i).UserId.equals(userId)) {
                                                   MessageDialogue mMessageDialogue = new MessageDialogue();
                                                   mMessageDialogue.OppositeBirthday = mBaseUsers.get(i).Birthday;
                                                   mMessageDialogue.OppositeCity = mBaseUsers.get(i).City;
                                                   mMessageDialogue.OppositeGender = mBaseUsers.get(i).Gender;
                                                   mMessageDialogue.OppositeIsVerify = mBaseUsers.get(i).IsVerify;
                                                   mMessageDialogue.OppositeLevel = mBaseUsers.get(i).Level;
                                                   mMessageDialogue.OppositeIcon = mBaseUsers.get(i).UserIcon;
                                                   mMessageDialogue.OppositeNick = mBaseUsers.get(i).UserNick;
                                                   mMessageDialogue.OppositeIsVip = mBaseUsers.get(i).IsVip;
                                                   mMessageDialogue.OppositeChongHao = mBaseUsers.get(i).CongHao;
                                                   mMessageDialogue.OppositeId = mBaseUsers.get(i).UserId;
                                                   mMessageDialogue.UserId = TataApplication.getTicket().UserId;
                                                   TataApplication.getDbSevice().UpdateMessageDialogueInfor(mMessageDialogue);
                                                   break;
                                               }
                                           }
                                       }
                                   }
                               }).start();
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {

                       }
                   }


                , "/api/user/get_userpublics", mApiParams);

    }

    /**
     * Header pager with one page per topicArray entry. A page shows its image with a spinner and
     * the topic title, and tapping the title opens the photo browser.
     */
    public class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View mView = getLayoutInflater().inflate(R.layout.adapter_show_user_head_pager_adapter, null, false);
            ImageView imgContent = ((ImageView) mView.findViewById(R.id.imgContent));
            View proWheel = mView.findViewById(R.id.proWheel);

            // The spinner is shown only for pages with an image url longer than 5 characters.
            if (topicArray.get(position).Url != null && topicArray.get(position).Url.length() > 5) {
                proWheel.setVisibility(View.VISIBLE);
            } else {
                proWheel.setVisibility(View.GONE);
            }

            // Keeps the views of the last photo page, so onPageScrolled can hide them while the
            // cover image is shown.
            if (userExtendInfo.Photo != null && position == userExtendInfo.Photo.size() - 1) {
                proWheelPostion = proWheel;
                imgPostion = imgContent;
            }

            // If the last photo page is rebuilt while the pager sits on the page after it, its
            // image and spinner start hidden, matching the cover shown there.
            if (userExtendInfo.Photo != null && vCurrentPostion - 1 == userExtendInfo.Photo.size() - 1 && vCurrentPostion - 1 == position) {
                proWheel.setVisibility(View.GONE);
                imgContent.setVisibility(View.GONE);
            }


            TextView txtTitle = ((TextView) mView.findViewById(R.id.txtTitle));
            txtTitle.setOnClickListener(this);
            // The page index in the tag tells onClick which photo to open.
            txtTitle.setTag(position);
            ImageLoader.getInstance().displayImage(topicArray.get(position).Url, imgContent, optionsUser);
            if (topicArray.get(position).Intro != null && topicArray.get(position).Intro.length() > 0) {
                txtTitle.setText(topicArray.get(position).Intro);
            } else {
                txtTitle.setText("");
            }

            container.addView(mView);
            return mView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged rebuilds all pages with
            // current data.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return topicArray.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtTitle) {
                int postion = ((Integer) v.getTag()).intValue();
                if (userExtendInfo.Photo == null || userExtendInfo.Photo.isEmpty())
                    return;

                Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                // Title-only pages past the photos open the browser at the last photo, so page 4
                // with 3 photos opens index 2.
                if (postion >= userExtendInfo.Photo.size()) {
                    postion = userExtendInfo.Photo.size() - 1;
                }
                intent.putExtra("postion", postion);
                intent.putExtra("arrary_photo", userExtendInfo.Photo);
                startActivity(intent);
            }
        }
    }

    // Binds the profile rows: header, impression, photo rows, topics, user info, hobbies, tags and browsers
    /**
     * Section list for the profile recycler. The TYPE_* values are the view types handed to
     * onCreateViewHolder.
     * This builds the album rows for the parallax list. Each row shows four photo tiles, with a
     * title on the first row and a load-more footer on the last.
	 * This adapter supplies one view holder type per profile section: counts, photos, topics, user
	 * info, hobbies, browsers, impressions, and an empty placeholder.
	 */
    class UserAdapter implements View.OnClickListener, ParallaxRecyclerAdapter.RecyclerAdapterMethods {

        /**
         * TYPE_BROWSER, TYPE_FOOTER and TYPE_EMPTY sit after the content sections, which run 0 to
         * 7.
         * Values 3 to 8 double as offsets in getItemViewType, so their order must match the order
         * of the rows that follow the photos.
         */
        public static final int TYPE_BROWSER = 8;
        /**
         * Footer row type; onBindViewHolder has no case for it, so the footer view is used as
         * inflated.
         */
        public static final int TYPE_FOOTER = 9;
        /**
         * Row used at position 1 when the impression row is hidden; getItemViewType returns the
         * literal 10 for it.
         */
        public static final int TYPE_EMPTY = 10;

        public static final int TYPE_IMPRESS = 1;
        public static final int TYPE_MY_PHOTO = 2;
        public static final int TYPE_VIP_PHOTO = 3;
        public static final int TYPE_TOPIC = 4;
        public static final int TYPE_USER_INFO = 5;
        public static final int TYPE_HOBBY = 6;
        public static final int TYPE_TAG = 7;
        public static final int TYPE_TOP = 0;

        protected class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * Set when the visitor request is sent, so this adapter sends it at most once.
         */
        boolean hasLoadBrowsers = false;
        /**
         * True while the visitor request is in flight; bindBrowserHolder shows the spinner during
         * that time.
         */
        boolean loadingBrowsers = false;

        public UserAdapter() {
        }

        /**
         * Creates the holder for each row type. Both photo types use the same layout, and
         * TYPE_EMPTY gets a bare LinearLayout with no content.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {

            RecyclerView.ViewHolder holder = null;
            View v = null;

            switch (viewType) {
                case TYPE_TOP: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_top, null);
                    holder = new TopHolder(v);
                }
                break;
                case TYPE_IMPRESS: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.adapter_my_info_impression, null);
                    holder = new ImpressionHolder(v);
                }
                break;
                case TYPE_MY_PHOTO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_show_my_photo, null);
                    holder = new PhotoMyHolder(v);

                }
                break;
                case TYPE_VIP_PHOTO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_show_my_photo, null);
                    holder = new PhotoVipHolder(v);
                }
                break;
                case TYPE_TOPIC: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_topic, null);
                    holder = new TopicHolder(v);
                }
                break;
                case TYPE_USER_INFO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_info, null);
                    holder = new UserInfoHolder(v);
                }
                break;
                case TYPE_HOBBY: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_hobby, null);
                    holder = new HobbyHolder(v);
                }
                break;
                case TYPE_TAG: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_tag, null);
                    holder = new TagHolder(v);
                }
                break;
                case TYPE_BROWSER: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_browser, null);
                    holder = new BrowserHolder(v);
                }
                break;
                case TYPE_FOOTER: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_footer, null);
                    holder = new FooterHolder(v);
                }
                break;
                case TYPE_EMPTY: {
                    LinearLayout mLinearLayout = new LinearLayout(UserShowActivity.this);
                    holder = new nilHolder(mLinearLayout);
                }
                break;

            }
            return holder;
        }

        /**
         * Dispatches on the type getItemViewType computes for the position; the footer and empty
         * rows fall through without binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_TOP:
                    bindTopHolder((TopHolder) viewHolder);
                    break;

                case TYPE_IMPRESS:
                    bindImpress((ImpressionHolder) viewHolder);
                    break;

                case TYPE_MY_PHOTO:
                    bindMyPhotoHolder((PhotoMyHolder) viewHolder,position);
                    break;
                case TYPE_VIP_PHOTO:
                    bindVipPhotoHolder((PhotoVipHolder) viewHolder, position);
                    break;

                case TYPE_TOPIC:
                    bindTopicHolder((TopicHolder) viewHolder);
                    break;

                case TYPE_USER_INFO:
                    bindUserInfoHolder((UserInfoHolder) viewHolder);
                    break;

                case TYPE_HOBBY:
                    bindHobbyHolder((HobbyHolder) viewHolder);
                    break;

                case TYPE_TAG:
                    bindTagHolder((TagHolder) viewHolder);
                    break;

                case TYPE_BROWSER:
                    bindBrowserHolder((BrowserHolder) viewHolder);
                    break;


                default:
                    break;
            }
        }

        /**
         * 获取照片总行数
         */
        public int getMyPhotoItemCount(){
            // Index of the last own-album row, at four photos per row: ceil(size / 4) - 1, and 0
            // for up to four entries. Sizes 5 and 8 give 1, and size 9 gives 2. The number of rows
            // shown is one more than this value.
            int count = 0;
            if (MyPhotoArray!=null && MyPhotoArray.size()>4) {
                count = MyPhotoArray.size();
                count = count / 4;
                count = MyPhotoArray.size() % 4 == 0 ? count - 1 : count;
            }
            return count;
        }


        /**
         * 获取照片总行数
         */
        public int getVipPhotoItemCount(){
            // Same row arithmetic for the VIP album.
            int count = 0;
            if (VipPhotoArray!=null && VipPhotoArray.size()>4) {
                count = VipPhotoArray.size();
                count = count / 4;
                count = VipPhotoArray.size() % 4 == 0 ? count - 1 : count;
            }
            return count;
        }

        /**
         * 获取照片数据索引
         */
        public int getMyPhotoItem(int postion){
            // Row index inside the own album. The arithmetic reduces to postion - 2, because
            // own-album rows start at adapter position 2.
            int photoRows = getMyPhotoItemCount();
            int start = 2;
            int curPostion = postion - start;
            int curPhotoIndex = (photoRows - (photoRows - curPostion));
            return curPhotoIndex;
        }

        /**
         * Row index inside the VIP album; it reduces to postion - 3 - the own album's last-row
         * index. With that index at 1, the VIP rows start at position 4, which maps to row 0.
         */
        public int getVipPhotoItem(int postion){
            int photoRows = getVipPhotoItemCount();
            int photoCount = getMyPhotoItemCount()+photoRows;
            int start = 3;
            int curPostion = postion - start;
            int curPhotoIndex = (photoRows - (photoCount -curPostion));
            return curPhotoIndex;
        }

        /**
         * Ten fixed positions plus the two last-row indexes. With indexes 1 (own) and 0 (VIP) the
         * layout is: 0 top, 1 impression, 2-3 own rows, 4 VIP row, 5 topics, 6 user info, 7 hobby,
         * 8 tags, 9 browser, 10 footer, which makes 11 positions.
         */
        @Override
        public int getItemCount() {
            if (MyPhotoArray!=null && VipPhotoArray!=null) {
                return 10+getMyPhotoItemCount()+getVipPhotoItemCount();
            }else if (MyPhotoArray!=null)
                return 10+getMyPhotoItemCount();
            else if (VipPhotoArray!=null)
                return 10+getVipPhotoItemCount();
            else
                return 10;
        }

        @Override
        public int getItemViewType(int position) {

            // Own-album rows occupy positions 2 through 2 + the own last-row index, both ends
            // included.
            if (position>=2 && getMyPhotoItemCount() - (position-2)>=0){
                return TYPE_MY_PHOTO;
            }else if (position>=getMyPhotoItemCount()+2 && getVipPhotoItemCount() - (position-getMyPhotoItemCount()-2)>=0){
                return TYPE_VIP_PHOTO;
            }else if (position == 0)
                return TYPE_TOP;
            else
            {
                if (position == 1){
                    // The impression row needs a queen profile and a loaded impress; otherwise
                    // position 1 is the empty row type 10.
                    if (userInfo.IsQueen==1 && impress!=null){
                        return TYPE_IMPRESS;
                    }else
                        return 10;
                }else{
                    // For the remaining rows, subtracting both last-row indexes maps them onto
                    // types 3 to 9 in list order.
                    return position - getMyPhotoItemCount()-getVipPhotoItemCount();

                }
            }
        }

        /**
         * Writes the follow and fan counts into the two button labels.
         */
        protected void bindTopHolder(TopHolder viewHolder) {
            Utility.println("bindTopHolder userInfo.Attention=" + userInfo.Attention);
            viewHolder.btnAttentions.setText("关注" + userInfo.Attention);
            viewHolder.btnFans.setText("粉丝" + userInfo.Fans);
        }

        /**
         * Shared listener for the locked profile fields and the empty-hobby label. A locked field
         * sends a guest to login and a signed-in viewer to a VIP dialog, while the empty-hobby
         * label only shows the request-update toast.
         */
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.labLove || view.getId() == R.id.labSex|| view.getId() == R.id.labHubby){
                if (!LoginHelper.isLogin()){
                    new LoginHelper(UserShowActivity.this).readyLogin();
                }else
                    Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.user_show_govip), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(UserShowActivity.this,VipActivity.class);
                            startActivity(intent);

                        }
                    });
            }else if (view.getId() == R.id.labHobbyEmpty){
                Utility.showToast(getApplicationContext(), UserShowActivity.this.getString(R.string.user_show_request_update,getOwnerWord()), Toast.LENGTH_SHORT);

            }
        }

        protected void bindTopicHolder(TopicHolder viewHolder) {
            // Topic rows are recreated on each bind, so the old ones are removed first.
            viewHolder.pnlTopicBody.removeAllViews();
            //设置数据
            if (topicList!=null && topicList.size()>0){
                viewHolder.labNoTopic.setVisibility(View.GONE);
                viewHolder.pnlTopicBody.setVisibility(View.VISIBLE);
                if (topicCount>topicList.size())
                    viewHolder.btnMore.setVisibility(View.VISIBLE);
                else
                    viewHolder.btnMore.setVisibility(View.GONE);
                viewHolder.labTitle.setText(getString(R.string.user_show_topic_title1,getOwnerWord(),topicCount));
                for (int i=0;i<topicList.size();i++){
                    Topic item = topicList.get(i);
                    LayoutInflater inflater = LayoutInflater.from(viewHolder.pnlTopic.getContext());
                    View frame = inflater.inflate(R.layout.lib_item_topic, null);

                    TextView labTitle = (TextView) frame.findViewById(R.id.labTitle);
                    TextView labDate = (TextView) frame.findViewById(R.id.labDate);
                    View pnlLine = frame.findViewById(R.id.pnlLine);
                    labTitle.setText(item.Title);
                    labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "yyyy-MM-dd HH:mm:ss"));
                    // The divider under the last topic is hidden only when no more topics exist;
                    // otherwise it separates the list from the more button.
                    if (i==topicList.size()-1 && topicCount<=topicList.size())
                        pnlLine.setVisibility(View.INVISIBLE);

                    // Each topic row reuses the btnMore id with the holder as listener, so tapping
                    // any topic opens the full topic list.
                    frame.setId(R.id.btnMore);
                    frame.setOnClickListener(viewHolder);

                    viewHolder.pnlTopicBody.addView(frame);

                }
            }else {
                viewHolder.labNoTopic.setVisibility(View.VISIBLE);
                viewHolder.pnlTopicBody.setVisibility(View.GONE);
                viewHolder.btnMore.setVisibility(View.GONE);
            }

        }

        /**
         * Fills the info row from userInfo and userExtendInfo. Holders are reused for other binds,
         * so every field sets both its shown and its hidden state.
         */
        protected void bindUserInfoHolder(UserInfoHolder viewHolder) {

            // IsVerify 1 shows the badge and, when a VCR url exists, its thumbnail, with the url
            // stored on the play button. Values of 0 or below and any other value show two
            // different not-verified texts.
            if(userInfo.IsVerify==1){
                viewHolder.imgVerify.setVisibility(View.VISIBLE);
                viewHolder.labNoVerify.setVisibility(View.GONE);
                //视频验证
                if (userExtendInfo.VCR!=null && userExtendInfo.VCR.length()>0){
                    viewHolder.pnlVCR.setVisibility(View.VISIBLE);
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(userExtendInfo.VCRThumb, viewHolder.imgVCR,
                            TataApplication.getAppSetting().userIconOptions,
                            TataApplication.getAppSetting().imageLoadingListener);
                    viewHolder.btnPlayVCR.setTag(userExtendInfo.VCR);
                }
                else
                    viewHolder.pnlVCR.setVisibility(View.GONE);
            }else {
                viewHolder.imgVerify.setVisibility(View.GONE);
                viewHolder.labNoVerify.setVisibility(View.VISIBLE);
                if(userInfo.IsVerify<=0)
                    viewHolder.labNoVerify.setText(R.string.user_show_verify_0);
                else
                    viewHolder.labNoVerify.setText(R.string.user_show_verify_2);

                viewHolder.pnlVCR.setVisibility(View.GONE);
            }

            if(userInfo.Birthday!=null){
                viewHolder.pnlAge.setVisibility(View.VISIBLE);
                // Tries yyyy-MM-dd first and yyyy-M-d when that parse returns null; a birthday
                // neither can parse hides the age.
                Date birdate= StringUtils.parseDate(userInfo.Birthday, new SimpleDateFormat("yyyy-MM-dd"));
                if (birdate==null)
                    birdate= StringUtils.parseDate(userInfo.Birthday, new SimpleDateFormat("yyyy-M-d"));
                if (birdate!=null)
                    viewHolder.labAge.setText(Utility.getAge(birdate)+"岁");
                else
                    viewHolder.pnlAge.setVisibility(View.GONE);
            }else
                viewHolder.pnlAge.setVisibility(View.GONE);

            if(userInfo.Hometown !=null && userInfo.Hometown.length()>0){
                viewHolder.pnlHometown.setVisibility(View.VISIBLE);
                viewHolder.labHometown.setText(userInfo.Hometown);
            }else
                viewHolder.pnlHometown.setVisibility(View.GONE);

            viewHolder.labId.setText(userInfo.CongHao.toString());

            if(userExtendInfo.Height !=null && userExtendInfo.Height.length()>0){
                viewHolder.pnlHeight.setVisibility(View.VISIBLE);
                viewHolder.labHeight.setText(userExtendInfo.Height);
            }else
                viewHolder.pnlHeight.setVisibility(View.GONE);

            if(userExtendInfo.Weight !=null && userExtendInfo.Weight.length()>0){
                viewHolder.pnlWeight.setVisibility(View.VISIBLE);
                viewHolder.labWeight.setText(userExtendInfo.Weight);
            }else
                viewHolder.pnlWeight.setVisibility(View.GONE);

            if(userExtendInfo.Job !=null && userExtendInfo.Job.length()>0){
                viewHolder.pnlJob.setVisibility(View.VISIBLE);
                viewHolder.labJob.setText(userExtendInfo.Job);
            }else
                viewHolder.pnlJob.setVisibility(View.GONE);

            if(userExtendInfo.LoveStatus !=null && userExtendInfo.LoveStatus.length()>0){
                viewHolder.pnlLoveStatus.setVisibility(View.VISIBLE);
                viewHolder.labLoveStatus.setText(userExtendInfo.LoveStatus);
            }else
                viewHolder.pnlLoveStatus.setVisibility(View.GONE);

            if(userExtendInfo.Love !=null && userExtendInfo.Love.length()>0){
                viewHolder.pnlLove.setVisibility(View.VISIBLE);
                // Love, Sex and Hubby are shown only to a signed-in VIP. Other viewers see a
                // yellow, underlined prompt wired to the adapter's onClick.
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labLove.setText(userExtendInfo.Love);
                    viewHolder.labLove.setOnClickListener(null);
                    viewHolder.labLove.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    // A reused holder may carry the locked style, so the listener, colour and
                    // paint flags are reset here.
                    viewHolder.labLove.getPaint().setFlags(0);
                }else {
                    viewHolder.labLove.setText(R.string.user_show_neenvip);
                    viewHolder.labLove.setOnClickListener(this);
                    viewHolder.labLove.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labLove.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlLove.setVisibility(View.GONE);

            if(userExtendInfo.Sex !=null && userExtendInfo.Sex.length()>0){
                viewHolder.pnlSex.setVisibility(View.VISIBLE);
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labSex.setText(userExtendInfo.Sex);
                    viewHolder.labSex.setOnClickListener(null);
                    viewHolder.labSex.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    viewHolder.labSex.getPaint().setFlags(0);
                }else {
                    viewHolder.labSex.setText(R.string.user_show_neenvip);
                    viewHolder.labSex.setOnClickListener(this);
                    viewHolder.labSex.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labSex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlSex.setVisibility(View.GONE);

            if(userExtendInfo.Hubby !=null && userExtendInfo.Hubby.length()>0){
                viewHolder.pnlHubby.setVisibility(View.VISIBLE);
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labHubby.setText(userExtendInfo.Hubby);
                    viewHolder.labHubby.setOnClickListener(null);
                    viewHolder.labHubby.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    viewHolder.labHubby.getPaint().setFlags(0);
                }else {
                    viewHolder.labHubby.setText(R.string.user_show_neenvip);
                    viewHolder.labHubby.setOnClickListener(this);
                    viewHolder.labHubby.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labHubby.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlHubby.setVisibility(View.GONE);

            if(userExtendInfo.Sign !=null && userExtendInfo.Sign.length()>0){
                viewHolder.pnlSign.setVisibility(View.VISIBLE);
                viewHolder.labSign.setText(userExtendInfo.Sign);
            }else
                viewHolder.pnlSign.setVisibility(View.GONE);

            // Show every separator, then hide the one of the last visible row
            for (int i=viewHolder.septallines.size()-1;i>=0;i--)
            { View item = viewHolder.septallines.get(i);
                // Separators hidden by an earlier bind of this reused holder are restored first.
                if (item.getVisibility()==View.GONE )
                    item.setVisibility(View.VISIBLE);
            }
            // Walks from the bottom and hides the separator of the last visible pane; each pane is
            // its separator's direct parent.
            for (int i=viewHolder.septallines.size()-1;i>=0;i--) {
                View item = viewHolder.septallines.get(i);
                View pane = (View)item.getParent();
                if (pane.getVisibility()==View.VISIBLE){
                    item.setVisibility(View.GONE);
                    break;
                }
            }


        }

        protected void bindHobbyHolder(HobbyHolder viewHolder) {

            boolean hasHobby = false;
            // Width left for tags beside the field titles: screen width minus both side paddings
            // and the title column, e.g. 1080 - 2 * 48 - 240 = 744 px.
            float allocWidth = getWindowManager().getDefaultDisplay().getWidth()
                    - getResources().getDimension(R.dimen.form_padding_left)*2
                    - getResources().getDimension(R.dimen.form_field_title_width);

            if(userExtendInfo.Sports !=null && userExtendInfo.Sports.length()>0){
                viewHolder.pnlSports.setVisibility(View.VISIBLE);
                // Each hobby is a comma-separated string, split into tags by the String overload
                // of bindTags.
                bindTags(viewHolder.labSports, allocWidth, userExtendInfo.Sports);
                hasHobby = true;
            }else
                viewHolder.pnlSports.setVisibility(View.GONE);

            if(userExtendInfo.Music !=null && userExtendInfo.Music.length()>0){
                viewHolder.pnlMisuc.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labMisuc, allocWidth, userExtendInfo.Music);
                hasHobby = true;
            }else
                viewHolder.pnlMisuc.setVisibility(View.GONE);

            if(userExtendInfo.Book !=null && userExtendInfo.Book.length()>0){
                viewHolder.pnlBook.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labBook, allocWidth, userExtendInfo.Book);
                hasHobby = true;
            }else
                viewHolder.pnlBook.setVisibility(View.GONE);

            if(userExtendInfo.Cartoon !=null && userExtendInfo.Cartoon.length()>0){
                viewHolder.pnlCartoon.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labCartoon, allocWidth, userExtendInfo.Cartoon);
                hasHobby = true;
            }else
                viewHolder.pnlCartoon.setVisibility(View.GONE);

            if(userExtendInfo.Movie !=null && userExtendInfo.Movie.length()>0){
                viewHolder.pnlMovie.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labMovie, allocWidth, userExtendInfo.Movie);
                hasHobby = true;
            }else
                viewHolder.pnlMovie.setVisibility(View.GONE);

            if(userExtendInfo.Food !=null && userExtendInfo.Food.length()>0){
                viewHolder.pnlFood.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labFood, allocWidth, userExtendInfo.Food);
                hasHobby = true;
            }else
                viewHolder.pnlFood.setVisibility(View.GONE);

            if(userExtendInfo.Travel !=null && userExtendInfo.Travel.length()>0){
                viewHolder.pnlTravel.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labTravel, allocWidth, userExtendInfo.Travel);
                hasHobby = true;
            }else
                viewHolder.pnlTravel.setVisibility(View.GONE);

            // hasHobby stays false only when all seven hobby fields are empty.
            if (!hasHobby){
                viewHolder.labHobbyEmpty.setVisibility(View.VISIBLE);
                // Another user's profile: offer to ask for an update
                if (TataApplication.getTicket() == null || !TataApplication.getTicket().UserId.equals(userId)){
                    viewHolder.labHobbyEmpty.setText(getString(R.string.user_show_hobby_empty, getOwnerWord()));
                    viewHolder.labHobbyEmpty.setOnClickListener(this);
                    viewHolder.labHobbyEmpty.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labHobbyEmpty.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.labHobbyEmpty.setVisibility(View.GONE);

            // Show every separator, then hide the one of the last visible row
            for (int i=viewHolder.septallines.size()-1;i>=0;i--)
            { View item = viewHolder.septallines.get(i);
                if (item.getVisibility()==View.GONE )
                    item.setVisibility(View.VISIBLE);
            }
            // Same separator reset as in the info row, so only the last visible hobby pane loses
            // its line.
            for (int i=viewHolder.septallines.size()-1;i>=0;i--) {
                View item = viewHolder.septallines.get(i);
                View pane = (View)item.getParent();
                if (pane.getVisibility()==View.VISIBLE){
                    item.setVisibility(View.GONE);
                    break;
                }
            }
        }

        //标签
        protected class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout pnlTags, pnlTagsBody;
            public TextView labTagTitle;

            public TagHolder(View itemView) {
                super(itemView);
                pnlTags=(LinearLayout)itemView.findViewById(R.id.pnlTags);
                pnlTagsBody=(LinearLayout)itemView.findViewById(R.id.pnlTagsBody);
                labTagTitle=(TextView)itemView.findViewById(R.id.labTagTitle);
            }

            @Override
            public void onClick(View v) {
            }
        }
        //标签
        protected void bindTagHolder(TagHolder viewHolder){
            // The title names the owner through getOwnerWord.
            viewHolder.labTagTitle.setText(getString(R.string.user_show_tag_title, getOwnerWord()));
            // The tag panel spans the screen width minus both paddings, with no title column.
            // Without tags, a fixed text is laid out as the single tag instead.
            if (userExtendInfo.Tag!=null&&userExtendInfo.Tag.size() > 0) {
                bindTags(viewHolder.pnlTagsBody, (getWindowManager().getDefaultDisplay().getWidth()-  getResources().getDimension(R.dimen.form_padding_left)*2), userExtendInfo.Tag);
            } else {
                bindTags(viewHolder.pnlTagsBody, (getWindowManager().getDefaultDisplay().getWidth()- getResources().getDimension(R.dimen.form_padding_left)*2), "懒虫一个");
            }
        }
        /**
         * Lays out tags as wrapped rows of TextViews. A tag's width is its text width plus the
         * margin and both paddings. It joins the current line while the running sum fits
         * allocWidth or the line is empty; otherwise a new line starts. With 744 px and widths
         * 300, 300 and 200, the first two share a line and the third starts a second one.
         */
        private void bindTags(final ViewGroup tagPanel, final float allocWidth, List<Tag> Tagss) {
            tagPanel.removeAllViews();
            LinearLayout tagTr = createNewLine(tagPanel);
            float lineSumWidth = 0;
            int margin = Utility.dip2px(UserShowActivity.this, 8);
            int paddingLR = Utility.dip2px(UserShowActivity.this, 12);
            int paddingTB = Utility.dip2px(UserShowActivity.this, 5);
            for (Tag tag : Tagss) {
                TextView txt = new TextView(UserShowActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = margin;
                txt.setLayoutParams(params);
                txt.setTextSize(16);

                // Style is clamped into 0 to 5 and written back to the Tag: -1 becomes 4, and 9
                // becomes 5.
                if (tag.Style < 0) {
                    tag.Style = 4;
                }
                if ( tag.Style > 5) {
                    tag.Style = 5;
                }
                // Style 0 in the tag panel becomes a random value from 1 to 4. Since it is written
                // back to the Tag, a tag from userExtendInfo keeps its colour on later binds,
                // while hobby tags are rebuilt with style 0 and keep that.
                if (tag.Style == 0&&tagPanel.getId() == R.id.pnlTagsBody) {
                    tag.Style = new Random().nextInt(4)+1;
                }
                // 颜色和背景资源按样式序号连续排列
                txt.setTextColor(getResources().getColor(2131427427+ tag.Style));
                txt.setBackgroundResource(2130837951+tag.Style);

                txt.setText(tag.Name);
                txt.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
                //獲取大小
                float txtWidth = txt.getPaint().measureText(tag.Name) + margin + paddingLR*2;

                //可以放下
                if ((lineSumWidth + txtWidth) <= allocWidth || tagTr.getChildCount() <= 0) {
                    // An empty line always takes the tag, so a tag wider than allocWidth still
                    // gets a line of its own.
                    tagTr.addView(txt);
                }

                //放不下
                else {
                    tagTr = createNewLine(tagPanel);
                    lineSumWidth = 0;
                    tagTr.addView(txt);
                }

                // The width counts toward the line the tag was added to, including a line just
                // started.
                lineSumWidth += txtWidth;
            }
        }

        /**
         * Splits a comma-separated string into tags. A null or blank string returns without
         * touching the panel.
         */
        private void bindTags(ViewGroup tagPanel, float allocWidth, String tagsStr) {
            if(tagsStr==null||tagsStr.trim().length() <= 0){
                return;
            }
            List<Tag> Tagss=new ArrayList<>();
            for(String tagStr:tagsStr.split(",")){
                Tagss.add(new Tag(0,tagStr,0));
            }
            bindTags(tagPanel,allocWidth,Tagss);

        }



        //创建新行
        private LinearLayout createNewLine(ViewGroup parent) {
            // Appends a horizontal line to the panel; every line after the first gets 10dp of top
            // padding.
            LinearLayout tagLine = new LinearLayout(UserShowActivity.this);
            tagLine.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLine.setLayoutParams(params);
            if (parent.getChildCount() > 0) {
                tagLine.setPadding(0, Utility.dip2px(UserShowActivity.this, 10), 0, 0);
            }
            parent.addView(tagLine);
            return tagLine;
        }
        /**
         * Binds the visitor row. With a signed-in viewer, the first bind sends the request and
         * shows the spinner; later binds show the spinner while it loads and otherwise a new
         * BrowserAdapter over browsers. A guest never sends the request and sees the list view
         * with the initial empty list.
         */
        protected void bindBrowserHolder(BrowserHolder viewHolder){
            viewHolder.labBrowserTitle.setText(getString(R.string.user_show_browser_title, getOwnerWord()));
            // 未加载过 (a guest has no visitor list to ask for)
            if(!hasLoadBrowsers && TataApplication.getTicket() != null) {
                viewHolder.progWaiting.setVisibility(View.VISIBLE);
                viewHolder.browserListView.setVisibility(View.GONE);
                requestBrowserList();
            }
            // 已加载过
            else{
                // 加载中
                if(loadingBrowsers){
                    viewHolder.progWaiting.setVisibility(View.VISIBLE);
                    viewHolder.browserListView.setVisibility(View.GONE);
                }
                // 加载完毕
                else{
                    viewHolder.progWaiting.setVisibility(View.GONE);
                    viewHolder.browserListView.setVisibility(View.VISIBLE);
                    if(browsers!=null) {
                        BrowserAdapter browserAdapter = new BrowserAdapter(browsers);
                        viewHolder.browserListView.setAdapter(browserAdapter);
                    }
                }
            }

        }
        private void requestBrowserList(){
            // Both flags are set before sending, so rebinds during the request show the spinner
            // without sending it again.
            loadingBrowsers=true;
            hasLoadBrowsers=true;
            ApiParams params = new ApiParams();
            params.with("userId", TataApplication.getTicket().UserId.toString());
            params.with("targetId", String.valueOf(userId));
            // Asks for twenty visitors, with startId Integer.MAX_VALUE.
            params.with("pageSize","20");
            params.with("startId",String.valueOf(Integer.MAX_VALUE));
            addRequest(new Response.Listener<String>() {
                           @Override
                           public void onResponse(String response) {
                               loadingBrowsers = false;
                               // 发生错误
                               ResponseError error = ResponseError.parseJson(response);
                               if (error != null) {
                                   Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                               }
                               // 其它
                               else if (!response.trim().startsWith("{")) {
                                   Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                               }
                               // 成功
                               else{
                                   // 拍友已浏览
                                   Fans.Fanss Msg = Fans.parseJsonArrary(response);
                                   if (Msg != null && Msg.result != null) {
                                       // A reply without a result keeps the previous list.
                                       browsers = Msg.result;
                                   }
                               }
                               // every outcome rebinds the row, so the spinner stops
                               recyclerView.getAdapter().notifyDataSetChanged();
                           }

                           @Override
                           public void onLoadingTotal(final int total, final int current) {
                           }

                           @Override
                           public void onError(final String error) {
                               // The error path clears the flag, shows a toast and refreshes the
                               // adapter so the row stops waiting.
                               loadingBrowsers = false;
                               Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
                               recyclerView.getAdapter().notifyDataSetChanged();
                           }
                       }
                    , "/api/user/get_visitors", params);
        }

        /**
         * Binds one row of four own-album tiles. item is the row index, and the tiles use list
         * indexes item * 4 through item * 4 + 3; an index past the end leaves its tile invisible
         * and untagged. The last row also carries the load-more footer.
         */
        protected void bindMyPhotoHolder(PhotoMyHolder viewHolder,final int postion){
            //**********图片刷新
            viewHolder.reLayout01.getLayoutParams().height=Height4_4;
            // Tile heights are set on every bind from the width-based value computed in onCreate.
            viewHolder.reLayout02.getLayoutParams().height=Height4_4;
            viewHolder.reLayout03.getLayoutParams().height=Height4_4;
            viewHolder.reLayout04.getLayoutParams().height=Height4_4;
            int item = getMyPhotoItem(postion);
            Photo mPhoto1=null;
            Photo mPhoto2=null;
            Photo mPhoto3=null;
            Photo mPhoto4=null;
            int itemPosition01=0;
            int itemPosition02=0;
            int itemPosition03=0;
            int itemPosition04=0;

            // Overlays are reset for the reused holder; only the marker tile turns its overlay
            // back on.
            viewHolder.layVip01.setVisibility(View.GONE);
            viewHolder.layVip02.setVisibility(View.GONE);
            viewHolder.layVip03.setVisibility(View.GONE);
            viewHolder.layVip04.setVisibility(View.GONE);
            // Only the last row carries the footer, and its text follows MyPhotoStatus.
            if (item==getMyPhotoItemCount()) {
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                if (MyPhotoStatus == PHOTO_ERROR) {
                    viewHolder.txtMore.setText("加载错误");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (MyPhotoStatus == PHOTO_LODING) {
                    viewHolder.txtMore.setText("正在加载中");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (MyPhotoStatus == PHOTO_FINSH) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("加载更多");
                } else if (MyPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("没有更多了");
                }
                // The footer text shows only from 20 entries, that is at least 19 real photos plus
                // the marker, so a short album shows no load-more text.
                if (MyPhotoArray.size()<20){
                    viewHolder.txtMore.setVisibility(View.GONE);
                } else {
                    viewHolder.txtMore.setVisibility(View.VISIBLE);
                }
            }
            else{
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }



            int size=MyPhotoArray.size();
            viewHolder.txtTitle.setVisibility(View.GONE);
            // Row 0 carries the album title with the real count size() - 1, worded for the
            // viewer's own album or by the owner's gender.
            if (item == 0) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                if (TataApplication.getTicket() != null && userId == TataApplication.getTicket().UserId.intValue()) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_photo_title),MyPhotoArray.size() - 1));

                } else if(userInfo != null&&userInfo.Gender.equals("男")){
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_he_photo_title),MyPhotoArray.size() - 1));
                }
                else if(userInfo != null&&userInfo.Gender.equals("女")){
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_she_photo_title),MyPhotoArray.size() - 1));
                }else{
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_photo_title),MyPhotoArray.size() - 1));
                }
            }
            // Example for row 1 of a 6-entry list: indexes 4 and 5 fill tiles 1 and 2, and tiles 3
            // and 4 stay invisible.
            if(size>item*4) {
                itemPosition01 = item*4;
                mPhoto1 = MyPhotoArray.get(itemPosition01);
            }
            if(size>item*4+1){
                itemPosition02 = item*4+1;
                mPhoto2=MyPhotoArray.get(itemPosition02);
            }

            if(size>item*4+2) {
                itemPosition03 = item*4+2;
                mPhoto3=MyPhotoArray.get(itemPosition03);
            }

            if(size>item*4+3){
                itemPosition04 = item*4+3;
                mPhoto4=MyPhotoArray.get(itemPosition04);
            }
            if(mPhoto1!=null) {
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                // The tags carry list indexes, so PhotoMyHolder.onClick can find the photo.
                viewHolder.layVip01.setTag(itemPosition01);
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);

                    // The marker tile gets the yellow invite overlay; real photos have no overlay
                    // in the own album.
                    if (mPhoto1.TypePhoto == 1) {
                        viewHolder.txtInvite01.setVisibility(View.VISIBLE);
                        viewHolder.layVip01.setVisibility(View.VISIBLE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite01.setVisibility(View.GONE);
                    viewHolder.layVip01.setVisibility(View.GONE);
                }

            }
            else{
                viewHolder.btnPhoto01.setTag(null);
                viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);

            }
            if(mPhoto2!=null) {
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setTag(itemPosition02);
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
                    if (mPhoto2.TypePhoto == 1) {
                        viewHolder.txtInvite02.setVisibility(View.VISIBLE);
                        viewHolder.layVip02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite02.setVisibility(View.GONE);
                    viewHolder.layVip02.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto02.setTag(null);
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);

            }
            if(mPhoto3!=null) {
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setTag(itemPosition03);
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
                    if (mPhoto3.TypePhoto == 1) {
                        viewHolder.txtInvite03.setVisibility(View.VISIBLE);
                        viewHolder.layVip03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite03.setVisibility(View.GONE);
                    viewHolder.layVip03.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);

            }
            if(mPhoto4!=null) {
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setTag(itemPosition04);
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
                    if (mPhoto4.TypePhoto == 1) {
                    viewHolder.txtInvite04.setVisibility(View.VISIBLE);
                        viewHolder.layVip04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                        viewHolder.txtInvite04.setVisibility(View.GONE);
                    viewHolder.layVip04.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);

            }
        }

        /**
         * VIP相册Holder
         */
        protected class PhotoVipHolder extends PhotoMyHolder {


            public PhotoVipHolder(View itemView) {
                super(itemView);

            }

            /**
             * Same footer and tile handling as PhotoMyHolder, but on VipPhotoArray and with
             * category 3 for update requests. A viewer without VIP who does not own the profile
             * gets a VIP dialog instead of the browser.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.layMore) {
                    if (VipPhotoStatus == PHOTO_FINSH || VipPhotoStatus == PHOTO_ERROR) {
                        VipPhotoStatus = PHOTO_LODING;
                        if (VipPhotoArray.size() > 1) {
                            // The next page starts after the last real photo, which sits just
                            // before the marker at size() - 2.
                            postVipPhoto(3, VipPhotoArray.get(VipPhotoArray.size() - 2).PhotoId, 20);
                        } else {
                            postVipPhoto(3, 0, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                        Photo mPhoto = VipPhotoArray.get(tag);

                        if (mPhoto.TypePhoto == 1) {
                            postPhotoRequsetUpdate(3);
                        } else {
                            if (TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                                Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.txt_dialog_photo_vip_hide), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                                        startActivity(intent);
                                    }
                                });


                            } else {
                                Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                                intent.putExtra("postion", tag);
                                intent.putExtra("arrary_photo", VipPhotoArray);
                                startActivity(intent);
                            }
                        }

                    }

                } else if (v.getId() == R.id.layVip01 || v.getId() == R.id.layVip02 || v.getId() == R.id.layVip03 || v.getId() == R.id.layVip04) {
                    int tag = (Integer) v.getTag();
                    Photo mPhoto = VipPhotoArray.get(tag);
                    if (mPhoto.TypePhoto == 1) {
                        postPhotoRequsetUpdate(3);
                    } else {
                        if (TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                            Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.txt_dialog_photo_vip_hide), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                            intent.putExtra("postion", tag);
                            intent.putExtra("arrary_photo", VipPhotoArray);
                            startActivity(intent);

                        }

                    }
                }
            }

            /**
             * Returning false leaves long presses unconsumed.
             */
            @Override
            public boolean onLongClick(View v) {

                return false;
            }

        }

        /**
         * 绑定VIP的相册
         * @param viewHolder
         * @param position
         */
        protected void bindVipPhotoHolder(PhotoVipHolder viewHolder, int position) {
            viewHolder.reLayout01.getLayoutParams().height = Height4_4;
            viewHolder.reLayout02.getLayoutParams().height = Height4_4;
            viewHolder.reLayout03.getLayoutParams().height = Height4_4;
            viewHolder.reLayout04.getLayoutParams().height = Height4_4;

            // Row index within the VIP album, derived from the adapter position.
            int item = getVipPhotoItem(position);
            int itemPosition01 = 0;
            int itemPosition02 = 0;
            int itemPosition03 = 0;
            int itemPosition04 = 0;
            int size = VipPhotoArray.size();
            Photo mPhoto01 = null;
            Photo mPhoto02 = null;
            Photo mPhoto03 = null;
            Photo mPhoto04 = null;

            // && binds tighter than ||, so the test reads: a guest, or a viewer without VIP
            // looking at someone else's profile. Those viewers see an overlay on every tile; VIP
            // viewers and the owner see none except on the marker.
            if (TataApplication.getTicket() == null || TataApplication.getTicket().IsVip <= 0 && !TataApplication.getTicket().UserId.equals(userId)) {
                viewHolder.layVip01.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layVip01.setVisibility(View.GONE);
                viewHolder.layVip02.setVisibility(View.GONE);
                viewHolder.layVip03.setVisibility(View.GONE);
                viewHolder.layVip04.setVisibility(View.GONE);
            }

            // The last VIP row carries the footer, with its text from VipPhotoStatus and visible
            // from 20 entries, as in the own album.
            if (item == getVipPhotoItemCount()) {
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                if (VipPhotoStatus == PHOTO_ERROR) {
                    //异常错误
                    viewHolder.txtMore.setText("加载错误");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (VipPhotoStatus == PHOTO_LODING) {
                    //正在加载中
                    viewHolder.txtMore.setText("正在加载中");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (VipPhotoStatus == PHOTO_FINSH) {
                    //加载完成
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("加载更多");
                } else if (VipPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("没有更多了");
                }

                //没有更多了
                if (VipPhotoArray.size() < 20) {
                    viewHolder.txtMore.setVisibility(View.GONE);
                } else {
                    viewHolder.txtMore.setVisibility(View.VISIBLE);
                }


            } else {
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }
            viewHolder.txtTitle.setVisibility(View.GONE);
            if (item == 0) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                if (TataApplication.getTicket() != null && userId == TataApplication.getTicket().UserId) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else if (userInfo != null && userInfo.Gender.equals("男")) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_he_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else if (userInfo != null && userInfo.Gender.equals("女")) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_she_vip_photo_title), (VipPhotoArray.size() - 1)));
                } else {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_vip_photo_title), (VipPhotoArray.size() - 1)));
                }
            }

            if (size > item * 4) {
                mPhoto01 = VipPhotoArray.get(item * 4);
                itemPosition01 = item * 4;
            }

            if (size > item * 4 + 1) {
                mPhoto02 = VipPhotoArray.get(item * 4 + 1);
                itemPosition02 = item * 4 + 1;
            }

            if (size > item * 4 + 2) {
                mPhoto03 = VipPhotoArray.get(item * 4 + 2);
                itemPosition03 = item * 4 + 2;
            }
            if (size > item * 4 + 3) {
                mPhoto04 = VipPhotoArray.get(item * 4 + 3);
                itemPosition04 = item * 4 + 3;
            }
            //铺第一张图
            if (mPhoto01 != null) {
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                viewHolder.layVip01.setTag(itemPosition01);
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto01.Thumb, viewHolder.btnPhoto01, optionsPhoto);
                // The marker gets the invite overlay. A real photo gets the red VIP style, which
                // is visible only when the test above turned the overlay on.
                if (mPhoto01.TypePhoto == 1) {
                    viewHolder.layVip01.setVisibility(View.VISIBLE);
                    viewHolder.txtInvite01.setVisibility(View.VISIBLE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite01.setVisibility(View.GONE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto01.setTag(null);
                viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);
                // An empty tile loses its overlay too, so no lock is drawn over a blank slot.
                viewHolder.layVip01.setVisibility(View.GONE);
            }

            if (mPhoto02 != null) {
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setTag(itemPosition02);
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto02.Thumb, viewHolder.btnPhoto02, optionsPhoto);
                if (mPhoto02.TypePhoto == 1) {
                    viewHolder.txtInvite02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite02.setVisibility(View.GONE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto02.setTag(null);
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);
                viewHolder.layVip02.setVisibility(View.GONE);
            }

            if (mPhoto03 != null) {
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setTag(itemPosition03);
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto03.Thumb, viewHolder.btnPhoto03, optionsPhoto);
                if (mPhoto03.TypePhoto == 1) {
                    viewHolder.txtInvite03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite03.setVisibility(View.GONE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.layVip03.setVisibility(View.GONE);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);
            }

            if (mPhoto04 != null) {
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setTag(itemPosition04);
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto04.Thumb, viewHolder.btnPhoto04, optionsPhoto);
                if (mPhoto04.TypePhoto == 1) {
                    viewHolder.txtInvite04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_uploder_invite);
                } else {
                    viewHolder.txtInvite04.setVisibility(View.GONE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_trans_circular_red);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_vip_photo);
                }
            } else {
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.layVip04.setVisibility(View.GONE);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);
            }


        }

        /**
         * 我的相册Holder
         *
         */
        protected class PhotoMyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            /**
             * Each of the four tiles has an image, a clickable overlay, an overlay icon, a sized
             * container and an invite label, numbered 01 to 04.
             */
            public ImageView btnPhoto01;
            public ImageView btnPhoto02;
            public ImageView btnPhoto03;
            public ImageView btnPhoto04;
            public LinearLayout layVip01;
            public LinearLayout layVip02;
            public LinearLayout layVip03;
            public LinearLayout layVip04;
            public ImageView    imgVipIcon01;
            public ImageView    imgVipIcon02;
            public ImageView    imgVipIcon03;
            public ImageView    imgVipIcon04;
            public RelativeLayout reLayout01;
            public RelativeLayout reLayout02;
            public RelativeLayout reLayout03;
            public RelativeLayout reLayout04;
            public TextView txtInvite01;
            public TextView txtInvite02;
            public TextView txtInvite03;
            public TextView txtInvite04;
            public TextView               txtMore;
            public MaterialProgressWheel proWheel;
            public TextView               txtTitle;
            public View                   viewLine;
            public View viewBottom;
            public LinearLayout           layMore;

            /**
             * Uses this holder as the click listener for the tiles, the overlays and the footer,
             * and as the long-click listener for the tiles.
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

                layVip01 = (LinearLayout) view.findViewById(R.id.layVip01);
                layVip01.setOnClickListener(this);

                layVip02 = (LinearLayout) view.findViewById(R.id.layVip02);
                layVip02.setOnClickListener(this);

                layVip03 = (LinearLayout) view.findViewById(R.id.layVip03);
                layVip03.setOnClickListener(this);

                layVip04 = (LinearLayout) view.findViewById(R.id.layVip04);
                layVip04.setOnClickListener(this);
                imgVipIcon01 = (ImageView) view.findViewById(R.id.imgVipIcon01);
                imgVipIcon02 = (ImageView) view.findViewById(R.id.imgVipIcon02);
                imgVipIcon03 = (ImageView) view.findViewById(R.id.imgVipIcon03);
                imgVipIcon04 = (ImageView) view.findViewById(R.id.imgVipIcon04);
                reLayout01 = (RelativeLayout) view.findViewById(R.id.reLayout01);
                reLayout02 = (RelativeLayout) view.findViewById(R.id.reLayout02);
                reLayout03 = (RelativeLayout) view.findViewById(R.id.reLayout03);
                reLayout04 = (RelativeLayout) view.findViewById(R.id.reLayout04);

                txtInvite01 = (TextView) view.findViewById(R.id.txtInvite01);
                txtInvite02 = (TextView) view.findViewById(R.id.txtInvite02);
                txtInvite03 = (TextView) view.findViewById(R.id.txtInvite03);
                txtInvite04 = (TextView) view.findViewById(R.id.txtInvite04);

                txtMore = (TextView) view.findViewById(R.id.txtMore);
                proWheel = (MaterialProgressWheel) view.findViewById(R.id.proWheel);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewLine = view.findViewById(R.id.viewLine);
                viewBottom = view.findViewById(R.id.viewBottom);
                layMore = (LinearLayout) view.findViewById(R.id.layMore);
                layMore.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.layMore) {
                    // Only FINSH or ERROR allow another page. Switching to loading at once makes
                    // further taps do nothing until the reply arrives.
                    if (MyPhotoStatus == PHOTO_FINSH || MyPhotoStatus == PHOTO_ERROR) {
                        MyPhotoStatus = PHOTO_LODING;
                        // With real photos present, the next 20 start after the last real photo's
                        // PhotoId at size() - 2. With only the marker left, the first-page request
                        // of 19 from 0 is repeated.
                        if (MyPhotoArray.size() > 1) {
                            postMyPhoto(2, MyPhotoArray.get(MyPhotoArray.size() - 2).PhotoId, 20);
                        } else {
                            postMyPhoto(2, 0, 19);
                        }
                    }

                } else if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                        Photo mPhoto = MyPhotoArray.get(tag);

                        // The marker asks the owner for an update of category 2. A real photo
                        // opens the browser over the whole list, marker included, at the tapped
                        // index.
                        if (mPhoto.TypePhoto == 1) {
                            postPhotoRequsetUpdate(2);
                        } else {
                            Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                            intent.putExtra("postion", tag);
                            intent.putExtra("arrary_photo", MyPhotoArray);
                            startActivity(intent);
                        }

                    }

                } else if (v.getId() == R.id.layVip01 || v.getId() == R.id.layVip02 || v.getId() == R.id.layVip03 || v.getId() == R.id.layVip04) {
                    // Overlays carry the same index tags as their tiles; in the own album only the
                    // marker's overlay is visible.
                    int tag = (Integer) v.getTag();
                    Photo mPhoto = MyPhotoArray.get(tag);

                    if (mPhoto.TypePhoto == 1) {
                        postPhotoRequsetUpdate(2);
                    } else {
                        Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                        intent.putExtra("postion", tag);
                        intent.putExtra("arrary_photo", MyPhotoArray);
                        startActivity(intent);
                    }
                }
            }

            /**
             * Reads the index of a tagged tile but acts on nothing, and returns false so the press
             * is not consumed.
             */
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.btnPhoto01 || v.getId() == R.id.btnPhoto02 || v.getId() == R.id.btnPhoto03 || v.getId() == R.id.btnPhoto04) {
                    if (v.getTag() != null) {
                        int tag = (Integer) v.getTag();
                    }
                }
                return false;
            }
        }

		protected class TopHolder extends RecyclerView.ViewHolder implements OnClickListener{

			public Button btnAttentions;
			public Button btnFans;
			
			public TopHolder(View itemView) {
				super(itemView);
				btnAttentions = (Button)itemView.findViewById(R.id.btnAttentions);
				btnAttentions.setOnClickListener(this);
				btnFans = (Button)itemView.findViewById(R.id.btnFans);
				btnFans.setOnClickListener(this);

			}

			/**
			 * Opens the follow or fan list of the shown user, passing its id and gender.
			 * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of that
			 * screen in the task.
			 */
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btnAttentions){
					Intent intent = new Intent(getApplicationContext(),AttentionListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", userId);
					intent.putExtra("Gender", userInfo.Gender);
					startActivity(intent);
				}else if(v.getId() == R.id.btnFans){
					Intent intent = new Intent(getApplicationContext(),FansListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", userId);
					intent.putExtra("Gender", userInfo.Gender);
					startActivity(intent);
				}
			}

		}
		
		protected class PhotoHolder extends RecyclerView.ViewHolder {

			public PhotoHolder(View itemView) {
				super(itemView);
			}

		}
		
		protected class TopicHolder extends RecyclerView.ViewHolder implements OnClickListener{
			private LinearLayout pnlTopic;
			private LinearLayout pnlTopicBody;
			
			public View btnMore;
			public View labNoTopic;

			public TextView labTitle;
			
			public TopicHolder(View itemView) {
				super(itemView);
				labTitle = (TextView) itemView.findViewById(R.id.labTitle);
				labNoTopic = itemView.findViewById(R.id.labNoTopic);
				btnMore = itemView.findViewById(R.id.btnMore);
				btnMore.setOnClickListener(this);
				
				pnlTopic = (LinearLayout) itemView.findViewById(R.id.pnlTopic);
				pnlTopicBody = (LinearLayout) itemView.findViewById(R.id.pnlTopicBody);
			}

			@Override
			public void onClick(View v) {
				// The more button and every topic row built in bindTopicHolder carry the btnMore
				// id, so either opens the user's topic list.
				if(v.getId() == R.id.btnMore){
					Intent intent = new Intent(getApplicationContext(),UserTopicListActivity.class);
					intent.putExtra("UserId", userId);
					startActivity(intent);
				}
				
			}

		}
		
		protected class UserInfoHolder extends RecyclerView.ViewHolder implements OnClickListener
		{
			private View pnlSign;
			private TextView labSign;

			private View pnlHubby;
			private TextView labHubby;

			private View pnlSex;
			private TextView labSex;

			private View pnlLove;
			private TextView labLove;

			private View pnlLoveStatus;
			private TextView labLoveStatus;

			private View pnlJob;
			private TextView labJob;

			private View pnlWeight;
			private TextView labWeight;

			private View pnlHeight;
			private TextView labHeight;

			private View pnlHometown;
			private TextView labHometown;

			private TextView labId;

			private View pnlAge;
			private TextView labAge;

			/**
			 * Separators in this order: age, hometown, height, weight, job, love status, love,
			 * sex, hubby and sign. Each is found by the tag septalline inside its pane, and the id
			 * field has none.
			 */
			private List<View> septallines;
			
			private ImageView btnPlayVCR;
			private ImageView imgVCR;
			private View  pnlVCR;

			private View imgVerify;
			private TextView labNoVerify;

			public UserInfoHolder(View itemView) {
				super(itemView);
				septallines = new ArrayList<View>();
				
				labNoVerify = (TextView) itemView.findViewById(R.id.labNoVerify);
				imgVerify = itemView.findViewById(R.id.imgVerify);

				
				pnlVCR = itemView.findViewById(R.id.pnlVCR);
				imgVCR = (ImageView) itemView.findViewById(R.id.imgVCR);
				btnPlayVCR = (ImageView) itemView.findViewById(R.id.btnPlayVCR);
				btnPlayVCR.setOnClickListener(this);

				
				pnlAge = itemView.findViewById(R.id.pnlAge);
				labAge = (TextView) itemView.findViewById(R.id.labAge);
				septallines.add(pnlAge.findViewWithTag("septalline"));

				labHometown = (TextView) itemView.findViewById(R.id.labHometown);
				pnlHometown = itemView.findViewById(R.id.pnlHometown);
				septallines.add(pnlHometown.findViewWithTag("septalline"));

				labId = (TextView) itemView.findViewById(R.id.labId);

				pnlHeight = itemView.findViewById(R.id.pnlHeight);
				labHeight = (TextView) itemView.findViewById(R.id.labHeight);
				septallines.add(pnlHeight.findViewWithTag("septalline"));

				labWeight = (TextView) itemView.findViewById(R.id.labWeight);
				pnlWeight = itemView.findViewById(R.id.pnlWeight);
				septallines.add(pnlWeight.findViewWithTag("septalline"));

				labJob = (TextView) itemView.findViewById(R.id.labJob);
				pnlJob = itemView.findViewById(R.id.pnlJob);
				septallines.add(pnlJob.findViewWithTag("septalline"));

				labLoveStatus = (TextView) itemView.findViewById(R.id.labLoveStatus);
				pnlLoveStatus = itemView.findViewById(R.id.pnlLoveStatus);
				septallines.add(pnlLoveStatus.findViewWithTag("septalline"));

				pnlLove = itemView.findViewById(R.id.pnlLove);
				labLove = (TextView) itemView.findViewById(R.id.labLove);
				septallines.add(pnlLove.findViewWithTag("septalline"));

				pnlSex = itemView.findViewById(R.id.pnlSex);
				labSex = (TextView) itemView.findViewById(R.id.labSex);
				septallines.add(pnlSex.findViewWithTag("septalline"));

				pnlHubby = itemView.findViewById(R.id.pnlHubby);
				labHubby = (TextView) itemView.findViewById(R.id.labHubby);
				septallines.add(pnlHubby.findViewWithTag("septalline"));

				pnlSign = itemView.findViewById(R.id.pnlSign);
				labSign = (TextView) itemView.findViewById(R.id.labSign);
				septallines.add(pnlSign.findViewWithTag("septalline"));

			}
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btnPlayVCR){
					// The video plays for a VIP viewer or the owner; a guest or a viewer without
					// VIP gets a VIP dialog instead.
					if(TataApplication.getTicket() != null && (TataApplication.getTicket().IsVip > 0 || TataApplication.getTicket().UserId.equals(userId))) {
						playVCR(v.getTag().toString());
					}else {
						Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.user_show_video_govip), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel),  new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), VipActivity.class);
								startActivity(intent);
							}
						});
					}
				}
			}
			
			
			/**
			 * Shows the video url taken from the button's tag in a dialog 40dp narrower than the
			 * screen.
			 */
			private void playVCR(String tag) {
				VideoDialog mVideoDialog = new VideoDialog(UserShowActivity.this,tag);
				mVideoDialog.show();
				mVideoDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(UserShowActivity.this,40), ViewGroup.LayoutParams.WRAP_CONTENT);
			}

		}

		protected class HobbyHolder extends RecyclerView.ViewHolder implements OnClickListener
		{
			private View pnlTravel;
			private LinearLayout labTravel;

			private View pnlFood;
			private LinearLayout labFood;

			private View pnlMovie;
			private LinearLayout labMovie;

			private View pnlCartoon;
			private LinearLayout labCartoon;

			private View pnlBook;
			private LinearLayout labBook;

			private View pnlMisuc;
			private LinearLayout labMisuc;

			private View pnlSports;
			private LinearLayout labSports;

			private TextView labHobbyEmpty;

			/**
			 * Separators for sports, music, book, cartoon, movie, food and travel, in that order.
			 */
			private List<View> septallines;
			public HobbyHolder(View itemView) {
				super(itemView);
				septallines = new ArrayList<View>();
				labHobbyEmpty = (TextView) itemView.findViewById(R.id.labHobbyEmpty);

				pnlSports = itemView.findViewById(R.id.pnlSports);
				labSports = (LinearLayout) itemView.findViewById(R.id.labSports);
				septallines.add(pnlSports.findViewWithTag("septalline"));

				pnlMisuc = itemView.findViewById(R.id.pnlMisuc);
				labMisuc = (LinearLayout) itemView.findViewById(R.id.labMisuc);
				septallines.add(pnlMisuc.findViewWithTag("septalline"));

				pnlBook = itemView.findViewById(R.id.pnlBook);
				labBook = (LinearLayout) itemView.findViewById(R.id.labBook);
				septallines.add(pnlBook.findViewWithTag("septalline"));

				pnlCartoon = itemView.findViewById(R.id.pnlCartoon);
				labCartoon = (LinearLayout) itemView.findViewById(R.id.labCartoon);
				septallines.add(pnlCartoon.findViewWithTag("septalline"));

				pnlMovie = itemView.findViewById(R.id.pnlMovie);
				labMovie = (LinearLayout) itemView.findViewById(R.id.labMovie);
				septallines.add(pnlMovie.findViewWithTag("septalline"));

				pnlFood = itemView.findViewById(R.id.pnlFood);
				labFood = (LinearLayout) itemView.findViewById(R.id.labFood);
				septallines.add(pnlFood.findViewWithTag("septalline"));

				pnlTravel = itemView.findViewById(R.id.pnlTravel);
				labTravel = (LinearLayout) itemView.findViewById(R.id.labTravel);
				septallines.add(pnlTravel.findViewWithTag("septalline"));
			}

			@Override
			public void onClick(View v) {
				
			}

		}
		
        //拍友已浏览Holder
		protected class BrowserHolder extends RecyclerView.ViewHolder implements OnClickListener{
			public LinearLayout pnlBrowser;
			public TextView labBrowserTitle;
			public ProgressBar progWaiting;
			public RecyclerView browserListView;
			
			public BrowserHolder(View itemView) {
				super(itemView);
				pnlBrowser = (LinearLayout) itemView.findViewById(R.id.pnlBrowser);
				labBrowserTitle = (TextView)  itemView.findViewById(R.id.labBrowserTitle);
				progWaiting = (ProgressBar)  itemView.findViewById(R.id.progWaiting);
				browserListView = (RecyclerView)  itemView.findViewById(R.id.browserListView);
				//如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
				browserListView.setHasFixedSize(true);
				// Visitors scroll horizontally.
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(UserShowActivity.this,LinearLayoutManager.HORIZONTAL,false);
				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				browserListView.setLayoutManager(mLayoutManager);
			}

			@Override
			public void onClick(View v) {
			}

		}
		
		/**
		 * Holder for the empty row; nothing is bound into it.
		 */
		protected class nilHolder extends RecyclerView.ViewHolder {

			public nilHolder(View itemView) {
				super(itemView);
			}

		}
		
		protected class ImpressionHolder extends RecyclerView.ViewHolder implements OnClickListener{
			
			public TextView txtImpressionTitle;
			public LinearLayout layoutItem01;
			
			public TextView txtBeautyScore;
			public TextView txtServiceScore;
			
			public ProgressBar ratingbar;
			
			public TextView txtTag01;
			public TextView txtTag02;
			public TextView txtTag03;
			
			public ImageView imgHead;
			public TextView txtName;
			public TextView txtAge;
			public TextView txtContent;
			public TextView txtTime;
			
			public LinearLayout layComment;
			
			public ProgressBar ratingbar02;
			
			public TextView txtName02;
			public TextView txtAge02;
			public TextView txtContent02;
			public ImageView imgHead02;
			public TextView txtTime02;
			public View line;
			public LinearLayout layoutItem02;
			
			public LinearLayout tagLayout01;
			public LinearLayout layImpress;
			
			public TextView btnMoreComment;

			/**
			 * The two avatars and the more-comments button share this holder as their listener.
			 */
			public ImpressionHolder(View itemView) {
				super(itemView);
				
				btnMoreComment = (TextView) itemView.findViewById(R.id.btnMoreComment);
				
				ratingbar = (ProgressBar) itemView.findViewById(R.id.ratingbar);
				
				txtImpressionTitle = (TextView) itemView.findViewById(R.id.txtImpressionTitle);
				ratingbar02 = (ProgressBar) itemView.findViewById(R.id.ratingbar02);
				
				tagLayout01 = (LinearLayout) itemView.findViewById(R.id.tagLayout01);
				
				line = itemView.findViewById(R.id.line);
				
				layoutItem02 = (LinearLayout) itemView.findViewById(R.id.layoutItem02);
				layoutItem01 = (LinearLayout) itemView.findViewById(R.id.layoutItem01);
				
				txtBeautyScore = (TextView) itemView.findViewById(R.id.txtBeautyScore);
				txtServiceScore = (TextView) itemView.findViewById(R.id.txtServiceScore);
				
				layComment = (LinearLayout) itemView.findViewById(R.id.layComment);
				
				txtTag01 = (TextView) itemView.findViewById(R.id.txtTag01);
				txtTag02 = (TextView) itemView.findViewById(R.id.txtTag02);
				txtTag03 = (TextView) itemView.findViewById(R.id.txtTag03);
				txtAge = (TextView) itemView.findViewById(R.id.txtAge);
				txtAge02 = (TextView) itemView.findViewById(R.id.txtAge02);
				txtContent = (TextView) itemView.findViewById(R.id.txtContent);
				txtContent02 = (TextView) itemView.findViewById(R.id.txtContent02);
				txtTime = (TextView) itemView.findViewById(R.id.txtTime);
				txtTime02 = (TextView) itemView.findViewById(R.id.txtTime02);
				txtName = (TextView) itemView.findViewById(R.id.txtName);
				layImpress =  (LinearLayout) itemView.findViewById(R.id.layImpress);
				txtName02 = (TextView) itemView.findViewById(R.id.txtName02);
				
				imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
				imgHead02 = (ImageView) itemView.findViewById(R.id.imgHead02);
				
				imgHead.setOnClickListener(this);
				imgHead02.setOnClickListener(this);
				btnMoreComment.setOnClickListener(this);
				

			}

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.imgHead){
					Intent intent = new Intent(UserShowActivity.this,UserShowActivity.class);
					// Opens another profile screen for the first commenter, reading mComment at
					// tap time.
					intent.putExtra("UserId", mComment.Comment.get(0).UserId);
					startActivity(intent);
				}else if(v.getId() == R.id.imgHead02){
					Intent intent = new Intent(UserShowActivity.this,UserShowActivity.class);
					intent.putExtra("UserId", mComment.Comment.get(1).UserId);
					startActivity(intent);
					
				}else if(v.getId() == R.id.btnMoreComment){
					// Opens the full impression screen with the nickname and this profile's id.
					Intent intent = new Intent(UserShowActivity.this, MyImpressionActivity.class);
					intent.putExtra("userNick", userInfo.UserNick);
					intent.putExtra("UserId", userId);
					startActivity(intent);
				}
				
			}

		}
    }
}
