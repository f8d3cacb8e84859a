/*
 * Feeds a ListView with service topics, binding each Topic to a row with avatar, picture, title,
 * price and action button, and inserting one rating-prompt row into long lists. Taps go through
 * one click handler that reads positions or user ids stored in view tags, then starts a video-call
 * request, a pay flow, a profile screen, a chat or inline playback. Inline playback of video and
 * sound topics is driven from outside through playItem, stopItem and onPuaseVideo, while
 * currentViewposition and currentViewViewHold remember the one row that owns the player. Media
 * files are resolved to a local cache path on a worker thread, downloaded when absent, then played
 * looping on the main thread, and the row swaps between picture and video as surface events
 * arrive.
 */
package com.dalrotia.tata.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.avsdk.QavsdkApplication;
import com.tencent.avsdk.control.QavsdkControl;
import com.yqritc.scalablevideoview.ScalableVideoView;
import com.dalrotia.listener.PersonalBrowerListener;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.LoginViewSteam;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.activity.VideoCallStreamAcitivity;
import com.dalrotia.tata.libs.dialog.HiHintDialog;
import com.dalrotia.tata.libs.dialog.ManagerTopicItemDialog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.ListItem;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.ServiceUserInforAcitvity;
import com.dalrotia.tata.main.ui.VipActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click and long-click listener for every row child, so each handler branches on the
 * id of the clicked view.
 */
public class ServicePersonTopicAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<Topic> mTopics;
    private Activity mActivity;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsTopic;
    private ListView mListView;
    /**
     * Loaded from AppSetting in the constructor; while it stays at or below 0, getCount keeps
     * inserting the rating row.
     */
    private int mFlagEvaluate = 0;
    /**
     * Amount text shown on the rating button; the default is replaced by the app setting in the
     * constructor.
     */
    private String haoPingMoney = "200";
    private PersonalBrowerListener personalBrowerListener;
    /**
     * One shared instance used as the rating row; because it is always the same object, contains
     * and remove can find it in mTopics.
     */
    private Topic mTopic = new Topic();
    private boolean topicFlag = true;
    /**
     * Screen width in pixels, read once in the constructor; it sizes the media area of each row.
     */
    private int mWith = 0;
    /**
     * Position of the row that last started playing, -1 before any; it is kept after a pause so
     * playItemCurrentPostion can resume that row.
     */
    private int currentViewposition = -1;
    /**
     * Holder of the row that currently owns the player, or null when nothing plays; playItem and
     * onPuaseVideo clear it after stopping that row.
     */
    private ViewHold currentViewViewHold = null;
    /**
     * Must hold the window returned by makeDownPopupMenu before its buttons are tapped, since
     * their handlers dismiss this field.
     */
    private PopupWindow menuPushPopup;

    /**
     * Last topic passed to playVideo; a finished download only starts playback when its topic is
     * still this one.
     */
    private Topic currentTopic = null;
    /**
     * Shared downloader; when the caller passes null, downloaderVideo creates one on first use.
     */
    private HttpTools httpTools;


    public ServicePersonTopicAdapter(ListView mListView, ArrayList<Topic> mTopics, PersonalBrowerListener personalBrowerListener, Activity mActivity, HttpTools httpTools) {
        super();
        this.mTopics = mTopics;
        this.personalBrowerListener = personalBrowerListener;
        this.mActivity = mActivity;
        this.mListView = mListView;
        mWith = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        // Avatar options show the default user icon while loading, for empty URIs and on failure,
        // and clear the view first so a recycled row never shows the previous avatar.
        options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default).build();
        // Topic image options set no placeholder, so the per-row background color set in
        // personBrowerView stays visible until the image arrives.
        optionsTopic = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).cacheOnDisk(true).build();

        TataApplication.getAppSetting();
        // A stored value above 0 means the user already rated, and the rating row is never
        // inserted.
        this.mFlagEvaluate = AppSetting.getGivenGood();
        haoPingMoney = TataApplication.getAppSetting().getHaoPingMoney();

        this.httpTools = httpTools;
    }


    @Override
    public int getCount() {
        // insert the rating prompt item at position 5 until the user has rated the app
        if (mFlagEvaluate <= 0 && mTopics.size() > 10 && !mTopics.contains(mTopic)) {
            topicFlag = false;
            // ItemType 1 makes getItemViewType route this row to evaluateView. Because the insert
            // runs inside getCount, the list grows when the adapter is first counted: with 11
            // topics the rating row lands at index 5 and the count becomes 12, and contains blocks
            // a second insert on later calls.
            mTopic.ItemType = 1;
            mTopics.add(5, mTopic);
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
        // Rows map to view type 1 for the rating row or 2 for a topic row; both stay below
        // getViewTypeCount, which ListView needs for recycling.
        return mTopics.get(position).ItemType == 1 ? 1 : 2;
    }

    @Override
    public int getViewTypeCount() {
        // Three types cover the values 0 to 2, which includes both types actually returned.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 2 rows get the topic layout, every other row the rating layout.
        return getItemViewType(position) == 2 ? personBrowerView(position, convertView, parent) : evaluateView(position, convertView, parent);
    }

    /**
     * Binds the rating row: one button whose text embeds haoPingMoney and whose clicks reach
     * onClick as btnEvaluate.
     */
    public View evaluateView(int position, View convertView, ViewGroup parent) {
        ViewHoldEvaluate mViewHold;
        // A recycled view whose tag is not a ViewHoldEvaluate came from another layout, so a fresh
        // one is inflated instead of casting the tag.
        if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHoldEvaluate))) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_evaluate_person_brower, null, false);
            mViewHold = new ViewHoldEvaluate();
            mViewHold.btnEvaluate = (TextView) convertView.findViewById(R.id.btnEvaluate);
            mViewHold.btnEvaluate.setOnClickListener(this);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHoldEvaluate) convertView.getTag();
        }
        mViewHold.btnEvaluate.setText(mActivity.getString(R.string.hao_ping_money_setting, haoPingMoney));
        return convertView;
    }

    /**
     * Binds a topic row. Each call rewrites every view the holder caches, because a recycled row
     * still carries state from its previous position, including a video that may still be playing.
     */
    public View personBrowerView(int position, View convertView, ViewGroup parent) {
        ViewHold mViewHold;
        if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHold))) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_person_topic_adapter, null, false);
            mViewHold = new ViewHold();
            mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            mViewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            mViewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            mViewHold.layGroup = (RelativeLayout) convertView.findViewById(R.id.layGroup);
            mViewHold.imgTopic = (ImageView) convertView.findViewById(R.id.imgTopic);
            mViewHold.reLayout = (RelativeLayout) convertView.findViewById(R.id.reLayout);
            mViewHold.txtBuyPerson = (TextView) convertView.findViewById(R.id.txtBuyPerson);
            mViewHold.txtBuyTime = (TextView) convertView.findViewById(R.id.txtBuyTime);
            mViewHold.ProVideoLoder = (MaterialProgressWheel) convertView.findViewById(R.id.ProVideoLoder);
            mViewHold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            mViewHold.btnBuy = (TextView) convertView.findViewById(R.id.btnBuy);
            mViewHold.txtTag = (TextView) convertView.findViewById(R.id.txtTag);
            mViewHold.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
            mViewHold.video = (ScalableVideoView) convertView.findViewById(R.id.video);
            mViewHold.imgTopicSound = (ImageView) convertView.findViewById(R.id.imgTopicSound);
            // All child listeners point at this adapter; onClick tells them apart by view id.
            mViewHold.layGroup.setOnClickListener(this);
            mViewHold.layGroup.setOnLongClickListener(this);
            mViewHold.imgHead.setOnClickListener(this);
            mViewHold.btnBuy.setOnClickListener(this);
            mViewHold.imgTopic.setOnClickListener(this);
            mViewHold.video.setOnClickListener(this);
            mViewHold.imgTopicSound.setOnClickListener(this);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        // Position tags let onClick and onLongClick map a tapped view back to its topic; they are
        // reset on every bind since the row may now show another position.
        mViewHold.btnBuy.setTag(position);
        mViewHold.video.setTag(position);
        mViewHold.imgTopic.setTag(position);
        imageLoader.displayImage(mTopics.get(position).UserIcon, mViewHold.imgHead, options);
        // Clears the old picture so the background color shows until the new image loads.
        mViewHold.imgTopic.setImageDrawable(null);
        // The media area is three quarters of the screen width high: for a 1080-pixel screen, 1080
        // - 270 = 810.
        mViewHold.reLayout.getLayoutParams().height = mWith - mWith / 4;
        mViewHold.imgTopicSound.setTag(position);
        // Picks one of three background colors by position, cycling 0, 1, 2 down the list.
        int style = position % 3;
        // Type 3 always shows the sound icon; Type 2 shows the video icon only off Wi-Fi, since on
        // Wi-Fi playItem starts playback without a tap; other types show no icon.
        if (mTopics.get(position).Type == 3) {
            mViewHold.imgTopicSound.setVisibility(View.VISIBLE);
            mViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
        } else if (mTopics.get(position).Type == 2) {
            mViewHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
            if (!Utility.isWifiConnected(parent.getContext())) {
                mViewHold.imgTopicSound.setVisibility(View.VISIBLE);
            } else {
                mViewHold.imgTopicSound.setVisibility(View.GONE);
            }
        } else {
            mViewHold.imgTopicSound.setVisibility(View.GONE);
        }
        // IsplayType 1 is set when the user paused this item by tapping, so the play icon is shown
        // again even on Wi-Fi.
        if (mTopics.get(position).IsplayType == 1) {
            if (mTopics.get(position).Type == 3) {
                mViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                mViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
            } else if (mTopics.get(position).Type == 2) {
                mViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                mViewHold.imgTopicSound.setBackgroundResource(R.drawable.btn_topic_service_video);
            } else {
                mViewHold.imgTopicSound.setVisibility(View.GONE);
            }
        }

        // Any player left from the previous occupant of this recycled row is stopped and released,
        // and the picture is put back in front.
        mViewHold.ProVideoLoder.setVisibility(View.GONE);
        mViewHold.imgTopic.setVisibility(View.VISIBLE);
        mViewHold.video.setVisibility(View.INVISIBLE);
        mViewHold.video.stop();
        mViewHold.video.release();
        if (style == 0) {
            mViewHold.imgTopic.setBackgroundColor(0xFF64C896);
        } else if (style == 1) {
            mViewHold.imgTopic.setBackgroundColor(0xFFFF966E);
        } else if (style == 2) {
            mViewHold.imgTopic.setBackgroundColor(0xFF82C369);
        }
        imageLoader.displayImage(mTopics.get(position).ServiceImage, mViewHold.imgTopic, optionsTopic);
        // The avatar tag holds the user id rather than a position; the imgHead and layGroup
        // branches of onClick read it as an Integer.
        mViewHold.imgHead.setTag(mTopics.get(position).UserId);

        // txtTitle carries the position so onLongClick and the layGroup branch can find the topic
        // from the holder alone.
        mViewHold.txtTitle.setTag(position);

        mViewHold.txtTitle.setText(mTopics.get(position).Title);

        mViewHold.txtContent.setText(mTopics.get(position).Intro);

        mViewHold.txtBuyPerson.setText(mActivity.getString(R.string.txt_topic_buy_person, mTopics.get(position).SuccessedCount));
        mViewHold.txtBuyTime.setText(mTopics.get(position).TimeText);

        // A missing service tag falls back to a fixed label, so the tag view is visible in both
        // cases.
        if (mTopics.get(position).ServiceTag != null) {
            mViewHold.txtTag.setText(mTopics.get(position).ServiceTag);
            mViewHold.txtTag.setVisibility(View.VISIBLE);
        } else {
            mViewHold.txtTag.setText("她的技能");
            mViewHold.txtTag.setVisibility(View.VISIBLE);
        }
        // The label depends first on whether the topic is free and the logged-in ticket allows
        // free video, then on ServiceType; onClick checks ServiceType on its own to choose between
        // calling and paying.
        if (mTopics.get(position).IsFree == 1 && TataApplication.getTicket() != null && TataApplication.getTicket().CouldFreeVideoLive == 1) {
            mViewHold.btnBuy.setText("免费视频");
        } else if (mTopics.get(position).ServiceType == 0) {
            mViewHold.btnBuy.setText("立即预约");
        } else {
            mViewHold.btnBuy.setText("立即视频");
        }
        // Money is stored in hundredths and shown with two decimals: 1999 becomes 19.99.
        float money = mTopics.get(position).Money / 100f;
        mViewHold.txtMoney.setText(String.format("%.2f", money));
        mViewHold.txtName.setText(mTopics.get(position).UserNick);
        // This tag is how playItemPostion and stopItem find the row on screen; findViewWithTag
        // returns null once the row has scrolled away.
        mViewHold.reLayout.setTag("reLayout" + position);
        return convertView;
    }


    /**
     * Binds a topic with the alternative video layout: a square media area as high as the screen
     * width, TopicImage as the picture, Title as the content text, and the name line filled by
     * Utility.bindUserTitle.
     */
    public View personVideoBrowerView(int position, View convertView, ViewGroup parent) {
        ViewHold mViewHold;
        if (convertView == null || (convertView != null && !(convertView.getTag() instanceof ViewHold))) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_peson_video_brower, null, false);
            mViewHold = new ViewHold();
            mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            mViewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            mViewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            mViewHold.layGroup = (RelativeLayout) convertView.findViewById(R.id.layGroup);
            mViewHold.imgTopic = (ImageView) convertView.findViewById(R.id.imgTopic);
            mViewHold.ProVideoLoder = (MaterialProgressWheel) convertView.findViewById(R.id.ProVideoLoder);
            mViewHold.video = (ScalableVideoView) convertView.findViewById(R.id.video);
            mViewHold.layGroup.setOnClickListener(this);
            mViewHold.layGroup.setOnLongClickListener(this);
            mViewHold.imgHead.setOnClickListener(this);
            mViewHold.imgTopicSound.setOnClickListener(this);
            mViewHold.imgTopic.setOnClickListener(this);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        mViewHold.reLayout.setTag("reLayout" + position);
        mViewHold.imgTopic.setTag(position);
        // Square area: the height equals the screen width.
        mViewHold.reLayout.getLayoutParams().height = mWith;
        mViewHold.ProVideoLoder.setVisibility(View.VISIBLE);
        mViewHold.imgTopic.setVisibility(View.VISIBLE);
        mViewHold.video.setVisibility(View.INVISIBLE);
        mViewHold.video.stop();
        mViewHold.video.release();
        imageLoader.displayImage(mTopics.get(position).UserIcon, mViewHold.imgHead, options);
        mViewHold.imgTopic.setImageDrawable(null);
        int style = position % 3;
        if (style == 0) {
            mViewHold.imgTopic.setBackgroundColor(0xFF64C896);
        } else if (style == 1) {
            mViewHold.imgTopic.setBackgroundColor(0xFFFF966E);
        } else if (style == 2) {
            mViewHold.imgTopic.setBackgroundColor(0xFF82C369);
        }
        imageLoader.displayImage(mTopics.get(position).TopicImage, mViewHold.imgTopic, optionsTopic);
        mViewHold.imgHead.setTag(mTopics.get(position).UserId);
        mViewHold.txtContent.setText(mTopics.get(position).Title);
        Utility.bindUserTitle(mTopics.get(position), mViewHold.txtName, null, null, null, null);
        return convertView;
    }

    /**
     * Moves playback to the given position: it tears down whatever row held the player, then on
     * Wi-Fi auto-starts Type 2 and Type 3 topics at the new position.
     */
    public void playItem(ListItem newListItem, View currentView, int position) {
        // Asking for the row that already owns the player does nothing, so repeated calls for the
        // same item do not restart it.
        if (position == currentViewposition && currentViewViewHold != null) {
            if (currentViewViewHold != null) {
                return;
            }
        } else {
            // The previous owner is stopped, released and shown as a picture again;
            // currentViewposition still points at it here and is only replaced inside
            // playItemPostion.
            if (currentViewViewHold != null) {
                currentViewViewHold.video.stop();
                currentViewViewHold.video.release();
                if (mTopics.get(currentViewposition).Type == 3) {
                    currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
                }
                currentViewViewHold.imgTopic.setVisibility(View.VISIBLE);
                currentViewViewHold.video.setVisibility(View.INVISIBLE);
                currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                currentViewViewHold = null;
            }
        }
        // Off Wi-Fi nothing starts on its own; the row keeps its play icon and the user starts it
        // by tapping.
        if (Utility.isWifiConnected(mActivity) && (mTopics.get(position).Type == 2 || mTopics.get(position).Type == 3)) {
            playItemPostion(position, false, false);
        }
    }

    /**
     * Replays the remembered position, for example after onPuaseVideo; with the initial -1 no row
     * carries the tag reLayout-1, so nothing happens.
     */
    public void playItemCurrentPostion() {
        playItemPostion(currentViewposition, false, false);
    }

    public void playItemPostionClick(int postion, boolean isPuase) {

    }


    /**
     * Starts or pauses playback for a position. isPuase lets a call on a row that is already
     * playing stop it, and isClilck records that the change came from a tap, so the paused state
     * survives rebinding.
     */
    public void playItemPostion(int position, boolean isPuase, boolean isClilck) {
        // Only rows currently on screen are found; for any other position the call does nothing.
        ViewGroup viewgroupMain = (ViewGroup) mListView.findViewWithTag("reLayout" + position);
        if (viewgroupMain != null) {
            //现在正在播的是
            if (currentViewposition == position) {
                // The holder is taken from the parent of the media area, relying on reLayout being
                // a direct child of the row root whose tag is the ViewHold.
                if (currentViewViewHold == null) {
                    ViewGroup viewgroup = (ViewGroup) viewgroupMain.getParent();
                    ViewHold viewHold = (ViewHold) viewgroup.getTag();
                    currentViewViewHold = viewHold;
                }
                // A current row that is playing is never restarted: with isPuase it is stopped and
                // its icon shown, and without it the call returns with nothing changed.
                if (currentViewViewHold.video.isPlaying()) {
                    if (isPuase) {
                        if (isClilck) {
                            // Marks a tapped pause so personBrowerView keeps showing the play icon
                            // after recycling.
                            mTopics.get(position).IsplayType = 1;
                        }
                        if (mTopics.get(position).Type == 3) {
                            currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
                        }
                        currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                        currentViewViewHold.video.stop();
                    }
                    return;
                }
            }
            // A tap that starts playback clears that mark again.
            if (isClilck && mTopics.get(position).IsplayType == 1) {
                mTopics.get(position).IsplayType = 0;
            }
            // Ownership moves to this position before playback begins, so later calls and
            // onPuaseVideo act on this row.
            currentViewposition = position;
            ViewGroup viewgroup = (ViewGroup) viewgroupMain.getParent();
            ViewHold viewHold = (ViewHold) viewgroup.getTag();
            currentViewViewHold = viewHold;
            playVideo(mTopics.get(position), viewHold.video, position, viewHold.imgTopic, viewHold.ProVideoLoder, viewHold);
        }

    }


    /**
     * Releases the player of a visible Type 2 or Type 3 row and puts its picture and icon back;
     * currentViewposition and currentViewViewHold are left as they are.
     */
    public void stopItem(ListItem newListItem, View currentView, int position) {
        if (mTopics.get(position).Type == 2 || mTopics.get(position).Type == 3) {
            ViewGroup viewgroupMain = (ViewGroup) mListView.findViewWithTag("reLayout" + position);
            if (viewgroupMain == null) {
                return;
            }
            ViewGroup viewgroup = (ViewGroup) viewgroupMain.getParent();
            ViewHold viewHold = (ViewHold) viewgroup.getTag();
            viewHold.video.release();
            viewHold.imgTopicSound.setVisibility(View.VISIBLE);
            viewHold.imgTopic.setVisibility(View.VISIBLE);
            viewHold.video.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the row's child views so rebinding avoids findViewById; the instance is stored as the
     * row root's tag and recovered from there by the playback methods.
     */
    public class ViewHold {
        public TextView txtName;
        public TextView txtContent;
        public TextView txtBuyPerson;
        public RelativeLayout layGroup, reLayout;
        public ImageView imgHead;
        public ImageView imgTopic, imgTopicSound;
        public ScalableVideoView video;
        public TextView txtBuyTime, txtTitle, txtTag, txtMoney;
        public TextView btnBuy;
        public MaterialProgressWheel ProVideoLoder;
    }

    /**
     * Holder for the rating row, which has only its button.
     */
    public class ViewHoldEvaluate {
        public TextView btnEvaluate;
    }

    /**
     * Every action needs a logged-in ticket with a non-blank nick; without one, a login toast is
     * the only result.
     */
    @Override
    public void onClick(View v) {
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserNick != null && TataApplication.getTicket().UserNick.trim().length() > 0) {
            // ServiceType 1 starts a live video-call request for the topic's user and service with
            // action 1; other types go to the listener's pay flow.
            if (v.getId() == R.id.btnBuy) {
                int position = (Integer) v.getTag();
                if (mTopics.get(position).ServiceType == 1) {
                    requstCall("" + mTopics.get(position).UserId, 1, mTopics.get(position).ServiceId);
                } else {
                    personalBrowerListener.postPayTime(mTopics.get(position));
                }
            } else if (v.getId() == R.id.imgErro) {
                int position = (Integer) v.getTag();
                personalBrowerListener.postTopicReset(mTopics.get(position));
            } else if (v.getId() == R.id.btnGreet) {
                creatHiWindow(v);
            } else if (v.getId() == R.id.imgHead) {
                // Opens the screen registered for this implicit action, passing the user id stored
                // in the avatar's tag.
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", (Integer) v.getTag());
                mActivity.startActivity(intent);
            } else if (v.getId() == R.id.layGroup) {
                // Reads the holder from the clicked group's tag, hides its video, then opens the
                // service detail screen for the row's user and service.
                ViewHold mViewHold = (ViewHold) v.getTag();
                if (mViewHold.video != null) {
                    mViewHold.video.setVisibility(View.INVISIBLE);
                    mViewHold.imgTopic.setVisibility(View.VISIBLE);
                }
                final Intent intent = new Intent(mActivity, ServiceUserInforAcitvity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", (Integer) mViewHold.imgHead.getTag());
                intent.putExtra("ServiceId", mTopics.get((int) mViewHold.txtTitle.getTag()).ServiceId);
                mActivity.startActivity(intent);
            } else if (v.getId() == R.id.btnEvaluate) {
                // Setting the flag and removing the shared rating item stops getCount from
                // inserting it again while this adapter lives.
                mFlagEvaluate = 1;
                mTopics.remove(mTopic);

                // If starting the store intent throws, for example when no app handles it, a fixed
                // web page is opened instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
                    mActivity.startActivity(intent);
                    TataApplication.getAppSetting();
                    AppSetting.setGivenGood(1);

                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://m.app.xiaomi.com/detail/90690"));
                    mActivity.startActivity(intent);
                }
                // The rated flag is stored in both paths, so later adapters also skip the rating
                // row.
                TataApplication.getAppSetting();
                AppSetting.setGivenGood(1);
                this.notifyDataSetChanged();
            } else if (v.getId() == R.id.imgTopicSound) {
                // The sound icon toggles playback: a playing current row pauses, and any other row
                // starts.
                int postion = (Integer) v.getTag();
                playItemPostion(postion, true, true);
            } else if (v.getId() == R.id.imgTopic || v.getId() == R.id.video) {
                int postion = (Integer) v.getTag();
                // Media topics toggle inline playback; other topics open the service detail
                // screen.
                if (mTopics.get(postion).Type == 2 || mTopics.get(postion).Type == 3) {
                    playItemPostion(postion, true, true);
                } else {
                    final Intent intent = new Intent(mActivity, ServiceUserInforAcitvity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("UserId", mTopics.get(postion).UserId);
                    intent.putExtra("ServiceId", mTopics.get(postion).ServiceId);
                    mActivity.startActivity(intent);
                }

            }
        } else {
            Utility.showToast(mActivity.getApplicationContext(), "想看更多内容，请登录", Toast.LENGTH_LONG);
        }
    }


    /**
     * Asks the server whether a video call with toUserId can start, and on success opens the call
     * screen.
     */
    private void requstCall(String toUserId, int action, int serviceId) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId + "");
        apiParams.with("toUserId", toUserId);
        apiParams.with("action", action + "");
        // serviceId is sent only when positive, so a value of 0 or below calls without a service.
        if (serviceId > 0)
            apiParams.with("serviceId", serviceId + "");

        RequestManager.addApplicationRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onResponse(String data) {
                ResponseError error = ResponseError.parseJson(data);
                // A parsed error is shown as a toast; code 600 also offers a dialog whose confirm
                // button opens the pay screen by class name.
                if (error != null) {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                    if (error.Code == 600) {
                        Utility.showConfirmDialog(mActivity, mActivity.getResources().getString(R.string.txt_dialog_pay_no_money_hide), mActivity.getResources().getString(R.string.txt_dialog_pay_no_money_canfirm), mActivity.getResources().getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(mActivity, "com.dalrotia.tata.main.ui.PayActivity");
                                mActivity.startActivity(intent);
                            }
                        });
                    }
                } else {
                    if (mActivity != null) {
                        final QavsdkControl mQavsdkApplication = ((QavsdkApplication) mActivity.getApplication()).getQavsdkControl();
                        // With the SDK in start context and a stored stream signature for this
                        // user, the call screen opens at once; otherwise the signature is
                        // requested first and the screen opens from loginBackComplete.
                        if (mQavsdkApplication.getIsInStartContext() && AppSetting.getVideoStreamSig(TataApplication.getTicket().UserId + "") != null) {
                            Intent intentCall = new Intent(mActivity, VideoCallStreamAcitivity.class);
                            intentCall.putExtra("UserId", TataApplication.getTicket().UserId + "");
                            intentCall.putExtra("ToUserId", toUserId + "");
                            intentCall.putExtra("ServiceId", serviceId);
                            intentCall.putExtra("Call", true);
                            mActivity.startActivity(intentCall);
                        } else {
                            LoginViewSteam.requestVideoStreamSig(new LoginViewSteam.onLoginViewSteamInterface() {
                                @Override
                                public void loginBackComplete() {
                                    Intent intentCall = new Intent(mActivity, VideoCallStreamAcitivity.class);
                                    intentCall.putExtra("UserId", TataApplication.getTicket().UserId + "");
                                    intentCall.putExtra("ToUserId", toUserId + "");
                                    intentCall.putExtra("ServiceId", serviceId);
                                    intentCall.putExtra("Call", true);
                                    mActivity.startActivity(intentCall);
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
            public void onError(String data) {
                Utility.showToast(TataApplication.getContext(), "呼叫错误，请重试", Toast.LENGTH_SHORT);
            }
        }, "/api/payservice/video_live_status", apiParams);
    }

    /**
     * Starts a chat with the topic's user and skips the user's own topics. An existing dialogue
     * opens directly. Without one, a paid chat goes to the pay flow, a FullHot topic asks non-VIP
     * users to upgrade, and any other case builds a dialogue from the topic and opens chat with
     * the title as the first request.
     */
    public void creatHiWindow(View v) {
        int position = (Integer) v.getTag();
        if (!mTopics.get(position).UserId.equals(TataApplication.getTicket().UserId)) {
            MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, mTopics.get(position).UserId);
            if (mMessageDialogue == null) {
                if (mTopics.get(position).IsPayChat != 0) {
                    personalBrowerListener.postPayTime(mTopics.get(position));
                } else {
                    if (mTopics.get(position).FullHot == 1 && TataApplication.getTicket().IsVip < 1) {
                        Utility.showConfirmDialog(mActivity, v.getContext().getResources().getString(R.string.txt_dialog_topic_vip_hide), v.getContext().getResources().getString(R.string.txt_dialog_photo_vip_canfirm), v.getContext().getResources().getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), VipActivity.class);
                                v.getContext().startActivity(intent);
                            }
                        });
                    } else {
                        mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(mTopics.get(position));
                        Intent intent = new Intent(mActivity, ChatActivity.class);
                        intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
                        intent.putExtra("MESSAGE_DIALOGUE_SEND_REQUSTE", mTopics.get(position).Title);
                        mActivity.startActivity(intent);
                    }
                }

            } else {
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only users with RoleLevel 20 or more get the manage dialog on a row's group; the chosen
        // type 1 or 2 goes to the listener, and other types are ignored.
        if (v.getId() == R.id.layGroup && TataApplication.getTicket() != null && TataApplication.getTicket().RoleLevel >= 20) {
            ViewHold mViewHold = (ViewHold) v.getTag();
            final int position = (Integer) mViewHold.txtTitle.getTag();
            ManagerTopicItemDialog dialog = new ManagerTopicItemDialog(mActivity, new ManagerTopicItemDialog.OnManagerTopicItemDialogListener() {
                @Override
                public void onItem(int type) {
                    if (type == 1) {
                        personalBrowerListener.manageTopic(mTopics.get(position), type);
                    } else if (type == 2) {
                        personalBrowerListener.manageTopic(mTopics.get(position), type);
                    }
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is as wide as the screen less 40 dp, set after show.
            dialog.getWindow().setLayout(mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
            return true;
        }
        // Other long presses return false and stay unconsumed, so Android still delivers the click
        // on release.
        return false;
    }

    /**
     * Records the topic as current, then on a worker thread maps its Url to a file: a remote URL
     * becomes the sound cache directory plus an MD5 name of the URL, and anything else is used as
     * a local path. Both outcomes are posted back to the main looper because they touch views.
     */
    public void playVideo(final Topic mTopic, final ScalableVideoView videoView, final int postion, final ImageView imageView, final MaterialProgressWheel ProVideoLoder, final ViewHold mViewHold) {
        currentTopic = mTopic;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                String sFile;
                // Hashing the URL means the same address always maps to the same cached file, so a
                // second play skips the download.
                if (mTopic.Url.contains("http://") || mTopic.Url.contains("https://")) {
                    sFile = FileUtils.creatFileCacheSound(mActivity) + md5.generate(mTopic.Url);
                } else {
                    sFile = mTopic.Url;
                }
                // An existing file plays at once; a missing one is downloaded first, and
                // downloaderVideo calls playVideo again when done.
                if (FileUtils.isFileExist(sFile)) {
                    final String finalSFile = sFile;
                    new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            playTextureVide(videoView, finalSFile, imageView, ProVideoLoder, mTopic, mViewHold);
                        }
                    });
                } else {
                    final String finalSFile = sFile;
                    new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            downloaderVideo(finalSFile, mTopic, postion, imageView, videoView, ProVideoLoder, mViewHold);
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Plays a local file looping in the row's video view; the picture stays on top until the
     * surface reports a size change or a frame, and for sound topics it never hides.
     */
    public void playTextureVide(final ScalableVideoView videoView, String files, final ImageView imageView, final MaterialProgressWheel ProVideoLoder, final Topic mTopic, final ViewHold mViewHold) {
        try {
            videoView.setScalableVideoViewListener(new ScalableVideoView.ScalableVideoViewListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    videoView.setVisibility(View.VISIBLE);
                    // Only video topics (Type 2) hide the picture and icon; Type 3 keeps them and
                    // shows the animated icon instead.
                    if (mTopic.Type == 2) {
                        imageView.setVisibility(View.INVISIBLE);
                        mViewHold.imgTopicSound.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // When the surface goes away the row returns to its picture state.
                    videoView.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    mViewHold.imgTopicSound.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    // Acts only while the picture is still visible, so after the first frame later
                    // updates change nothing.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        videoView.setVisibility(View.VISIBLE);
                        if (mTopic.Type == 2) {
                            imageView.setVisibility(View.INVISIBLE);
                            mViewHold.imgTopicSound.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            });
            // Both views are visible here, so the picture covers the video until frames arrive.
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            videoView.setDataSource(files);
            // Playback starts from the prepared callback, so start runs only on a prepared player.
            videoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setLooping(true);
            // Sound topics swap the icon for an animation and run it while the audio plays.
            if (mTopic.Type == 3) {
                mViewHold.imgTopicSound.setBackgroundResource(R.anim.anim_topic_sound);
                AnimationDrawable drable = (AnimationDrawable) mViewHold.imgTopicSound.getBackground();
                drable.start();
            }
        } catch (Exception e1) {

            // Any failure during setup leaves the row showing its picture and play icon.
            videoView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            mViewHold.imgTopicSound.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Downloads mTopic.Url to sFile and tracks state in the topic: SendStatus is 2 while running,
     * 0 after a finish, and 1 after an error or cancel.
     */
    public void downloaderVideo(final String sFile, final Topic mTopic, final int postion, final ImageView imageView, final ScalableVideoView videoView, final MaterialProgressWheel ProVideoLoder, final ViewHold mViewHold) {
        if (httpTools == null) {
            httpTools = new HttpTools(mActivity);
        }
        httpTools.download(mTopic.Url, sFile, true, new HttpCallback() {
            @Override
            public void onStart() {
                mTopic.SendStatus = 2;
                new Handler(Looper.myLooper()).post(new Runnable() {
                    public void run() {
                        ProVideoLoder.setVisibility(View.VISIBLE);
                    }
                });


            }

            @Override
            public void onResult(String s) {

            }

            @Override
            public void onFinish() {
                // A finish is handled only while SendStatus is 2, and only once, since this branch
                // resets it to 0.
                if (mTopic.SendStatus == 2) {
                    mTopic.SendStatus = 0;
                    ProVideoLoder.setVisibility(View.GONE);
                    if (FileUtils.isFileExist(sFile)) {
                        File file = new File(sFile);
                        if (file.length() > 0) {
                            // Playback restarts only if no other topic was requested in the
                            // meantime; the second playVideo call finds the file and plays it.
                            if (currentTopic == mTopic) {
                                imageView.setVisibility(View.GONE);
                                playVideo(mTopic, videoView, postion, imageView, ProVideoLoder, mViewHold);
                            }
                        } else {
                            // A zero-length file counts as a failed download.
                            file.delete();
                            // isEnoughForDownload(100000) decides between the storage and
                            // download-error messages.
                            if (FileUtils.isEnoughForDownload(100000)) {
                                Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                            } else {
                                Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError e) {
                if (FileUtils.isEnoughForDownload(100000)) {
                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                } else {
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
                ProVideoLoder.setVisibility(View.GONE);
                // With SendStatus at 1, any later onFinish skips its handling.
                mTopic.SendStatus = 1;

            }

            @Override
            public void onCancelled() {
                ProVideoLoder.setVisibility(View.GONE);
                mTopic.SendStatus = 1;

            }

            @Override
            public void onLoading(long count, long current) {
                // Progress is rounded to two decimals and only pushed when it grows: 3,456,789 of
                // 10,000,000 gives 0.3457, then round(34.57) = 35, so 0.35.
                float fpro = (float) current / count;
                fpro = Math.round(fpro * 100f) / 100f;
                if (mTopic.Progress < fpro) {
                    mTopic.Progress = fpro;
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        public void run() {
                            ProVideoLoder.setProgress(mTopic.Progress);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the greeting popup for a position with three actions that call postHi with types 3, 2
     * and 1; the first two show a hint dialog first unless the matching AppSetting check returns
     * true.
     */
    private PopupWindow makeDownPopupMenu(final int postion) {
        PopupWindow window = new PopupWindow(mActivity);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.lib_hi_layout, null);

        TextView btnKiss = (TextView) contentView.findViewById(R.id.btnKiss);
        btnKiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses through the field, so the caller must store the returned window in
                // menuPushPopup before showing it.
                menuPushPopup.dismiss();
                AppSetting mAppSetting = new AppSetting();
                if (!mAppSetting.getHintKissCheck()) {
                    HiHintDialog mReportDialog = new HiHintDialog(mActivity, new HiHintDialog.HiHintListener() {
                        @Override
                        public void hihintOk(int type) {
                            personalBrowerListener.postHi(mTopics.get(postion), 3, postion);
                        }
                    }, 1);
                    mReportDialog.show();
                    mReportDialog.setCanceledOnTouchOutside(false);
                    mReportDialog.getWindow().setLayout(mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    personalBrowerListener.postHi(mTopics.get(postion), 3, postion);
                }

            }

        });

        TextView btnHug = (TextView) contentView.findViewById(R.id.btnHug);
        btnHug.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPushPopup.dismiss();
                AppSetting mAppSetting = new AppSetting();
                if (!mAppSetting.getHintHugCheck()) {
                    HiHintDialog mReportDialog = new HiHintDialog(mActivity, new HiHintDialog.HiHintListener() {
                        @Override
                        public void hihintOk(int type) {
                            personalBrowerListener.postHi(mTopics.get(postion), 2, postion);
                        }
                    }, 2);
                    mReportDialog.show();
                    mReportDialog.setCanceledOnTouchOutside(false);
                    mReportDialog.getWindow().setLayout(mActivity.getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(mActivity, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    personalBrowerListener.postHi(mTopics.get(postion), 2, postion);
                }

            }

        });

        TextView btnHi = (TextView) contentView.findViewById(R.id.btnHi);
        btnHi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPushPopup.dismiss();
                personalBrowerListener.postHi(mTopics.get(postion), 1, postion);
            }
        });

        window.setContentView(contentView);
        window.setAnimationStyle(R.style.animation_scale_x);
        // A transparent background together with focusable and outside-touchable lets taps outside
        // close the popup.
        window.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * Stops and releases the owning row's player and restores its picture and icon;
     * currentViewposition is kept, so playItemCurrentPostion can start the same row again later.
     */
    public void onPuaseVideo() {
        if (currentViewViewHold != null) {
            currentViewViewHold.video.stop();
            currentViewViewHold.video.release();
            if (mTopics.get(currentViewposition).Type == 3) {
                currentViewViewHold.imgTopicSound.setBackgroundResource(R.drawable.topic_sound_01);
            }
            currentViewViewHold.imgTopic.setVisibility(View.VISIBLE);
            currentViewViewHold.video.setVisibility(View.INVISIBLE);
            currentViewViewHold.imgTopicSound.setVisibility(View.VISIBLE);
            currentViewViewHold = null;
        }
    }


}
