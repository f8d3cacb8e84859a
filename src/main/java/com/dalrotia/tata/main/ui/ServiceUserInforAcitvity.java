/*
 * Shows one user's paid-service page: a square pager of photos, audio and video clips, the user's
 * profile line, the selected service's details, a list of all their services and a footer with up
 * to two service reviews. onResume reloads the profile, photos and services through initData and
 * the reviews through loadImpressionData. Those responses bind the header and pick the selected
 * service through the shared ServiceId field. Playback state is held in currentViewViewHold and
 * currentViewposition; playItem, playVideo, downloaderVideo and playTextureVide hand a clip along
 * until it plays, and mPaused stops any start after onPause. The action button either requests a
 * live video call or buys the service and opens the chat.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.avsdk.QavsdkApplication;
import com.tencent.avsdk.control.QavsdkControl;
import com.yqritc.scalablevideoview.ScalableVideoView;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.LoginViewSteam;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.activity.VideoCallStreamAcitivity;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.Comment;
import com.dalrotia.tata.libs.entity.Impress;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.ServiceUserInforAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its own buttons and the callback target of the
 * service list adapter, which calls postAdapterTopicBuyService.
 */
public class ServiceUserInforAcitvity extends BaseAcitivity implements OnClickListener, ServiceUserInforAdapter.onServiceTopicLisener {
    private View viewHead, viewFooter;
    private ImageView imgQueen, imgHead, imgGender, imgPayTime, imgVip, imgVerify;
    private Button btnMake;
    private TextView txtName, txtContent, txtAge, txtPostion, txtTag, txtTitle;
    private TextView txtMoney, txtBuyPerson, txtMoneyText, labTitle, txtComment, txtMoreComment;
    private ViewPager viewPager;
    private ListView listView;
    /**
     * Both come from the launching intent and default to 0. A ServiceId of 0 means "no service
     * chosen yet": bindSericeTopic and postBuySericeTopic then fall back to the first listed
     * service and write its id back here. Tapping a list row also overwrites ServiceId, and
     * initData sends the current value to the server.
     */
    private Integer ServiceId, toUserId;
    private RelativeLayout reLayout, reHeadBottom;
    private TextView txtError;
    private ServiceUserInforAdapter mAdataper;
    private LinearLayout layMoney, lay01, lay02;
    private ProgressBar progHeader;
    private UserInfo mUserInfo;
    private Impress impress;
    private Comment.Comments mComment;
    /**
     * Pager content for the header. initData may replace this list object, but the pager adapter
     * reads the field on each call, so it always sees the current list.
     */
    private ArrayList<Photo> arrayListPhoto = new ArrayList<>();
    /**
     * The same list object is handed to ServiceUserInforAdapter in initView, so initData refills
     * it in place instead of replacing it.
     */
    private ArrayList<Topic> arrayListTopic = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set in onPause; the delayed autoplay, the pager retry in playItem and
        // playTextureVide all check it before starting playback.
        mPaused = false;
        // The data is fetched on every resume, not only once in onCreate, so returning from a
        // purchase or a call shows fresh counts and services.
        initData();
        loadImpressionData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_user_infor);
        // A missing extra gives 0, which the server request sends as-is.
        toUserId = getIntent().getIntExtra("UserId", 0);
        ServiceId = getIntent().getIntExtra("ServiceId", 0);
        initView();
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.listView);
        labTitle = (TextView) findViewById(R.id.labTitle);
        // Header and footer are inflated without a parent because
        // ListView.addHeaderView/addFooterView attach them itself.
        viewHead = this.getLayoutInflater().inflate(R.layout.view_service_user_infor_head, null, false);
        progHeader = (ProgressBar) this.findViewById(R.id.progHeader);
        viewFooter = this.getLayoutInflater().inflate(R.layout.view_service_user_infor_footer, null, false);
        txtError = (TextView) this.findViewById(R.id.txtError);
        btnMake = (Button) this.findViewById(R.id.btnMake);
        txtError.setOnClickListener(this);
        btnMake.setOnClickListener(this);
        // Adding the header and footer before setAdapter makes list position 0 the header and the
        // last position the footer, which the item-click handler relies on.
        listView.addHeaderView(viewHead);
        listView.addFooterView(viewFooter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Rows 1 to size map to topics at index position - 1. For example, with 3 topics a
                // tap on position 2 selects arrayListTopic.get(1), and position 4 is the footer.
                if (position <= arrayListTopic.size()) {
                    listView.setSmoothScrollbarEnabled(true);
                    // The offset equals the screen width, which is also the height initHead gives
                    // the square pager area.
                    listView.smoothScrollToPositionFromTop(1, getWindowManager().getDefaultDisplay().getWidth());
                    // Changing ServiceId and rebinding updates the header price, title and cover
                    // photo in place without reloading from the server.
                    ServiceId = arrayListTopic.get(position - 1).ServiceId;
                    bindSericeTopic();

                } else if (mComment != null && mComment.count > 0) {
                    Intent intent = new Intent(ServiceUserInforAcitvity.this, MyImpressionActivity.class);
                    intent.putExtra("userNick", mUserInfo.UserNick);
                    intent.putExtra("UserId", toUserId);
                    startActivity(intent);
                }

            }
        });

        // The activity is passed twice: once as the context and once as the listener that receives
        // buy requests from rows.
        mAdataper = new ServiceUserInforAdapter(arrayListTopic, this, this);
        listView.setAdapter(mAdataper);
        initHead(viewHead);
        initFooter(viewFooter);

    }

    private void initFooter(View view) {
        txtComment = (TextView) view.findViewById(R.id.txtComment);
        lay01 = (LinearLayout) view.findViewById(R.id.lay01);
        lay02 = (LinearLayout) view.findViewById(R.id.lay02);
        txtMoreComment = (TextView) view.findViewById(R.id.txtMoreComment);

    }

    private void bindComment() {
        // The heading always shows the total review count, which can be larger than the two
        // reviews shown below it.
        txtComment.setText("服务评价(" + mComment.count + ")");
        if (mComment.count > 0) {
            txtMoreComment.setVisibility(View.VISIBLE);
        }

        // Only the first two reviews are shown, which matches the pageSize of 2 requested in
        // loadImpressionData. lay01 and lay02 stay hidden when there is no review for them.
        if (mComment.Comment.size() > 0) {
            lay01.setVisibility(View.VISIBLE);
            initFooterCommentView(lay01, mComment.Comment.get(0));
        }

        if (mComment.Comment.size() > 1) {
            lay02.setVisibility(View.VISIBLE);
            initFooterCommentView(lay02, mComment.Comment.get(1));
        }
    }

    private void initFooterCommentView(View view, Comment mComment) {
        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
        TextView txTime = (TextView) view.findViewById(R.id.txTime);
        TextView txtStar = (TextView) view.findViewById(R.id.txtStar);
        ImageView imgStar01 = (ImageView) view.findViewById(R.id.imgStar01);
        ImageView imgStar02 = (ImageView) view.findViewById(R.id.imgStar02);
        ImageView imgStar03 = (ImageView) view.findViewById(R.id.imgStar03);
        ImageView imgStar04 = (ImageView) view.findViewById(R.id.imgStar04);
        ImageView imgStar05 = (ImageView) view.findViewById(R.id.imgStar05);
        ImageLoader.getInstance().displayImage(mComment.UserIcon, imgHead, optionsUser);
        txtName.setText(mComment.UserNick);
        txtContent.setText(mComment.Content);
        // Time is taken as epoch milliseconds and shown in the smart chat format with an MM-dd
        // pattern.
        txTime.setText(StringUtils.formatSmartDateTimeChat(new Date(mComment.Time), "MM-dd"));
        int serviceScore=mComment.ServiceScore;
        // Score buckets for the label: 5 or more gets the first label, 2 to 4 the middle one, and
        // 1 or less the last one.
        if (serviceScore > 4) {
            txtStar.setText("好评");
        } else if (serviceScore > 1) {
            txtStar.setText("中评");
        } else {
            txtStar.setText("差评");
        }

        // fills the stars from the score down to the first one
        switch (serviceScore) {
            case 5:
                imgStar05.setImageResource(R.drawable.icon_star_1);
            case 4:
                imgStar04.setImageResource(R.drawable.icon_star_1);
            case 3:
                imgStar03.setImageResource(R.drawable.icon_star_1);
            case 2:
                imgStar02.setImageResource(R.drawable.icon_star_1);
            case 1:
                imgStar01.setImageResource(R.drawable.icon_star_1);
            // Because the cases fall through, a score of 3 lights stars 3, 2 and 1 and leaves 4
            // and 5 unchanged. Scores outside 1 to 5 light none.
            default:
                break;
        }
    }

    /**
     * Handles a page change or a tap on media at position. isPuase is true for automatic starts
     * (page swipe, initial autoplay), which only play on Wi-Fi, and false for a user tap, which
     * plays on any network. At most one page plays: whatever currentViewViewHold points to is torn
     * down before another starts.
     */
    public void playItem(final int position, final boolean isPuase) {
        // Types 1 and 2 are the playable kinds (audio and video, judging by the icons). Any other
        // type is a still image, so any playing page is stopped and restored to its cover, and
        // nothing new starts.
        if (arrayListPhoto.get(position).Type != 1 && arrayListPhoto.get(position).Type != 2) {
            if (currentViewViewHold != null) {
                currentViewViewHold.video.stop();
                currentViewViewHold.video.release();
                if (arrayListPhoto.get(currentViewposition).Type == 1) {
                    currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
                } else {
                    currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
                }
                currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                currentViewViewHold.imageView.setVisibility(View.VISIBLE);
                currentViewViewHold.video.setVisibility(View.INVISIBLE);
                currentViewViewHold = null;
            }

            // The position is recorded even for a still image, so a later tap on the same page
            // goes through the same-position branch.
            currentViewposition = position;
            return;
        }

        // Tapping the page that is already playing toggles it off. If it exists but is not
        // playing, control falls through and starts it again.
        if (position == currentViewposition) {

            if (currentViewViewHold != null) {

                // Only stop() is called, not release(), and the holder is kept, so the next tap on
                // the same page restarts it through the fall-through path.
                if (currentViewViewHold.video.isPlaying()) {
                    if (arrayListPhoto.get(position).Type == 1) {
                        currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
                    } else {
                        currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
                    }
                    currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                    currentViewViewHold.video.stop();
                    return;
                }
            }
        } else {
            // Switching pages: the old page's player is stopped and released, its play or sound
            // icon and cover image are restored, and the video view is hidden before the new
            // position is recorded.
            if (currentViewViewHold != null) {
                currentViewViewHold.video.stop();
                currentViewViewHold.video.release();
                if (arrayListPhoto.get(currentViewposition).Type == 1) {
                    currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
                } else {
                    currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
                }
                currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                currentViewViewHold.imageView.setVisibility(View.VISIBLE);
                currentViewViewHold.video.setVisibility(View.INVISIBLE);
                currentViewViewHold = null;
            }
            currentViewposition = position;
        }

        // Example: a swipe (isPuase true) on mobile data records the new position but starts
        // nothing, while a tap (isPuase false) always proceeds.
        if (!isPuase || Utility.isWifiConnected(this)) {
            // Holders exist only for pages the pager has instantiated. The adapter adds them in
            // instantiateItem and removes them in destroyItem.
            currentViewViewHold = mViewPagerPhotoAdapter.getPostionVideHold(position);
            if (currentViewViewHold == null) {
                // The page is not instantiated yet; try once more after the pager lays it out.
                currentViewposition = -1;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The retry runs only if the activity is still resumed, no other playItem
                        // call has set a position since (-1 still stands), and the page now has a
                        // holder. Otherwise the pending start is dropped.
                        if (!mPaused && currentViewposition == -1 && mViewPagerPhotoAdapter.getPostionVideHold(position) != null) {
                            playItem(position, isPuase);
                        }
                    }
                });
                return;
            }
            playVideo(currentViewViewHold, arrayListPhoto.get(position));
        }


    }


    private void initHead(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The listener replaced by setOnPageChangeListener is the only one the pager has, so this
        // is the sole driver of automatic playback on swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (arrayListPhoto != null && arrayListPhoto.size() > 0) {
                    txtPostion.setText((position + 1) + "/" + arrayListPhoto.size());
                }
                // Each page selection goes through playItem with isPuase true, so swiping stops
                // the previous clip and only autoplays the new one on Wi-Fi.
                playItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        reLayout = (RelativeLayout) view.findViewById(R.id.reLayout);
        txtMoney = (TextView) view.findViewById(R.id.txtMoney);
        txtMoneyText = (TextView) view.findViewById(R.id.txtMoneyText);
        txtBuyPerson = (TextView) view.findViewById(R.id.txtBuyPerson);
        imgHead = (ImageView) view.findViewById(R.id.imgHead);
        imgHead.setOnClickListener(this);
        layMoney = (LinearLayout) view.findViewById(R.id.layMoney);
        txtName = (TextView) view.findViewById(R.id.txtName);
        imgGender = (ImageView) view.findViewById(R.id.imgGender);
        txtAge = (TextView) view.findViewById(R.id.txtAge);
        imgVip = (ImageView) view.findViewById(R.id.imgVip);
        imgVerify = (ImageView) view.findViewById(R.id.imgVerify);
        imgQueen = (ImageView) view.findViewById(R.id.imgQueen);
        imgPayTime = (ImageView) view.findViewById(R.id.imgPayTime);
        txtPostion = (TextView) view.findViewById(R.id.txtPostion);
        txtTag = (TextView) view.findViewById(R.id.txtTag);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtContent = (TextView) view.findViewById(R.id.txtContent);
        reHeadBottom = (RelativeLayout) view.findViewById(R.id.reHeadBottom);
        // The pager container is made square, as wide and as tall as the screen width.
        int with = this.getWindowManager().getDefaultDisplay().getWidth();
        reLayout.setLayoutParams(new RelativeLayout.LayoutParams(with, with));
    }

    ViewPagerPhotoAdapter mViewPagerPhotoAdapter;

    private void bindViewHead() {
        // A fresh adapter on every data load drops all old page holders, so playback state from
        // before onPause cannot point at stale views.
        mViewPagerPhotoAdapter = new ViewPagerPhotoAdapter();
        viewPager.setAdapter(mViewPagerPhotoAdapter);

        labTitle.setText(mUserInfo.UserNick);
        ImageLoader.getInstance().displayImage(mUserInfo.UserIcon, imgHead, optionsUser);

        // The shared helpers fill the gender, age, VIP, verification and queen/pay-time badges
        // from mUserInfo; null is passed for views this layout does not have.
        Utility.bindUserTitle(mUserInfo, null, imgGender, txtAge, imgVip, imgVerify);
        Utility.bindUserMyQuee(mUserInfo, imgQueen, imgPayTime, null);
        txtName.setText(mUserInfo.UserNick);
        if (arrayListPhoto != null && arrayListPhoto.size() > 0) {
            txtPostion.setText("1/" + arrayListPhoto.size());
            txtPostion.setVisibility(View.VISIBLE);
        }

        // Binding the service may move the pager to the service's cover photo, which also fires
        // onPageSelected and so playItem.
        bindSericeTopic();
        layMoney.setVisibility(View.VISIBLE);
        reHeadBottom.setVisibility(View.VISIBLE);
        mAdataper.notifyDataSetChanged();
        btnMake.setVisibility(View.VISIBLE);

        // Autoplay is only scheduled when the pager is still on page 0; if bindSericeTopic already
        // moved it to a cover photo, the page-change listener handles playback instead. The
        // one-second delay usually lets page 0 be instantiated; if it is not, playItem's own retry
        // covers it.
        if (arrayListPhoto != null && arrayListPhoto.size() > 0 && viewPager.getCurrentItem() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mPaused) {
                        playItem(0, true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Binds the service matching ServiceId into the header and jumps the pager to that service's
     * cover photo, matched by PhotoId against CoverId. If no service matches, nothing is rebound
     * and the pager stays put.
     */
    private void bindSericeTopic() {
        if (arrayListTopic != null) {
            // ServiceId 0 with at least one service: the first service is adopted and its id is
            // stored, so later clicks and requests use it. The adapter is notified so the pages
            // are rebuilt with the new current item.
            if (ServiceId == 0 && arrayListTopic.size() > 0) {
                ServiceId = arrayListTopic.get(0).ServiceId;
                bindServiceTopic(arrayListTopic.get(0));
                for (int i = 0; i < arrayListPhoto.size(); i++) {
                    if (arrayListPhoto.get(i).PhotoId.equals(arrayListTopic.get(0).CoverId)) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
                mViewPagerPhotoAdapter.notifyDataSetChanged();
                return;
            }

            // Matching uses equals, so Integer values compare by value rather than by identity.
            for (int i = 0; i < arrayListTopic.size(); i++) {
                if (arrayListTopic.get(i).ServiceId.equals(ServiceId)) {
                    bindServiceTopic(arrayListTopic.get(i));
                    for (int j = 0; j < arrayListPhoto.size(); j++) {
                        if (arrayListPhoto.get(j).PhotoId.equals(arrayListTopic.get(i).CoverId)) {
                            viewPager.setCurrentItem(j);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Chooses the same service as bindSericeTopic, using the same first-service fallback when
     * ServiceId is 0. ServiceType 1 goes to a live video call request and every other type goes to
     * the purchase request.
     */
    private void postBuySericeTopic() {
        if (arrayListTopic != null) {
            if (ServiceId == 0 && arrayListTopic.size() > 0) {
                ServiceId = arrayListTopic.get(0).ServiceId;
                if (arrayListTopic.get(0).ServiceType == 1) {
                    postVideoSteamTopic(arrayListTopic.get(0));
                } else {
                    loadBuyService(arrayListTopic.get(0));
                }
                return;
            }
            for (int i = 0; i < arrayListTopic.size(); i++) {
                if (arrayListTopic.get(i).ServiceId.equals(ServiceId)) {
                    if (arrayListTopic.get(i).ServiceType == 1) {
                        postVideoSteamTopic(arrayListTopic.get(i));
                    } else {
                        loadBuyService(arrayListTopic.get(i));
                    }
                    break;
                }
            }
        }
    }

    private void bindServiceTopic(Topic mTopic) {

        // Money is in hundredths. For example, 1999 becomes 19.99 and is shown with exactly two
        // decimals.
        float money = mTopic.Money / 100f;
        txtMoney.setText(String.format("%.2f", money));
        txtMoneyText.setText(mTopic.TimeText);
        txtBuyPerson.setText(getString(R.string.txt_topic_buy_person, mTopic.SuccessedCount));
        txtTitle.setText(mTopic.Title);
        if (mTopic.ServiceTag != null) {
            txtTag.setText(mTopic.ServiceTag);
            txtTag.setVisibility(View.VISIBLE);
        } else {
            txtTag.setText("");
            txtTag.setVisibility(View.GONE);
        }
        // The button label follows the same ServiceType 1 check that postBuySericeTopic uses to
        // choose between a video call and a purchase.
        if (mTopic.ServiceType == 1) {
            btnMake.setText("立即视频");
        } else {
            btnMake.setText("立即预约");
        }
        txtContent.setText(mTopic.Intro);
    }

    private void initData() {
        progHeader.setVisibility(View.VISIBLE);
        // The error view is detached while loading so an empty list does not show the retry text;
        // it is attached again only on failure.
        listView.setEmptyView(null);
        txtError.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", String.valueOf(TataApplication.getTicket().UserId));
        apiParams.with("toUserId", String.valueOf(toUserId));
        // The current ServiceId is sent, so after a row tap the next resume asks for that service.
        apiParams.with("serviceId", String.valueOf(ServiceId));

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progHeader.setVisibility(View.GONE);
                // Order of checks: a parsed server error first, then any body that is not a JSON
                // object (treated as a network error), and only then normal parsing.
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    listView.setEmptyView(txtError);
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    if (!response.trim().startsWith("{")) {
                        listView.setEmptyView(txtError);
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!jsonObject.isNull("ListPhoto")) {
                                // The list object is replaced rather than refilled; the pager
                                // adapter reads the field, and bindViewHead creates a new adapter
                                // anyway.
                                arrayListPhoto = Photo.parseJsonArrarys(jsonObject.getString("ListPhoto"));
                            }

                            if (!jsonObject.isNull("ListService")) {
                                // Clear and addAll keep the list object the
                                // ServiceUserInforAdapter holds, so its notifyDataSetChanged in
                                // bindViewHead shows the new rows.
                                arrayListTopic.clear();
                                arrayListTopic.addAll(Topic.parseJsonArrarys(jsonObject.getString("ListService")));
                            }

                            if (!jsonObject.isNull("UserInfo")) {
                                mUserInfo = UserInfo.parseJson(jsonObject.getString("UserInfo"));
                            }
                            // bindViewHead runs even when UserInfo was absent, so it uses whatever
                            // mUserInfo held before.
                            bindViewHead();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onLoadingTotal(int progress, int total) {
            }

            @Override
            public void onError(String error) {
                listView.setEmptyView(txtError);
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/payservice/get_my_payservice_list", apiParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgHead) {
            Intent intent = new Intent(this, UserShowActivity.class);
            intent.putExtra("UserId", toUserId);
            startActivity(intent);
        } else if (v.getId() == R.id.txtError) {
            // The retry view reloads both requests, the same pair onResume issues.
            initData();
            loadImpressionData();
        } else if (v.getId() == R.id.btnMake) {
            postBuySericeTopic();
        }

    }


    /**
     * Builds one page per entry of arrayListPhoto and keeps a position-to-holder map, so playItem
     * can find the views of a visible page. Clicks on a page's views come back here and either
     * open the photo browser or toggle playback.
     */
    public class ViewPagerPhotoAdapter extends PagerAdapter implements OnClickListener {
        /**
         * Holds only pages currently attached to the pager; pages the pager has destroyed are
         * removed, so a lookup returns null for them.
         */
        Map<Integer, VideoHold> map = new HashMap<Integer, VideoHold>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the holder here keeps playItem from driving views that are no longer
            // attached.
            map.remove(position);
        }

        public VideoHold getPostionVideHold(int position) {
            return map.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final VideoHold videoHold = new VideoHold();
            View view = getLayoutInflater().inflate(R.layout.adapter_show_user_head_pager_adapter, null, false);
            view.setTag("viewpager" + position);
            videoHold.imageView = (ImageView) view.findViewById(R.id.imgContent);
            videoHold.imgTopicSound = (ImageView) view.findViewById(R.id.imgTopicSound);
            videoHold.video = (ScalableVideoView) view.findViewById(R.id.video);
            videoHold.proWheel = view.findViewById(R.id.proWheel);
            videoHold.imageView.setOnClickListener(this);
            videoHold.video.setOnClickListener(this);
            videoHold.imgTopicSound.setOnClickListener(this);
            // The loading wheel is shown for any Url longer than 5 characters; downloaderVideo
            // hides it when a download finishes.
            if (arrayListPhoto.get(position).Url != null && arrayListPhoto.get(position).Url.length() > 5) {
                videoHold.proWheel.setVisibility(View.VISIBLE);
            } else {
                videoHold.proWheel.setVisibility(View.GONE);
            }
            if (arrayListPhoto.get(position).Type == 1) {
                videoHold.imgTopicSound.setVisibility(View.VISIBLE);
                videoHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
            } else if (arrayListPhoto.get(position).Type == 2) {
                if (!Utility.isWifiConnected(ServiceUserInforAcitvity.this)) {
                    videoHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
                    videoHold.imgTopicSound.setVisibility(View.VISIBLE);
                } else {
                    videoHold.imgTopicSound.setVisibility(View.GONE);
                }
            } else {
                videoHold.imgTopicSound.setVisibility(View.GONE);
            }
            videoHold.imageView.setVisibility(View.VISIBLE);
            videoHold.video.setVisibility(View.INVISIBLE);
            // Each clickable view carries its page position as an Integer tag, which onClick reads
            // back.
            videoHold.video.setTag(position);
            videoHold.imgTopicSound.setTag(position);
            videoHold.imageView.setTag(position);
            // A new page starts stopped and released, with the cover shown and the video view
            // invisible, until playTextureVide switches it.
            videoHold.video.stop();
            videoHold.video.release();

            TextView textView = (TextView) view.findViewById(R.id.txtTitle);
            textView.setOnClickListener(this);
            textView.setTag(position);

            ImageLoader.getInstance().displayImage(arrayListPhoto.get(position).Url, videoHold.imageView, optionsUser);
            container.addView(view);
            // Registering after addView makes the holder available to getPostionVideHold and to
            // playItem's posted retry.
            map.put(position, videoHold);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-create all
            // pages, which also rebuilds the holder map.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return arrayListPhoto.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtTitle) {
                int postion = (Integer) v.getTag();
                Intent intent = new Intent(ServiceUserInforAcitvity.this, PhotoBrowerActivity.class);
                // The tagged position is clamped to the last index in case the list shrank after
                // the page was built.
                if (postion >= arrayListPhoto.size()) {
                    postion = arrayListPhoto.size() - 1;
                }
                intent.putExtra("postion", postion);
                intent.putExtra("arrary_photo", arrayListPhoto);
                startActivity(intent);
            } else if (v.getId() == R.id.video || v.getId() == R.id.imgTopicSound || v.getId() == R.id.imgContent) {
                int postion = (Integer) v.getTag();
                // Still images open the photo browser at that position; audio and video pages
                // toggle playback with isPuase false, so a tap plays even off Wi-Fi.
                if (arrayListPhoto.get(postion).Type != 1 && arrayListPhoto.get(postion).Type != 2) {
                    Intent intent = new Intent(ServiceUserInforAcitvity.this, PhotoBrowerActivity.class);
                    if (postion >= arrayListPhoto.size()) {
                        postion = arrayListPhoto.size() - 1;
                    }
                    intent.putExtra("postion", postion);
                    intent.putExtra("arrary_photo", arrayListPhoto);
                    startActivity(intent);
                } else {
                    playItem(postion, false);
                }
            }
        }
    }

    /**
     * Holder of the page that was last started; null when nothing is playing. playItem,
     * onPuaseVideo and the adapter's lookups all read or clear it.
     */
    VideoHold currentViewViewHold;
    private int postionViewPager = 1;
    /**
     * -1 means no page recorded, or that playItem is waiting for a page holder through its posted
     * retry.
     */
    private int currentViewposition = -1;
    private boolean mPaused;


    /**
     * Views of one pager page: the cover image, the sound or play icon overlay, the loading wheel
     * and the player view.
     */
    public class VideoHold {
        public ImageView imageView, imgTopicSound;
        public View proWheel;
        public ScalableVideoView video;
    }

    private void postVideoSteamTopic(Topic mTopic) {
        // The call is addressed to the service owner from the topic, with action 1 and the topic's
        // service id.
        requstCall("" + mTopic.UserId, 1, mTopic.ServiceId);
    }

    /**
     * The toUserId parameter shadows the field, so the intents below use the topic owner's id
     * passed here. Server errors are toasted; code 600 also offers a dialog whose confirm button
     * opens the payment screen. On success the call screen starts at once if the video SDK is in
     * its started state and a stream signature is stored for the current user; otherwise a
     * signature is requested first. Network errors are ignored.
     */
    private void requstCall(final String toUserId, int action, final int serviceId) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("toUserId", toUserId);
        apiParams.with("action", "" + action);
        // serviceId is sent only when positive; 0 or a negative value leaves it out of the
        // request.
        if (serviceId > 0) {
            apiParams.with("serviceId", "" + serviceId);
        }
        RequestManager.addApplicationRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mResponseError = ResponseError.parseJson(response);
                if (mResponseError != null) {
                    Utility.showToast(TataApplication.getContext(), mResponseError.Message, Toast.LENGTH_LONG);
                    if (mResponseError.Code == 600) {
                        Utility.showConfirmDialog(ServiceUserInforAcitvity.this, getResources().getString(R.string.txt_dialog_pay_no_money_hide),
                                getResources().getString(R.string.txt_dialog_pay_no_money_canfirm), getResources().getString(R.string.txt_dialog_pay_no_money_cancle), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // The payment screen is started by class name instead of a
                                        // class reference.
                                        intent.setClassName(ServiceUserInforAcitvity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                } else {
                    if (ServiceUserInforAcitvity.this != null) {
                        QavsdkControl mQavsdkApplication = ((QavsdkApplication) ServiceUserInforAcitvity.this.getApplication()).getQavsdkControl();
                        if (mQavsdkApplication.getIsInStartContext() && AppSetting.getVideoStreamSig("" + TataApplication.getTicket().UserId) != null) {
                            Intent intentCall = new Intent(ServiceUserInforAcitvity.this, VideoCallStreamAcitivity.class);
                            intentCall.putExtra("UserId", "" + TataApplication.getTicket().UserId);
                            intentCall.putExtra("ToUserId", "" + toUserId);
                            intentCall.putExtra("ServiceId", serviceId);
                            intentCall.putExtra("Call", true);
                            startActivity(intentCall);
                        } else {
                            // The call screen opens only after the signature request succeeds; on
                            // failure a short toast is shown and nothing else happens.
                            LoginViewSteam.requestVideoStreamSig(new LoginViewSteam.onLoginViewSteamInterface() {

                                @Override
                                public void loginBackComplete() {
                                    Intent intentCall = new Intent(ServiceUserInforAcitvity.this, VideoCallStreamAcitivity.class);
                                    intentCall.putExtra("UserId", "" + TataApplication.getTicket().UserId);
                                    intentCall.putExtra("ToUserId", "" + toUserId);
                                    intentCall.putExtra("ServiceId", serviceId);
                                    intentCall.putExtra("Call", true);
                                    startActivity(intentCall);
                                }

                                @Override
                                public void loginBackError() {
                                    Utility.showToast(TataApplication.getContext(), "呼叫错误，请重试", Toast.LENGTH_SHORT);
                                }
                            });
                        }

                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {

            }
        }, "/api/payservice/video_live_status", apiParams);

    }

    @Override
    public void postAdapterTopicBuyService(Topic mTopic) {
        loadBuyService(mTopic);
    }


    /**
     * Loads the first page of reviews for the profile owner as seen by the current user; commentId
     * 0 and pageSize 2 match the two footer slots. Server errors and network errors leave the
     * footer unchanged.
     */
    public void loadImpressionData() {
        progHeader.setVisibility(View.VISIBLE);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + toUserId);
        mApiParams.with("operatorId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("commentId", "0");
        mApiParams.with("pageSize", "2");

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                if (error == null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.isNull("Impress")) {
                            impress = Impress.parseJson(obj.getString("Impress"));
                        }
                        // Reviews are parsed from the whole response body, while the impression
                        // block is read from its own key.
                        mComment = Comment.parseJsonArrary(response);
                        bindComment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {

            }
        }, "/api/chat/get_paychat_comment", mApiParams);
    }

    public void loadBuyService(Topic mTopic) {
        // When IsPayChat is 1, the chat with this user opens right away from mUserInfo. The
        // purchase request below is still sent in both cases.
        if (mTopic.IsPayChat == 1) {
            MessageDialogue mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(mUserInfo);
            Intent intent = new Intent(ServiceUserInforAcitvity.this, ChatActivity.class);
            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
            startActivity(intent);
        }

        // On success with a ChatLog, the log is stored locally and the chat for the current user
        // and this profile is read back from the local store before opening. Code 600 offers the
        // same payment dialog as requstCall.
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("toUserId", "" + toUserId);
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("serviceId", "" + mTopic.ServiceId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                    if (error.Code == 600) {
                        Utility.showConfirmDialog(ServiceUserInforAcitvity.this, getString(R.string.txt_dialog_pay_no_money_hide),
                                getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClassName(ServiceUserInforAcitvity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("ChatLog")) {
                            ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, toUserId);
                            Intent intent = new Intent(ServiceUserInforAcitvity.this, ChatActivity.class);
                            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String error) {

            }
        }, "/api/payservice/buy_payservice", mApiParams);
    }

    /**
     * Resolves the local file for the clip off the main thread, since the file check touches
     * storage, then either plays it or downloads it first. Both branches run on the main thread.
     * currentTopic records the last clip requested, so a download that finishes for another clip
     * does not start it.
     */
    public void playVideo(final VideoHold mhold, final Photo mPhoto) {
        currentTopic = mPhoto;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                final String sFile;
                // A remote Audio address maps to a cache file named by the MD5 of the URL, so the
                // same URL always reuses one file; otherwise the Url field is used directly as the
                // path.
                if (mPhoto.Audio.contains("http://") || mPhoto.Audio.contains("https://")) {
                    sFile = FileUtils.creatFileCacheSound(ServiceUserInforAcitvity.this) + md5.generate(mPhoto.Audio);
                } else {
                    sFile = mPhoto.Url;
                }
                if (FileUtils.isFileExist(sFile)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playTextureVide(mhold, mPhoto, sFile);
                        }
                    });


                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloaderVideo(sFile, mhold, mPhoto);
                        }
                    });

                }
            }
        }).start();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before stopping playback so that any pending delayed start, retry or
        // finished download sees it and does nothing.
        mPaused = true;
        onPuaseVideo();
    }
    /**
     * Wires a page's player to a local file and starts it as soon as it is prepared, looping. The
     * surface callbacks swap the cover image and the player view: for video the cover is hidden
     * once frames arrive, and on surface loss the cover and icon return. Any exception while
     * setting up is swallowed.
     */
    public void playTextureVide(final VideoHold mhold, final Photo mPhoto, final String files) {
        // Every start path (swipe on load, autoplay, finished download) ends here; after onPause
        // nothing may start. onResume reloads the data and plays again.
        if (mPaused) {
            return;
        }
        try {
            mhold.video.setScalableVideoViewListener(new ScalableVideoView.ScalableVideoViewListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mhold.video.setVisibility(View.VISIBLE);
                    if (mPhoto.Type == 2) {
                        mhold.imageView.setVisibility(View.INVISIBLE);
                        mhold.imgTopicSound.setVisibility(View.GONE);
                    }
                }

                // Returning true lets the TextureView release the SurfaceTexture itself, per the
                // TextureView listener contract.
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    mhold.video.setVisibility(View.INVISIBLE);
                    if (mPhoto.Type == 2 || mPhoto.Type == 1) {
                        mhold.imgTopicSound.setVisibility(View.VISIBLE);
                    }
                    mhold.imageView.setVisibility(View.VISIBLE);
                    return true;

                }

                // The first frame arrives while the cover is still visible; only then are the
                // views swapped, so later frames do no work.
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    if (mhold.imageView.getVisibility() == View.VISIBLE) {
                        mhold.video.setVisibility(View.VISIBLE);
                        if (mPhoto.Type == 2) {
                            mhold.imageView.setVisibility(View.INVISIBLE);
                            mhold.imgTopicSound.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            });

            // The cover stays visible until the first frame, so the page does not flash blank
            // while the player prepares.
            mhold.video.setVisibility(View.VISIBLE);
            mhold.imageView.setVisibility(View.VISIBLE);
            mhold.video.setDataSource(files);
            // Playback starts from the prepared callback, so this call does not block on
            // preparation.
            mhold.video.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mhold.video.start();

                }
            });
            mhold.video.setLooping(true);
            // Audio clips keep the player view hidden and show the animated sound icon over the
            // cover instead.
            if (mPhoto.Type == 1) {
                mhold.video.setVisibility(View.INVISIBLE);
                mhold.imgTopicSound.setBackgroundResource(R.anim.anim_topic_sound);
                AnimationDrawable drable = (AnimationDrawable) mhold.imgTopicSound.getBackground();
                drable.start();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Last clip passed to playVideo; compared by identity when a download finishes.
     */
    private Photo currentTopic = null;

    /**
     * Downloads the clip's Audio URL to sFile, creating the shared HttpTools on first use;
     * onDestroy cancels it. SendStatus on the Photo tracks the download: 2 while running, 1 after
     * an error and 0 after a good finish.
     */
    public void downloaderVideo(final String sFile, final VideoHold mhold, final Photo mPhoto) {
        if (httpTools == null) {
            httpTools = new HttpTools(this);
        }
        httpTools.download(mPhoto.Audio, sFile, true, new HttpCallback() {

            @Override
            public void onStart() {
                // Marking 2 here lets onFinish tell a normal finish apart from one that follows
                // onError, which sets 1.
                mPhoto.SendStatus = 2;
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mhold.proWheel.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onResult(String string) {

            }

            @Override
            public void onError(VolleyError e) {
                mPhoto.SendStatus = 1;
                // The free-space check picks the message: a general download error when there is
                // room, otherwise a low-storage message.
                if (FileUtils.isEnoughForDownload(100000)) {
                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                } else {
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onFinish() {
                // Only a download still marked 2, with no error reported, is checked and may be
                // played.
                if (mPhoto.SendStatus == 2) {
                    mPhoto.SendStatus = 0;
                    mhold.proWheel.setVisibility(View.GONE);
                    mhold.imageView.setVisibility(View.GONE);
                    File file;
                    if (FileUtils.isFileExist(sFile)) {
                        file = new File(sFile);
                        if (file.length() > 0) {
                            // Playback restarts through playVideo, which now finds the file, and
                            // only if this is still the latest clip requested; otherwise the file
                            // just stays cached.
                            if (currentTopic == mPhoto) {
                                playVideo(mhold, mPhoto);
                            }

                        } else {
                            // A zero-length file is deleted so the next attempt downloads it again
                            // instead of trying to play an empty file.
                            file.delete();
                            if (FileUtils.isEnoughForDownload(100000)) {
                                Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                            } else {
                                Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Stops and releases the active page's player, restores its cover and, for audio, the still
     * sound icon, then clears the holder so the next playItem starts from nothing.
     */
    public void onPuaseVideo() {
        if (currentViewViewHold != null) {
            currentViewViewHold.video.stop();
            currentViewViewHold.video.release();
            currentViewViewHold.imageView.setVisibility(View.VISIBLE);
            currentViewViewHold.video.setVisibility(View.INVISIBLE);
            if (arrayListPhoto.get(currentViewposition).Type == 1) {
                currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
            }
            currentViewViewHold = null;
        }
    }

    public HttpTools httpTools;

    @Override
    protected void onDestroy() {
        // Pending downloads are cancelled and the download queue is shut down before the activity
        // is destroyed.
        if (httpTools != null) {
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        super.onDestroy();
    }

    /**
     * One options set for every image on this screen (avatars, review heads and pager pages):
     * exact scaling, RGB_565 bitmaps, memory and disk caching, and a 300 ms fade-in after each
     * view is reset.
     */
    private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();
}
