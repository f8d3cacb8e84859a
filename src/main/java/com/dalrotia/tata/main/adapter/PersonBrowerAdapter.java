/*
 * Binds a list of Topic posts to a ListView as three row kinds: a rating prompt, a plain topic row
 * with a cover image, and a video topic row that can play its clip inline. getCount may splice the
 * shared prompt Topic into mTopics, getItemViewType picks the row kind from ItemType and Type, and
 * getView hands each position to the matching builder. Taps and long presses go through onClick
 * and onLongClick to PersonalBrowerListener, the chat screens or the profile screen, using
 * position and user id tags written while binding. Inline playback runs through playItem,
 * playVideo, playTextureVide and downloaderVideo. These share currentViewposition,
 * currentViewViewHold and currentTopic, so playItem stops the previously playing row before
 * starting another.
 */
package com.dalrotia.tata.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yqritc.scalablevideoview.ScalableVideoView;
import com.dalrotia.listener.PersonalBrowerListener;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.dialog.HiHintDialog;
import com.dalrotia.tata.libs.dialog.ManagerTopicItemDialog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.MapUtils;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.ListItem;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.VipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One adapter instance is the click and long-click listener for every row's controls, so each
 * handler finds its row from the view id and from tags written by the bind methods, not from
 * captured variables.
 */
public class PersonBrowerAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives the retry, greeting, pay-chat and topic-management requests raised by row controls.
     */
    private PersonalBrowerListener personalBrowerListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity mActivity;
    /**
     * Backing list, held by reference from the caller. getCount may insert mTopic into it and the
     * rating click removes it, so the caller's list sees both changes.
     */
    private ArrayList<Topic> mTopics;
    /**
     * Greeting popup that the menu handlers in makeDownPopupMenu dismiss. It is read there, not
     * assigned, so it must already hold the shown window before a menu button is tapped.
     */
    private PopupWindow menuPushPopup;
    /**
     * Searched with findViewWithTag by playItem and stopItem to locate a video row that is
     * currently on screen.
     */
    private ListView mListView;
    private DisplayImageOptions options,optionsTopic;
    /**
     * Rating state loaded from AppSetting. Zero or below lets getCount insert the rating prompt;
     * the rating click sets it to 1 so the prompt is not added again.
     */
    private int mFlagEvaluate=0;
    /**
     * Amount shown in the rating button text; the constructor replaces this default with the
     * AppSetting value.
     */
    private String haoPingMoney="200";
    /**
     * Single sentinel Topic used as the rating prompt row. It is marked ItemType 1 when inserted,
     * which getItemViewType maps to view type 1.
     */
    private Topic mTopic = new Topic();
    private boolean topicFlag = true;

    /**
     * Screen width in pixels, read once in the constructor and used to size the image area of both
     * topic row kinds.
     */
    private int mWith=0;
    /**
     * Position of the last row that playItem started; -1 means none yet.
     */
    private int currentViewposition = -1;
    /**
     * Holder of the row whose player is currently active, or null. It is cleared whenever that
     * player is released, so a recycled holder is not mistaken for the playing one.
     */
    private ViewHold currentViewViewHold = null;
    /**
     * Topic most recently passed to playVideo. downloaderVideo starts playback after a download
     * only if its topic is still this one, so a finished download for a row the user has left does
     * not play.
     */
    private Topic currentTopic=null;
    /**
     * Used for video downloads; it may be passed in as null, and downloaderVideo then creates one
     * on first use.
     */
    private HttpTools httpTools;

    public PersonBrowerAdapter(ListView mListView,ArrayList<Topic> mTopics, PersonalBrowerListener personalBrowerListener, Activity mActivity,HttpTools httpTools) {
        this.mTopics = mTopics;
        this.personalBrowerListener = personalBrowerListener;
        this.mActivity = mActivity;
        this.mListView=mListView;
        this.mWith=mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // Avatar options: images are scaled exactly to the view, decoded as RGB_565 (2 bytes per
        // pixel instead of 4) and cached in memory and on disk. The view is reset before loading
        // so a recycled row does not show the previous user's avatar, and the default avatar
        // covers loading, failure and an empty URI.
        this.options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .showImageOnLoading(R.drawable.icon_user_default).build();
        // Topic image options use the same scaling and caching but set no placeholder images, so
        // the coloured background set while binding shows until the image loads.
        this.optionsTopic = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true).build();


        // Read once here; after that, AppSetting changes reach this adapter only through the
        // rating click, which updates both the setting and mFlagEvaluate.
        mFlagEvaluate=TataApplication.getAppSetting().getGivenGood();
        haoPingMoney=TataApplication.getAppSetting().getHaoPingMoney();
        this.httpTools=httpTools;
    }

    @Override
    public int getCount() {
        // getCount has a side effect. When no rating has been given and the list holds more than
        // 10 topics, the rating prompt is spliced in at index 5: for example, 11 topics become 12
        // entries, with the prompt as the sixth row. The contains check stops later calls from
        // inserting it again, and lists of 10 or fewer entries never get it.
        if (mFlagEvaluate <= 0 ) {
            if (mTopics.size() > 10 && !mTopics.contains(mTopic)){
                topicFlag = false;
                mTopic.ItemType = 1;
                // Index 5 is always in range here because the size check guarantees at least 11
                // entries.
                mTopics.add(5, mTopic);
            }
        }
        return mTopics.size();
    }

    @Override
    public Topic getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the rating prompt, 2 a Type 3 (video) topic and 0 every other topic. ItemType
        // is checked first, so the sentinel is never treated as a video.
        return mTopics.get(position).ItemType == 1 ? 1 : mTopics.get(position).Type == 3 ? 2 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, because ListView keeps
        // a separate recycle pool for each type.
        return 3;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // getItemViewType is evaluated per call, so the row kind always follows the current list
        // contents, including a just-inserted prompt.
        return  getItemViewType(position)==1?evaluateView(position,contentView,parent):
                getItemViewType(position)==2?personVideoBrowerView(position,contentView,parent):
                                            personBrowerView(position,contentView,parent);
    }
    public View evaluateView(final int position, View contentView, ViewGroup parent) {
        ViewHoldEvaluate mViewHold = null;
        // Reuses the recycled row only when its tag is a ViewHoldEvaluate. A null view or a row of
        // another kind inflates a fresh layout.
        if ((contentView != null) && ((contentView == null) || contentView.getTag() instanceof ViewHoldEvaluate)) {
            mViewHold = ( ViewHoldEvaluate) contentView.getTag();
        } else {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_evaluate_person_brower,null, false);
            mViewHold = new ViewHoldEvaluate();

            mViewHold.btnEvaluate=(TextView) contentView.findViewById(R.id.btnEvaluate);
            // The adapter itself handles the tap; onClick recognises it by the btnEvaluate id.
            mViewHold.btnEvaluate.setOnClickListener(this);

            contentView.setTag(mViewHold);
        }

        // The string resource is formatted with haoPingMoney as its argument.
        mViewHold.btnEvaluate.setText(mActivity.getString(R.string.hao_ping_money_setting,haoPingMoney));
        return contentView;
    }
    /**
     * Builds a plain topic row: avatar, tinted topic image, title, badges, location text and the
     * greeting, retry and progress controls, each chosen from the Topic at this position and the
     * logged-in ticket.
     */
    public View personBrowerView(final int position, View contentView, ViewGroup parent) {
        ViewHold mViewHold = null;
        // Reuses the recycled row only when its tag is a ViewHold; otherwise a new row is inflated
        // and its holder filled.
        if ((contentView != null) && ((contentView == null) || contentView.getTag() instanceof ViewHold)) {
            mViewHold = (ViewHold) contentView.getTag();
        } else {
            // Plain rows inflate the same layout as video rows. The video-only views are not
            // looked up here, so ProVideoLoder and video stay null in this holder.
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_peson_video_brower,
                    null, false);
            mViewHold = new ViewHold();


            mViewHold.imgHead = (ImageView) contentView.findViewById(R.id.imgHead);
            mViewHold.txtName = (TextView) contentView.findViewById(R.id.txtName);
            mViewHold.imgGender = (ImageView) contentView.findViewById(R.id.imgGender);
            mViewHold.txtAge = (TextView) contentView.findViewById(R.id.txtAge);
            mViewHold.txtTime = (TextView) contentView.findViewById(R.id.txtTime);
            mViewHold.txtLocation = (TextView) contentView.findViewById(R.id.BtnLocation);
            mViewHold.btnGreet = (TextView) contentView.findViewById(R.id.btnGreet);
            mViewHold.txtContent = (TextView) contentView.findViewById(R.id.txtContent);
            mViewHold.imgVip = (ImageView) contentView.findViewById(R.id.imgVip);
            mViewHold.imgVerify = (ImageView) contentView.findViewById(R.id.imgVerify);
            mViewHold.proWheel = (MaterialProgressWheel) contentView.findViewById(R.id.proWheel);
            mViewHold.imgErro = (ImageView) contentView.findViewById(R.id.imgErro);
            mViewHold.txtHot = (TextView) contentView.findViewById(R.id.txtHot);
            mViewHold.layGroup = (LinearLayout) contentView.findViewById(R.id.layGroup);
            mViewHold.imgGif = (GifImageView) contentView.findViewById(R.id.imgGif);
            mViewHold.imgQueen = (ImageView) contentView.findViewById(R.id.imgQueen);
            mViewHold.imgPayTime = (ImageView) contentView.findViewById(R.id.imgPayTime);
            mViewHold.txtTag01=(TextView) contentView.findViewById(R.id.txtTag01);
            mViewHold.imgTopic=(ImageView)contentView.findViewById(R.id.imgTopic);
            mViewHold.reLayout=(RelativeLayout)contentView.findViewById(R.id.reLayout);


            // All click targets share this adapter as listener; the tags set below tell onClick
            // which row was tapped.
            mViewHold.imgErro.setOnClickListener(this);
            mViewHold.btnGreet.setOnClickListener(this);
            mViewHold.layGroup.setOnClickListener(this);
            mViewHold.layGroup.setOnLongClickListener(this);
            mViewHold.imgHead.setOnClickListener(this);



            contentView.setTag(mViewHold);
        }


        // Position tags are rewritten on every bind because recycled views move between positions.
        // onClick, creatHiWindow and onLongClick read them back as Integer.
        mViewHold.imgErro.setTag(position);
        mViewHold.btnGreet.setTag(position);

        imageLoader.displayImage(mTopics.get(position).UserIcon, mViewHold.imgHead, options);

        //主题图标设置宽和颜色
        mViewHold.imgTopic.setImageDrawable(null);
        // The image area is three quarters of the screen width tall: on a 1080 px wide screen that
        // is 1080 - 270 = 810 px.
        mViewHold.reLayout.getLayoutParams().height=mWith-mWith/4;
        // The image was cleared just above so a recycled row does not flash another topic's
        // picture. The background colour then cycles with position mod 3, so neighbouring rows
        // differ while the image is loading or missing. Position is never negative, so num is
        // always 0, 1 or 2.
        int num=position%3;
        if(num==0) {
            mViewHold.imgTopic.setBackgroundColor(0xff64c896);
        }
        else if(num==1){
            mViewHold.imgTopic.setBackgroundColor(0xffff966e);
        }
        else if(num==2){
            mViewHold.imgTopic.setBackgroundColor(0xff82c369);
        }

        imageLoader.displayImage(mTopics.get(position).TopicImage, mViewHold.imgTopic, optionsTopic);



        // The avatar tap casts this tag to Integer for the intent extra, so UserId must hold an
        // Integer value.
        mViewHold.imgHead.setTag(mTopics.get(position).UserId);
        mViewHold.imgGif.setTag("imgGif"+position);

        //内容
        mViewHold.txtContent.setText(mTopics.get(position).Title);
        // Name and badge views are filled by Utility.bindUserTitle from this topic.
        Utility.bindUserTitle(mTopics.get(position), mViewHold.txtName, mViewHold.imgGender,
                mViewHold.txtAge, mViewHold.imgVip, mViewHold.imgVerify);

        //标签
        if (mTopics.get(position).IsPayChat == 0) {
            mViewHold.imgPayTime.setVisibility(View.GONE);
        } else {
            mViewHold.imgPayTime.setVisibility(View.VISIBLE);
        }
        if (mTopics.get(position).IsQueen == 0) {
            mViewHold.imgQueen.setVisibility(View.GONE);
        } else {
            mViewHold.imgQueen.setVisibility(View.VISIBLE);
        }



        mViewHold.txtTag01.setVisibility(View.GONE);

        //显示距离
        if (TataApplication.getTicket()==null){
            // Without a login ticket there is no own position or user id. Only the city, or a
            // fixed placeholder when the city is empty, is shown with no distance; the greet
            // button stays visible and the status views are hidden.
            if(mTopics.get(position).City != null && mTopics.get(position).City.length()>0){
                mViewHold.txtLocation.setText(mTopics.get(position).City);
            } else {
                mViewHold.txtLocation.setText("火星");
            }
            mViewHold.btnGreet.setVisibility(View.VISIBLE);
            mViewHold.imgErro.setVisibility(View.GONE);
            mViewHold.proWheel.setVisibility(View.GONE);
        }
        else if (mTopics.get(position).UserId.equals(TataApplication.getTicket().UserId)) {//自己的话
            if (mTopics.get(position).City != null && mTopics.get(position).City.length() > 0) {
                mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");
            } else {
                mViewHold.txtLocation.setText("火星");
            }
            mViewHold.btnGreet.setVisibility(View.GONE);

            if (mTopics.get(position).SubmitStuas == 0) {
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.GONE);
            } else if (mTopics.get(position).SubmitStuas == 1) {//正在提交
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.VISIBLE);
            } else if (mTopics.get(position).SubmitStuas == 2) {//提交失败
                mViewHold.imgErro.setVisibility(View.VISIBLE);
                mViewHold.proWheel.setVisibility(View.GONE);
            }
        } else {//别人的话
            // Another user's topic: the distance is computed only when both this topic and the
            // ticket have non-zero coordinates. A zero on either side falls back to the 100m text.
            if (mTopics.get(position).City != null && mTopics.get(position).City.length() > 0) {
                if (mTopics.get(position).LatY != 0 && mTopics.get(position).LonX != 0
                        && TataApplication.getTicket().LonX != 0 && TataApplication.getTicket().LatY != 0) {
                    double m = MapUtils.getDistance(mTopics.get(position).LonX, mTopics.get(position).LatY,
                            TataApplication.getTicket().LonX, TataApplication.getTicket().LatY);
                    // The thresholds treat the distance as metres and never show less than 100.
                    // For example, 2500 gives "2km" because the int cast truncates, 350 gives
                    // "350m", and 80 gives "100m".
                    if (m >= 1000) {
                        int in = (int) (m / 1000);
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + in + "km");
                    } else if (m > 100) {
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + (int) m + "m");
                    } else {
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");
                    }

                } else {
                    mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");

                }
            } else {
                mViewHold.txtLocation.setText("火星");
            }


            // For other users' topics, SubmitStuas tracks the greeting: 0 offers the greet button,
            // 1 swaps it for the wheel, and 2 swaps it for the error icon.
            if (mTopics.get(position).SubmitStuas == 0) {//未打招呼
                mViewHold.btnGreet.setVisibility(View.VISIBLE);
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.GONE);

            } else if (mTopics.get(position).SubmitStuas == 1) {//正在提交
                mViewHold.btnGreet.setVisibility(View.GONE);
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.VISIBLE);
            } else if (mTopics.get(position).SubmitStuas == 2) {//提交失败
                mViewHold.btnGreet.setVisibility(View.GONE);
                mViewHold.imgErro.setVisibility(View.VISIBLE);
                mViewHold.proWheel.setVisibility(View.GONE);
            }
        }
        // The greet button style is set on every bind so recycled rows lose their old style. A
        // pay-chat topic takes precedence over a hot one, and any other topic gets the normal
        // style.
        if (mTopics.get(position).IsPayChat != 0) {//付费私聊
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_pay_time, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_pay_time));

            mViewHold.txtTag01.setText("技能："+mTopics.get(position).GoodAt);

        }else if (mTopics.get(position).FullHot == 1) {//热门
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_hot, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_hot));
        } else {//普通
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_normal, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_nomal));
        }
        if (mTopics.get(position).FullHot == 1) {
            mViewHold.txtHot.setVisibility(View.GONE);
        } else {
            mViewHold.txtHot.setVisibility(View.GONE);
        }

        // CreateTime is taken as epoch milliseconds for Date and formatted by StringUtils with the
        // MM-dd pattern.
        mViewHold.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(
                mTopics.get(position).CreateTime), "MM-dd"));

        // Any GIF left in the recycled imgGif is recycled to free its native frame memory. The
        // isRecycled check avoids recycling the same drawable twice across binds.
        GifDrawable gifDrawable2 = (GifDrawable) mViewHold.imgGif.getDrawable();//得到Gif图片
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) gifDrawable2.recycle();
        return contentView;
    }
    /**
     * Builds a video topic row with the same bindings as personBrowerView, plus a square media
     * area, a reLayout tag that lets playItem find the row, and a reset of any player left on the
     * recycled holder.
     */
    public View personVideoBrowerView(final int position, View contentView, ViewGroup parent) {
        ViewHold mViewHold = null;
        if ((contentView != null) && ((contentView == null) || contentView.getTag() instanceof ViewHold)) {
            mViewHold = (ViewHold) contentView.getTag();
        } else {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_peson_video_brower,
                    null, false);
            mViewHold = new ViewHold();


            mViewHold.imgHead = (ImageView) contentView.findViewById(R.id.imgHead);
            mViewHold.txtName = (TextView) contentView.findViewById(R.id.txtName);
            mViewHold.imgGender = (ImageView) contentView.findViewById(R.id.imgGender);
            mViewHold.txtAge = (TextView) contentView.findViewById(R.id.txtAge);
            mViewHold.txtTime = (TextView) contentView.findViewById(R.id.txtTime);
            mViewHold.reLayout=(RelativeLayout)contentView.findViewById(R.id.reLayout);
            mViewHold.txtLocation = (TextView) contentView.findViewById(R.id.BtnLocation);
            mViewHold.btnGreet = (TextView) contentView.findViewById(R.id.btnGreet);
            mViewHold.txtContent = (TextView) contentView.findViewById(R.id.txtContent);
            mViewHold.imgVip = (ImageView) contentView.findViewById(R.id.imgVip);
            mViewHold.imgVerify = (ImageView) contentView.findViewById(R.id.imgVerify);
            mViewHold.proWheel = (MaterialProgressWheel) contentView.findViewById(R.id.proWheel);
            mViewHold.imgErro = (ImageView) contentView.findViewById(R.id.imgErro);
            mViewHold.txtHot = (TextView) contentView.findViewById(R.id.txtHot);
            mViewHold.layGroup = (LinearLayout) contentView.findViewById(R.id.layGroup);
            mViewHold.imgGif = (GifImageView) contentView.findViewById(R.id.imgGif);
            mViewHold.imgQueen = (ImageView) contentView.findViewById(R.id.imgQueen);
            mViewHold.imgPayTime = (ImageView) contentView.findViewById(R.id.imgPayTime);
            mViewHold.txtTag01=(TextView) contentView.findViewById(R.id.txtTag01);
            mViewHold.imgTopic=(ImageView)contentView.findViewById(R.id.imgTopic);
            // Video-only views. Only this builder looks them up, so only video-row holders can be
            // played.
            mViewHold.ProVideoLoder=(MaterialProgressWheel)contentView.findViewById(R.id.ProVideoLoder);
            mViewHold.video=(ScalableVideoView)contentView.findViewById(R.id.video);

            mViewHold.imgErro.setOnClickListener(this);
            mViewHold.btnGreet.setOnClickListener(this);
            mViewHold.layGroup.setOnClickListener(this);
            mViewHold.layGroup.setOnLongClickListener(this);
            mViewHold.imgHead.setOnClickListener(this);


            contentView.setTag(mViewHold);
        }
        // playItem and stopItem find this row with findViewWithTag("reLayout" + position) and then
        // read the ViewHold from its parent, so reLayout must stay a direct child of the row root
        // that carries the holder tag.
        mViewHold.reLayout.setTag("reLayout" + position);
        // Video rows are square: the media area is as tall as the screen is wide.
        mViewHold.reLayout.getLayoutParams().height=mWith;
        mViewHold.imgErro.setTag(position);
        mViewHold.btnGreet.setTag(position);

        // A recycled holder may still own a player from its previous position, so playback is
        // stopped and released and the cover image shown before rebinding.
        mViewHold.ProVideoLoder.setVisibility(View.GONE);
        mViewHold.imgTopic.setVisibility(View.VISIBLE);
        mViewHold.video.setVisibility(View.INVISIBLE);
        mViewHold.video.stop();
        mViewHold.video.release();
        // If this holder was the active one, clearing currentViewViewHold keeps playItem and
        // onPuaseVideo from acting on a row that now shows another topic.
        if (mViewHold == currentViewViewHold) currentViewViewHold = null;

        imageLoader.displayImage(mTopics.get(position).UserIcon, mViewHold.imgHead, options);

        //主题图标设置颜色
        mViewHold.imgTopic.setImageDrawable(null);
        int num=position%3;
        if(num==0) {
            mViewHold.imgTopic.setBackgroundColor(0xff64c896);
        }
        else if(num==1){
            mViewHold.imgTopic.setBackgroundColor(0xffff966e);
        }
        else if(num==2){
            mViewHold.imgTopic.setBackgroundColor(0xff82c369);
        }

        imageLoader.displayImage(mTopics.get(position).TopicImage, mViewHold.imgTopic, optionsTopic);



        mViewHold.imgHead.setTag(mTopics.get(position).UserId);
        mViewHold.imgGif.setTag("imgGif"+position);

        //内容
        mViewHold.txtContent.setText(mTopics.get(position).Title);
        Utility.bindUserTitle(mTopics.get(position), mViewHold.txtName, mViewHold.imgGender,
                mViewHold.txtAge, mViewHold.imgVip, mViewHold.imgVerify);

        //标签
        if (mTopics.get(position).IsPayChat == 0) {
            mViewHold.imgPayTime.setVisibility(View.GONE);
        } else {
            mViewHold.imgPayTime.setVisibility(View.VISIBLE);
        }
        if (mTopics.get(position).IsQueen == 0) {
            mViewHold.imgQueen.setVisibility(View.GONE);
        } else {
            mViewHold.imgQueen.setVisibility(View.VISIBLE);
        }


        mViewHold.txtTag01.setVisibility(View.GONE);

        //显示距离
        if (TataApplication.getTicket()==null){
            if(mTopics.get(position).City != null && mTopics.get(position).City.length()>0){
                mViewHold.txtLocation.setText(mTopics.get(position).City);
            } else {
                mViewHold.txtLocation.setText("火星");
            }
            mViewHold.btnGreet.setVisibility(View.VISIBLE);
            mViewHold.imgErro.setVisibility(View.GONE);
            mViewHold.proWheel.setVisibility(View.GONE);
        }
        else if (mTopics.get(position).UserId.equals(TataApplication.getTicket().UserId)) {//自己的话
            if (mTopics.get(position).City != null && mTopics.get(position).City.length() > 0) {
                mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");
            } else {
                mViewHold.txtLocation.setText("火星");
            }
            mViewHold.btnGreet.setVisibility(View.GONE);

            if (mTopics.get(position).SubmitStuas == 0) {
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.GONE);
            } else if (mTopics.get(position).SubmitStuas == 1) {//正在提交
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.VISIBLE);
            } else if (mTopics.get(position).SubmitStuas == 2) {//提交失败
                mViewHold.imgErro.setVisibility(View.VISIBLE);
                mViewHold.proWheel.setVisibility(View.GONE);
            }
        } else {//别人的话
            if (mTopics.get(position).City != null && mTopics.get(position).City.length() > 0) {
                if (mTopics.get(position).LatY != 0 && mTopics.get(position).LonX != 0
                        && TataApplication.getTicket().LonX != 0 && TataApplication.getTicket().LatY != 0) {
                    double m = MapUtils.getDistance(mTopics.get(position).LonX, mTopics.get(position).LatY,
                            TataApplication.getTicket().LonX, TataApplication.getTicket().LatY);
                    if (m >= 1000) {
                        int in = (int) (m / 1000);
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + in + "km");
                    } else if (m > 100) {
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + (int) m + "m");
                    } else {
                        mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");
                    }

                } else {
                    mViewHold.txtLocation.setText(mTopics.get(position).City + " " + "100m");

                }
            } else {
                mViewHold.txtLocation.setText("火星");
            }


            if (mTopics.get(position).SubmitStuas == 0) {//未打招呼
                mViewHold.btnGreet.setVisibility(View.VISIBLE);
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.GONE);

            } else if (mTopics.get(position).SubmitStuas == 1) {//正在提交
                mViewHold.btnGreet.setVisibility(View.GONE);
                mViewHold.imgErro.setVisibility(View.GONE);
                mViewHold.proWheel.setVisibility(View.VISIBLE);
            } else if (mTopics.get(position).SubmitStuas == 2) {//提交失败
                mViewHold.btnGreet.setVisibility(View.GONE);
                mViewHold.imgErro.setVisibility(View.VISIBLE);
                mViewHold.proWheel.setVisibility(View.GONE);
            }
        }
        if (mTopics.get(position).IsPayChat != 0) {//付费私聊
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_pay_time, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_pay_time));

            mViewHold.txtTag01.setText("技能："+mTopics.get(position).GoodAt);

        }else if (mTopics.get(position).FullHot == 1) {//热门
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_hot, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_hot));
        } else {//普通
            mViewHold.btnGreet.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_greet_normal, 0, 0, 0);
            mViewHold.btnGreet.setTextColor(mActivity.getResources().getColor(R.color.lib_txt_greet_nomal));
        }
        if (mTopics.get(position).FullHot == 1) {
            mViewHold.txtHot.setVisibility(View.GONE);
        } else {
            mViewHold.txtHot.setVisibility(View.GONE);
        }

        mViewHold.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(
                mTopics.get(position).CreateTime), "MM-dd"));

        GifDrawable gifDrawable2 = (GifDrawable) mViewHold.imgGif.getDrawable();//得到Gif图片
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) gifDrawable2.recycle();
        return contentView;
    }
    /**
     * Starts inline playback for the row at position and stops the row that played before. A
     * second call for the same position does nothing while its player is active; if that player
     * was released meanwhile, playback starts again.
     */
    public void playItem(ListItem newListItem, View currentView, int position){
        if (position == currentViewposition) {
            if (currentViewViewHold != null) return;
        }
        else {
            // When switching rows, the previous player is stopped and released and its cover image
            // restored before another one starts.
            if (currentViewViewHold != null) {
                ViewHold viewHold = currentViewViewHold;
                viewHold.video.stop();
                viewHold.video.release();
                viewHold.imgTopic.setVisibility(View.VISIBLE);
                viewHold.video.setVisibility(View.INVISIBLE);

                currentViewViewHold = null;
            }
        }
        // Only video topics play, and only when their row is currently attached to mListView. For
        // an off-screen row nothing starts, though any previously playing row has already been
        // stopped above.
        if (mTopics.get(position).Type == 3) {
            ViewGroup viewgroupMain = (ViewGroup)mListView.findViewWithTag("reLayout"+position);
            if (viewgroupMain != null) {
                currentViewposition = position;
                // The holder is stored on the row root, which is reLayout's parent.
                ViewGroup viewgroup = (ViewGroup) viewgroupMain.getParent();
                ViewHold viewHold = (ViewHold) viewgroup.getTag();
                currentViewViewHold = viewHold;
                playVideo(mTopics.get(position), viewHold.video, position, viewHold.imgTopic, viewHold.ProVideoLoder);
            }
        }
    }
    /**
     * Releases the player of the row for this position if that row is on screen. It clears
     * currentViewViewHold when that row is the one playing.
     */
    public void stopItem(ListItem newListItem, View currentView, int position){
        // Unlike playItem, this only releases the player; currentViewposition keeps its value.
        if(mTopics.get(position).Type==3){
            ViewGroup viewgroupMain = (ViewGroup)mListView.findViewWithTag("reLayout"+position);
            if (viewgroupMain == null) return;
            ViewGroup viewgroup=(ViewGroup)viewgroupMain.getParent();
            ViewHold viewHold=(ViewHold)viewgroup.getTag();

            viewHold.video.release();
            viewHold.imgTopic.setVisibility(View.VISIBLE);
            viewHold.video.setVisibility(View.INVISIBLE);
            if (viewHold == currentViewViewHold) currentViewViewHold = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap requires a ticket with a non-blank nickname. Without one, a login toast is
        // shown and nothing else happens, so creatHiWindow reached from here always has a ticket.
        if(TataApplication.getTicket()==null||TataApplication.getTicket().UserNick==null||TataApplication.getTicket().UserNick.trim().length()<=0){
            Utility.showToast(mActivity.getApplicationContext(), "想看更多内容，请登录", Toast.LENGTH_LONG);
            return;
        }
        // Tapping the error icon asks the listener to resubmit the topic at the tagged position.
        if (v.getId() == R.id.imgErro) {
            int position = (Integer) v.getTag();
            personalBrowerListener.postTopicReset(mTopics.get(position));
        } else if (v.getId() == R.id.btnGreet) {
            creatHiWindow(v);
        }
        else  if(v.getId()== R.id.imgHead){
                // An avatar tap opens the profile screen through the usershow action, passing the
                // user id from the avatar tag. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
                // in the task to the front by finishing the activities above it.
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", (Integer) v.getTag());
                mActivity.startActivity(intent);
        }
        else if (v.getId() == R.id.layGroup) {
                // A row body tap hides the video and shows the cover, then opens the same profile
                // screen for the topic at the position in the holder's imgErro tag. The video null
                // check covers plain rows, whose holder has no video view.
                ViewHold mViewHold = (ViewHold) v.getTag();
                if (mViewHold.video != null) {
                    mViewHold.video.setVisibility(View.INVISIBLE);
                    mViewHold.imgTopic.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", mTopics.get(((Integer) (mViewHold.imgErro.getTag()))).UserId);
                mActivity.startActivity(intent);
        }
        else if(v.getId()==R.id.btnEvaluate){

            // The flag is set before the prompt is removed so that the notifyDataSetChanged call
            // below cannot let getCount insert it again.
            mFlagEvaluate=1;
            mTopics.remove(mTopic);
            // Opens the app's store page through a market: URI. If starting it throws, for example
            // when no app handles that scheme, a web page is opened instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
                mActivity.startActivity(intent);
                TataApplication.getAppSetting().setGivenGood(1);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://m.app.xiaomi.com/detail/90690"));
                mActivity.startActivity(intent);
            }
            // The rating is recorded whichever page was opened.
            TataApplication.getAppSetting().setGivenGood(1);
            notifyDataSetChanged();
        }
    }
    /**
     * Handles the greet button for the row whose position is in the button's tag, and does nothing
     * on the user's own topic. Otherwise, an existing conversation from the local database is
     * reopened; the pay-chat, VIP and new-chat branches are tried only when no conversation
     * exists.
     */
    public void creatHiWindow(View v){
        int position = (Integer) v.getTag();
        if (!mTopics.get(position).UserId.equals(TataApplication.getTicket().UserId)) //不是自己
        {
            MessageDialogue mMessageDialogue=TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId,mTopics.get(position).UserId);
            if (mMessageDialogue==null) {
                // With no conversation, a pay-chat topic goes to the listener, and a hot topic
                // makes a non-VIP user (IsVip below 1) confirm before opening VipActivity. Every
                // other case starts a new chat built from the topic, with its title passed as the
                // request text.
                if (mTopics.get(position).IsPayChat != 0) {//付费私聊

                    personalBrowerListener.postPayTime(mTopics.get(position));

                }
                else if (mTopics.get(position).FullHot == 1 && TataApplication.getTicket().IsVip <1) {
                    //弹出消息窗口
                    Utility.showConfirmDialog(
                            mActivity,
                            v.getContext().getResources()
                                    .getString(R.string.txt_dialog_topic_vip_hide),
                            v.getContext().getResources()
                                    .getString(R.string.txt_dialog_photo_vip_canfirm),
                            v.getContext().getResources()
                                    .getString(R.string.txt_dialog_photo_vip_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(),
                                            VipActivity.class);
                                    v.getContext().startActivity(intent);
                                }

                            }
                    );

                }
                else {
                    MessageDialogue mMessageDialogue1 = MessageDialogue.switchBaseUserToMessageDialogue(mTopics.get(position));
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue1);
                    intent.putExtra("MESSAGE_DIALOGUE_SEND_REQUSTE",mTopics.get(position).Title);
                    mActivity.startActivity(intent);
                }
            }
            else {
                // An existing conversation is opened as it is, without the topic title.
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("MESSAGE_DIALOGUE",mMessageDialogue);
                mActivity.startActivity(intent);
            }
        }


    }

    @Override
    public boolean onLongClick(View v) {
        // Only users with RoleLevel 20 or higher get the manage dialog, and that long press is
        // consumed. Other long presses return false and stay unconsumed.
        if (v.getId() == R.id.layGroup && TataApplication.getTicket() != null&&
                TataApplication.getTicket().RoleLevel >=20) {
            ViewHold mViewHold = (ViewHold) v.getTag();
            // The row position comes from the imgErro tag written during binding.
            final int position = (Integer) mViewHold.imgErro.getTag();
            ManagerTopicItemDialog dialog=new ManagerTopicItemDialog(mActivity, new ManagerTopicItemDialog.OnManagerTopicItemDialogListener() {
                @Override
                public void onItem(int type) {
                    // Both menu choices forward their type to the listener unchanged; any other
                    // value is ignored.
                    if(type==1){
                        personalBrowerListener.manageTopic(mTopics.get(position),type);
                    }
                    else if(type==2){
                        personalBrowerListener.manageTopic(mTopics.get(position),type);
                    }
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // After show(), the dialog window is sized to the screen width minus 40 dp, with
            // height wrapping its content.
            dialog.getWindow().setLayout(mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, 40), WindowManager.LayoutParams.WRAP_CONTENT);
            return true;
        }
        return false;
    }

    /**
     * Resolves the local file for the topic's video on a worker thread, then either plays it or
     * downloads it first on the main thread. currentTopic is set before the thread starts, so a
     * later call for another topic makes this topic's download skip playback.
     */
    public void playVideo(final Topic mTopic,final ScalableVideoView videoView, final int postion, final ImageView imageView,final MaterialProgressWheel ProVideoLoder ){
        currentTopic= mTopic;
        new Thread(new Runnable(){
            public void run(){
                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                String sFile="";
                // A remote URL maps to the directory from FileUtils.creatFileCacheSound plus the
                // MD5 of the URL, so the same URL always gives the same file; any other Url is
                // used as a local path.
                if(mTopic.Url.contains("http://") || mTopic.Url.contains("https://")){
                    sFile = FileUtils.creatFileCacheSound(mActivity) + md5.generate(mTopic.Url);
                }
                else {
                    sFile = mTopic.Url;
                }



                // The existence check runs on the worker thread. Both outcomes are posted to the
                // main looper because they touch views.
                if(FileUtils.isFileExist(sFile)) {
                    final String finalSFile = sFile;
                    android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                    mHandler .post(new Runnable() {
                        public void run() {
                            playTextureVide(videoView, finalSFile, imageView, ProVideoLoder);
                        }
                    });
                }
                else{
                    final String finalSFile=sFile;
                    android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                    mHandler .post(new Runnable() {
                        public void run() {
                            downloaderVideo(finalSFile,mTopic,postion,imageView,videoView,ProVideoLoder);
                        }
                    });
                }

            }
        }).start();
    }



    /**
     * Plays a local file in the texture-backed video view, keeping the cover image shown until
     * frames arrive. Any exception during setup hides the video and leaves the cover shown.
     */
    public  void    playTextureVide(final ScalableVideoView videoView ,String files,final ImageView imageView,final MaterialProgressWheel ProVideoLoder){
        try {
            // Visibility follows the surface: a size change or a frame update while the cover is
            // showing hides the cover, and destroying the surface brings it back.
            videoView.setScalableVideoViewListener(new ScalableVideoView.ScalableVideoViewListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    videoView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        videoView.setVisibility(View.INVISIBLE);
                        imageView.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    if(imageView.getVisibility()==View.VISIBLE){
                        videoView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            });
            // The video view is made visible so its surface can be created, while the cover stays
            // visible until onSurfaceTextureUpdated hides it.
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            videoView.setDataSource(files);
            // Playback begins only in onPrepared, once the player is ready.
            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setLooping(true);
        }
        catch (Exception e){
            videoView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Downloads the topic's video to sFile with HttpTools. Once a non-empty file is written and
     * the topic is still currentTopic, it calls playVideo again, which now finds the file and
     * plays it. SendStatus on the topic tracks the download: 2 while running, 0 after a finish,
     * and 1 after an error or cancel.
     */
    public void downloaderVideo(final String sFile,final Topic mTopic,final int postion,final ImageView imageView,final ScalableVideoView videoView,final MaterialProgressWheel ProVideoLoder){
        if(httpTools==null){
            httpTools=new HttpTools(mActivity);
        }
        httpTools.download(mTopic.Url,  sFile,true, new HttpCallback() {
            @Override
            public void onStart() {
                // Marks the download as running; onFinish acts only while this value is still 2,
                // so a finish after an error or cancel is ignored.
                mTopic.SendStatus=2;
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ProVideoLoder.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFinish() {
                if(mTopic.SendStatus==2) {
                    mTopic.SendStatus = 0;
                    ProVideoLoder.setVisibility(View.GONE);
                    if(FileUtils.isFileExist(sFile)){
                        File file =new File(sFile);
                        if(file.length()>0){
                            // Plays only if the user has not moved on to another topic since this
                            // download started.
                            if(currentTopic==mTopic) {
                                imageView.setVisibility(View.GONE);
                                playVideo(mTopic,videoView,postion,imageView,ProVideoLoder);
                            }
                        }
                        else{
                            // An empty file is deleted so the next attempt downloads again instead
                            // of finding an empty file and trying to play it. The toast wording
                            // depends on whether FileUtils reports enough free space.
                            file.delete();
                            if(FileUtils.isEnoughForDownload(100000)) {
                                Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                            }
                            else{
                                Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                            }
                        }
                    }


                }

            }

            @Override
            public void  onResult(String string) {

            }

            @Override
            public void onError(VolleyError e) {
                // The failure toast tells a general error apart from low storage, using the same
                // space check as onFinish.
                if(FileUtils.isEnoughForDownload(100000)) {
                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                }
                else{
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
                // Status 1 marks the failed download, and notifyDataSetChanged rebinds the rows so
                // the video row resets its player and cover.
                mTopic.SendStatus = 1;
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                mTopic.SendStatus = 1;
                notifyDataSetChanged();
            }

            @Override
            public void onLoading(final long count, final long current) {
                // Progress is the downloaded fraction rounded to two decimals: for 1234 of 5000,
                // the fraction is 0.2468, times 100 it rounds to 25, and 25 / 100 gives 0.25. The
                // wheel is updated only when the fraction grows, so callbacks with the same
                // rounded value post nothing.
                float fpro=(float) current/(float)count;
                fpro=(float)Math.round(fpro*100)/100;
                if (mTopic.Progress <fpro)
                {
                    mTopic.Progress= fpro;
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ProVideoLoder.setProgress(mTopic.Progress);
                        }
                    });
                }
            }
        });

    }
    /**
     * Builds the greeting popup for the topic at postion with three choices, each sent to the
     * listener as a type: Hi as 1, Hug as 2 and Kiss as 3. Unless its AppSetting hint flag is set,
     * Kiss or Hug first shows a HiHintDialog and posts only when that dialog is confirmed.
     */
    private PopupWindow makeDownPopupMenu(final int postion) {
        PopupWindow window = new PopupWindow(mActivity);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.lib_hi_layout, null);

        TextView btnKiss = (TextView) contentView.findViewById(R.id.btnKiss);
        btnKiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each choice dismisses the popup held in menuPushPopup before acting.
                menuPushPopup.dismiss();
                // A new AppSetting is created on each tap to read the hint flag.
                AppSetting mAppSetting = new AppSetting();
                if(!mAppSetting.getHintKissCheck()){
                    HiHintDialog mReportDialog = new HiHintDialog(mActivity,
                            new HiHintDialog.HiHintListener() {
                                @Override
                                public void hihintOk(int type) {
                                    personalBrowerListener.postHi(mTopics.get(postion), 3, postion);
                                }
                            }, 1);
                    mReportDialog.show();
                    mReportDialog.setCanceledOnTouchOutside(false);
                    mReportDialog
                            .getWindow()
                            .setLayout(
                                    mActivity.getWindowManager().getDefaultDisplay()
                                            .getWidth()
                                            - Utility.dip2px(mActivity,
                                            40), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                else{
                    personalBrowerListener.postHi(mTopics.get(postion), 3, postion);
                }
            }
        });

        TextView btnHug = (TextView) contentView.findViewById(R.id.btnHug);
        btnHug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                AppSetting mAppSetting = new AppSetting();
                if(!mAppSetting.getHintHugCheck()){
                    HiHintDialog mReportDialog = new HiHintDialog(mActivity,
                            new HiHintDialog.HiHintListener() {
                        @Override
                        public void hihintOk(int type) {
                            personalBrowerListener.postHi(mTopics.get(postion), 2, postion);
                        }
                    }, 2);
                    mReportDialog.show();
                    mReportDialog.setCanceledOnTouchOutside(false);
                    mReportDialog
                            .getWindow()
                            .setLayout(
                                    mActivity.getWindowManager().getDefaultDisplay()
                                            .getWidth()
                                            - Utility.dip2px(mActivity,
                                            40), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                else{
                personalBrowerListener.postHi(mTopics.get(postion), 2,postion);
                }
            }
        });
        TextView btnHi = (TextView) contentView.findViewById(R.id.btnHi);
        btnHi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                personalBrowerListener.postHi(mTopics.get(postion), 1, postion);
            }
        });

        window.setContentView(contentView);
        window.setAnimationStyle(R.style.animation_scale_x);
        window.setBackgroundDrawable(mActivity.getResources().getDrawable(
                android.R.color.transparent));
        window.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup is focusable, accepts outside touches and has a background drawable set, so a
        // tap outside it closes it.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * Stops and releases the active row's player and restores its cover; it does nothing when no
     * row is playing. currentViewposition is kept, so a later playItem for the same position
     * starts playback again.
     */
    public void onPuaseVideo() {
        if (currentViewViewHold != null) {
            ViewHold viewHold = currentViewViewHold;
            viewHold.video.stop();
            viewHold.video.release();
            viewHold.imgTopic.setVisibility(View.VISIBLE);
            viewHold.video.setVisibility(View.INVISIBLE);

            currentViewViewHold = null;
        }
    }

    /**
     * One holder class serves plain and video rows. ProVideoLoder and video stay null in plain
     * rows because only personVideoBrowerView looks them up.
     */
    public class ViewHold {
        public ImageView imgHead, imgGender, imgVip, imgVerify, imgErro,imgQueen, imgPayTime,imgTopic
               ;
        public TextView txtName, txtAge, txtTime, txtLocation, btnGreet, txtContent, txtHot,txtTag01;
        public LinearLayout layGroup;
        public MaterialProgressWheel proWheel;
        public GifImageView imgGif;
        public RelativeLayout reLayout;
        public MaterialProgressWheel ProVideoLoder;
        public ScalableVideoView video;
    }
    /**
     * Holder for the rating prompt row, whose only bound view is the button.
     */
    public class ViewHoldEvaluate {

        public TextView btnEvaluate;

    }

}
