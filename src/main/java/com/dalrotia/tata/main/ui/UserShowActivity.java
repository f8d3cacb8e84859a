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
import pl.droidsonroids.gif.GifImageView;

public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {

    public static final int PHOTO_REQUST_UPDATE = 2;
    public static final int PHOTO_VIP_REQUST_UPDATE = 3;
    private static final int REQ_SELECT_CITY = 1003;
    private Comment.Comments mComment;

    private int userId = 0;
    private Impress impress;

    private UserInfo userInfo = new UserInfo();
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    private List<Topic> topicList = new ArrayList<Topic>();
    private List<Fans> browsers = new ArrayList<Fans>();
    private int topicCount = 0;

    private ImageView imgHead, imgGender, imgVerify, imgVip, imgQueen, imgPayTime;
    private TextView txtName, txtAge, txtGoodAt, btnLocation, txtVoice, txtHot;
    private View btnCancelAttention, proWheelPostion;
    private TextView btnMessageTitle;
    private View btnMessage, btnAttention, btnEdit, pnlOther;
    private TextView labTitle;
    private ImageView btnBackTitle, btnActionTitle;
    private int AnimationCount = 0;

    private LinearLayout btnVoice;
    private ProgressBar progHeader, animHeadVoice;
    private GifImageView mGifImageView;

    private ArrayList<Photo> topicArray = new ArrayList<Photo>();
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();

    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private int PHOTO_END = 3;

    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_default_photo).showImageOnFail(R.drawable.icon_default_photo)
            .showImageOnLoading(R.drawable.icon_default_photo).resetViewBeforeLoading(true).cacheOnDisc(true).build();
    private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300)).resetViewBeforeLoading(true).cacheOnDisc(true).build();

    private int Height3_3 = 0;
    private int Height4_4 = 0;

    private Photo curentVoice = null;
    private Photo curentVoice02 = null;
    private int playDuration = 1;
    private int currentPotison = 0;
    HttpTools httpTools;

    private UMSocialService mController;

    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // No toast is shown once the activity is finishing.
            if (!isFinishing()) {
                if (eCode == 200) {
                    Utility.showToast(getApplicationContext(), R.string.share_success, 0);
                } else {
                    Utility.showToast(getApplicationContext(), R.string.share_faild, 0);
                }
            }
            // The listener removes itself after each completion, so every share registers it
            // afresh.
            if (mController != null) {
                mController.unregisterListener(snsPostListener);
            }
        }

        @Override
        public void onStart() {

        }
    };

    private ImageView btnBack, imageCover, imgPostion;
    private View btnAction;
    private LinearLayout layDot;
    private PopupWindow menuMorePopup;
    private PopupWindow menuPushPopup;

    private RecyclerMyPagerView recyclerView;
    private ParallaxRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager browserLayoutManager;
    private ViewPager mViewPager;
    private RelativeLayout pnlTitle;
    private ImageView imgVoice;
    private MaterialProgressWheel proVoice;

    @Override
    public Class getChildClass() {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beginOpenMain();
        super.onCreate(savedInstanceState);

        userId = getIntent().getIntExtra("UserId", 0);
        requsetUserInfo();
        // finish() does not end onCreate, so the return is needed to stop the views and requests
        // below from running.
        if (userId <= 0) {
            finish();
            Utility.showToast(this, R.string.alert_miss_parameter, 0);
            return;

        }

        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        Height3_3 = Utility.dip2px(this, 4);
        Height4_4 = Utility.dip2px(this, 8);
        // Column heights for 4- and 3-wide grids, e.g. a 1080 px frame at density 3: (1080 - 24) /
        // 4 = 264 and (1080 - 12) / 3 = 356.
        Height4_4 = (frame.width() - Height4_4) / 4;
        Height3_3 = (frame.width() - Height3_3) / 3;


        setContentView(R.layout.activity_user_show);
        intiView();
        loadData();

    }

    private void loadData() {
        // Clearing first keeps a reload from stacking extra trailing "more" entries.
        MyPhotoArray.clear();
        VipPhotoArray.clear();
        Photo photo = new Photo();
        loadImpressionData();
        photo.TypePhoto = 1;//更多
        // The same Photo instance is shared by both lists, so a change to it shows in both.
        MyPhotoArray.add(photo);
        VipPhotoArray.add(photo);
        //http请求
        requestUserInfo();
        requestUserExtendInfo();
        requestTopicList();
        postMyPhoto(2, 0, 19);
        postVipPhoto(3, 0, 19);
        // This call needs intiView to have set the adapter, so loadData must run after it.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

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

        // A zero-length alpha animation with fill-after hides the title bar at once while keeping
        // it laid out. The parallax scroll later raises its alpha.
        AlphaAnimation anim = new AlphaAnimation(0, 0);
        anim.setFillAfter(true);
        anim.setDuration(0);
        pnlTitle.startAnimation(anim);
        btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        // On one's own profile the message and attention panel is hidden. For anyone else the edit
        // button is hidden.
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


        mAdapter = new ParallaxRecyclerAdapter<Photo>();


        View viewHead = getLayoutInflater().inflate(R.layout.adapter_show_user_head_view, recyclerView, false);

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
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the pager sits past the photo pages, the last photo's voice is played.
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
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cover is shown only while the pager rests on the last photo page
                if (userExtendInfo.Photo.size() == topicArray.size()) {
                    imageCover.setVisibility(View.GONE);
                } else if (userExtendInfo.Photo.size() > 0) {
                    // With three photos the cover appears once the pager has settled on position 2
                    // or beyond. The vCurrentPostion check keeps it hidden while a swipe is still
                    // passing through that page.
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
                setCurrentDot(position, layDot);
                // onPageScrolled reads this value, so it must be updated on selection before the
                // next scroll callback.
                vCurrentPostion = position;
                // currentPotison moves only for photo pages. On a trailing page it keeps the last
                // photo's index, which the voice button and download callbacks rely on.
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
        mAdapter.implementRecyclerAdapterMethods(new UserAdapter());
        mAdapter.setParallaxHeader(mHeader, recyclerView, viewHead);
        mAdapter.setOnParallaxScroll(new ParallaxRecyclerAdapter.OnParallaxScroll() {
            @Override
            public void onParallaxScroll(float percentage, float offset, View parallax) {

                // Title opacity follows the scroll percentage. Duration 0 with fill-after applies
                // the alpha immediately and keeps it. At 0 the bar is removed from view.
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

        initMessageTtitle();

    }

    private void initMessageTtitle() {

        // The database lookup runs off the main thread. Only the text update is posted back to the
        // main looper.
        new Thread(new Runnable() {
            public void run() {
                final MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, userId);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The label changes only when a stored dialogue with this user exists.
                        // Otherwise the layout text stays.
                        if (mMessageDialogue != null) {

                            btnMessageTitle.setText("喜欢");
                        }
                    }
                });

            }
        }).start();
    }

    public void PlayVoice(final Photo photo) {

        final Recorder recorder = Recorder.getInstance();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String sFile;

        // A remote URL is cached as an MD5-named file in the sound cache directory. Any other
        // value is used directly as a local path.
        if (photo.Audio.contains("http://")) {
            sFile = FileUtils.creatFileCacheSound(UserShowActivity.this) + md5.generate(photo.Audio);
        } else {
            sFile = photo.Audio;
        }
        // Records the most recent request, so a finished download starts playback only if this
        // photo is still the latest one asked for.
        curentVoice02 = photo;

        if (FileUtils.isFileExist(sFile)) {
            // Tapping the photo that is already playing stops it, so the button toggles.
            if (curentVoice != null && curentVoice == photo) {

                recorder.clear();
                recorder.stop();
            } else {
                recorder.clear();
                curentVoice = photo;

                recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Each state change restarts the elapsed-seconds count that PhotoInit
                        // subtracts from Duration.
                        playDuration = 1;
                        if (state == 2) {
                            PhotoInit(photo);
                        } else {
                            // A callback from an older playback changes nothing unless its photo
                            // is still current and on screen.
                            if (curentVoice != null && curentVoice == photo && photo == userExtendInfo.Photo.get(currentPotison)) {
                                curentVoice = null;
                                PhotoInit(photo);
                            }
                        }

                    }


                    @Override
                    public void onProgress(int proess) {
                        // Elapsed seconds are stored as progress + 1, so PhotoInit's remaining
                        // time counts down from Duration.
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

            if (httpTools == null) {
                httpTools = new HttpTools(this);
            }
            httpTools.download(photo.Audio, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {
                    // Status 3 makes PhotoInit show the progress wheel. Every end of the download
                    // (finish, error, cancel) resets it to 0.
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
                    photo.SendAudioStatus = 0;
                    if (photo == userExtendInfo.Photo.get(currentPotison)) {
                        PhotoInit(photo);
                        if (curentVoice02 == photo) {
                            // The cached file now exists, so this call takes the playback branch
                            // instead of downloading again.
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
                        float fpro = (float) current / count;
                        // The progress is rounded to two decimals, e.g. 1234 of 5000 bytes gives
                        // 0.2468, then 25 / 100 = 0.25. Because only increases repost, the UI
                        // refreshes at most about a hundred times per download.
                        fpro = (float) Math.round(fpro * 100) / 100;
                        if (photo.Progress < fpro) {
                            photo.Progress = fpro;
                            // The refresh is posted to the main looper so that view updates happen
                            // on the UI thread.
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
     * Redraws the voice button in one of three modes: playing (head animation and countdown),
     * downloading (progress wheel), or idle (icon and full duration).
     */
    public void PhotoInit(Photo photo) {
        // Audio counts as present only when the string is longer than 5 characters. The same test
        // is used in intiView.
        if (photo.Audio != null && photo.Audio.length() > 5) {
            btnVoice.setVisibility(View.VISIBLE);

            if (photo == curentVoice) {

                // Remaining seconds, never below 1, e.g. Duration 10 and playDuration 4 show 7".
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


    private int vCurrentPostion;

    @Override
    protected void onResume() {

        super.onResume();

    }


}
