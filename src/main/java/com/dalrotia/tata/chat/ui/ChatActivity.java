/*
 * Runs a one-to-one chat screen with a single opposite user. It loads the stored conversation from
 * the local database, shows it in a RecyclerView through ChatRecyclerAdapter, and sends text,
 * voice, photo, video, paid media, hugs, kisses, rewards and greetings through the base class's
 * request helpers. An outgoing message is appended to mChatLogArrary and marked as sending. It is
 * then written to the database and marked sent once the server's JSON reply gives its LogId and
 * Pubtime. Incoming messages arrive as a broadcast that makes ChatReceiver reread unseen rows. A
 * background timer event counts down a bought chat period held in mMessageDialogue, and
 * mAgreedStatas decides which bottom-bar actions are allowed.
 */
package com.dalrotia.tata.chat.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.desmond.squarecamera.CameraActivity;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.SmileListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.ChatRecyclerAdapter;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.Constant;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.dialog.AwardDailog;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.dialog.ReportDialog;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.BaseUser;
import com.dalrotia.tata.libs.entity.ChatContent;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.entity.TimerMessageEvent;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.eventbus.MainEvent;
import com.dalrotia.tata.libs.eventbus.MessageEvent;
import com.dalrotia.tata.libs.eventbus.MessageUpdatePayEvent;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.notification.TataNotification;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own SmileListener, so emoji picks from the smile pager come back through
 * SimleDrableEditext. It is also its own VoiceDialog.OnVoiceListener, so a finished recording
 * arrives in creatVoice. The base class supplies addRequest, addRequestUploadFile and the
 * post/send hooks that the adapter calls.
 */
public class ChatActivity extends BaseChatActivity implements SmileListener, VoiceDialog.OnVoiceListener {

    /**
     * Used both as the RecyclerView's layout manager and, by chatLogBefore, onScrolled and
     * postChatTopic, to find which positions are on screen.
     */
    private LinearLayoutManager mLinearLayoutMnager;
    private ImageView imgBack;
    private ImageView btnMore;
    private TextView txtName;
    private TextView txtDuration;
    private TextView txtTopicTitle;
    private TextView txtTopicTime;
    private LinearLayout llTopic;
    private RelativeLayout rlTitle;
    /**
     * Set INVISIBLE by initData and made visible again only inside getScrollRecycleEnd's delayed
     * runnable, so the list first appears already scrolled to the end.
     */
    private RecyclerView mRecycleView;
    /**
     * Looked up in initBottomChatView but wired in initChatView, so the two init methods must run
     * in that order.
     */
    private ImageView BtnCloseTopic;

    private ImageView btnSound;
    private EditText EditContent;
    private TextView txtSmile;
    /**
     * A view laid over the input bar. canChat shows it with a wait or refused text, and its touch
     * listener consumes every touch so the controls underneath cannot be used.
     */
    private TextView txtChatCanMask;   //禁言
    private ImageView btnPlus;
    private LinearLayout llSend;
    private RelativeLayout rlMore;
    private TextView txtPhoto;
    private TextView txtTackePhoto;
    private TextView txtVideo;
    private TextView btnHug;
    private TextView btnKiss;
    private TextView btnPleaseHug;
    private TextView btnPleaseKiss;
    private TextView btnPleasePhoto;
    private TextView btnPleaseVideo;
    private TextView btnRewards;
    /**
     * Holds the emoji pages. Its visibility is the open/closed state of the emoji panel that
     * IsVisibleSemile, isBackFlag and OpenRlMore read and change.
     */
    private ViewPager pagerSmile;
    private LinearLayout llPlus02;

    private ChatRecyclerAdapter mAdapter;
    private MessageDialogue mMessageDialogue;
    /**
     * Messages in display order, oldest first. Sends and receipts append at the end, chatLogBefore
     * inserts older pages at index 0, and the adapter built in initChatView is given this list.
     */
    private ArrayList<ChatLog> mChatLogArrary = new ArrayList<ChatLog>();

    /**
     * Created while the activity is constructed on the main thread. Worker threads post list
     * changes through it, and onDestroy removes any pending InitDataRunnable from it.
     */
    private Handler mHandler = new Handler();

    /**
     * Static so code outside this activity can tell which conversation is open. onCreate sets it
     * to the dialogue's OppositeId and onDestroy resets it to 0, mirroring
     * TataNotification.OppositeId.
     */
    public static int OppositeId = 0;

    /**
     * Filled by requestHasShield at start-up and flipped by requestShield and requestCancelShield.
     * makeDownPopupMenu reads it to show either the add or the cancel shield entry.
     */
    private boolean hasShield = false;

    private ChatReceiver mMessageReceiver;

    private GifImageView mGifImageView;
    /**
     * Shared by the hug and award GIF listeners. playHugGif and playAwerdGif reset it from
     * AnimType.LooperCount, so starting one animation changes the loops left for any other still
     * running.
     */
    private int AnimationCount = 0;

    /**
     * Starts at 2, which lets every bottom-bar action through. InitDataRunnable may set 3 for a
     * conversation with no history, and canChat sets 0, 1 or 2 from the last message.
     * BottomViewOnclick and postHi branch on it.
     */
    private int mAgreedStatas = 2; //0、未同意聊天，1、拒绝聊天，2、互为同意聊天 3、是否开启聊天
    private Topic mTopic;

    /**
     * Rebuilt on every tap of btnMore. The menu item listeners dismiss it through this field, so
     * it must be assigned before the popup is shown.
     */
    private PopupWindow menuPushPopup;

    /**
     * Posted by initData right after the loaded history is added, so it runs on the main thread
     * with the list already filled. It chooses the screen's starting state. A topic-start extra
     * agrees to the topic, an empty history may show the request text and sets status 3, and
     * otherwise canChat reads the last message.
     */
    private Runnable InitDataRunnable = new Runnable() {
        @Override
        public void run() {

            mAdapter.notifyDataSetChanged();
            getScrollRecycleEnd();
            // Both extras must be longer than one character to count. Null, empty or a single
            // character falls through to the next branch.
            String mTopicContent = getIntent().getStringExtra("MESSAGE_DIALOGUE_TOPIC_CONTENT");
            // 话题启动，且发送消息体为第一条消息 话题启动
            if (mTopicContent != null && mTopicContent.length() > 1) {
                creatAgreeTopic();
            } else {

                // Example: a new conversation with no stored logs and a send-request extra "hello"
                // shows the formatted chat_topic_chat_log text as an incoming message.
                // mAgreedStatas then becomes 3 whether or not the extra was present.
                if (mChatLogArrary.size() == 0) {
                    String mContent = getIntent().getStringExtra("MESSAGE_DIALOGUE_SEND_REQUSTE");
                    if (mContent != null && mContent.length() > 1) {
                        String strRequsetMessage = getString(R.string.chat_topic_chat_log, mContent);
                        creatAgreeTopicChatLog(strRequsetMessage);
                    }
                    // Status 3 is set even when the history is empty and no request text exists.
                    // From then on only the emoji and send controls respond, until a greeting
                    // reply makes canChat run.
                    mAgreedStatas = 3;
                } else {
                    canChat();
                }
            }
        }
    };


    /**
     * One listener for every view in the bottom bar and the more panel. It checks mAgreedStatas
     * first, so the same buttons act differently before a greeting has been sent.
     */
    public View.OnClickListener BottomViewOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In status 3 only emoji and send work. Send goes through CreatChatTextPostHi, which
            // sends the text as a type 1 greeting, and any other tap shows a toast.
            if (mAgreedStatas == 3) {// 未开启聊天
                if (v.getId() == R.id.txtSmile) {
                    IsVisibleSemile();
                } else if (v.getId() == R.id.llSend) {
                    String s = EditContent.getText().toString();
                    if (s != null) {
                        // replaceBlank only trims, so "  " becomes "" and gets the blank-content
                        // toast, while "a b" is sent as is.
                        s = replaceBlank(s);
                        if (s != null && s.length() > 0) {
                            // Panels and keyboard are closed before the text is cleared. Clearing
                            // it fires the TextWatcher, whose textChaged swaps the send button
                            // back to the plus button.
                            CloseAllBottom();
                            hideEditToken();

                            EditContent.setText("");
                            CreatChatTextPostHi(s);
                        } else {
                            Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                        }
                    } else {
                        Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                    }
                } else {
                    Toast.makeText(ChatActivity.this, "您还没有给对方打招呼哦！请输入一段文字打个招呼吧！", Toast.LENGTH_LONG).show();
                }

            } else {
                if (v.getId() == R.id.btnSound) {

                    // The activity is passed as the listener, so a finished recording comes back
                    // through creatVoice. Layout and gravity are set after show() so the dialog
                    // spans the width at the bottom of the screen.
                    VoiceDialog mVoiceDialog = new VoiceDialog(ChatActivity.this, ChatActivity.this);
                    Window window = mVoiceDialog.getWindow();
                    mVoiceDialog.show();
                    window.setWindowAnimations(R.style.dialog_voice_style);
                    mVoiceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);

                } else if (v.getId() == R.id.txtSmile) {
                    IsVisibleSemile();
                } else if (v.getId() == R.id.btnPlus) {
                    // Toggles the more panel. OpenRlMore also closes the emoji panel and keyboard,
                    // so only one of the two panels is open at a time.
                    isRlMoreVisibility();
                } else if (v.getId() == R.id.llSend) {
                    String s = EditContent.getText().toString();
                    if (s != null) {
                        s = replaceBlank(s);
                        if (s != null && s.length() > 0) {
                            // Unlike the status-3 path, the normal send does not close panels or
                            // the keyboard. CreatChatText itself clears the field and hides the
                            // send button.
                            CreatChatText(s);
                        } else {
                            Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                        }
                    } else {
                        Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                    }
                } else if (v.getId() != R.id.rlMore) {

                    if (v.getId() == R.id.txtPhoto) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add("相片");
                        arrayList.add("视频");
                        // Index 0 opens the multi-image picker for up to 10 photos, with the
                        // result handled under request code 10012. Any other index opens the video
                        // picker with a limit of 10, handled under 10015. onActivityResult turns
                        // each returned path into a message.
                        ItemDialog mReportDialog = new ItemDialog(ChatActivity.this, "选择相册类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
                            @Override
                            public void onItem(int type) {
                                if (type == 0) {
                                    // 选择照片
                                    Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
                                    // 是否显示拍摄图片
                                    intent.putExtra("show_camera", false);
                                    // 最大可选择图片数量
                                    intent.putExtra("max_select_count", 10);
                                    // 选择模式：多选
                                    intent.putExtra("select_count_mode", 1);
                                    startActivityForResult(intent, 10012);

                                } else {
                                    // 视频
                                    MediaChooser.setSelectionLimit(10);
                                    Intent intent = new Intent(ChatActivity.this, BucketHomeFragmentActivity.class);
                                    startActivityForResult(intent, 10015);
                                }
                            }
                        });
                        mReportDialog.show();
                        // The dialog width is the screen width less 40dp, for example 1080px minus
                        // 120px on a 3x screen, giving 960px.
                        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ChatActivity.this, 40f), WindowManager.LayoutParams.WRAP_CONTENT);

                    } else if (v.getId() == R.id.btnHug) {
                        // Hug and kiss are sent only after confirmation. sendHug and sendKiss post
                        // to the reward endpoint with types 2 and 3.
                        Utility.showConfirmDialog(ChatActivity.this, getString(R.string.dialog_send_hug_message), getString(R.string.dialog_gift_btnok),
                                getString(R.string.dialog_gift_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendHug();
                                    }
                                });
                    } else if (v.getId() == R.id.btnKiss) {

                        Utility.showConfirmDialog(ChatActivity.this, getString(R.string.dialog_send_kiss_message), getString(R.string.dialog_gift_btnok),
                                getString(R.string.dialog_gift_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendKiss();
                                    }
                                });

                    } else if (v.getId() == R.id.btnRewards) {
                        // 打赏
                        AwardDailog awardDialog = new AwardDailog(ChatActivity.this, onAwardListener, mMessageDialogue);
                        Window window = awardDialog.getWindow();
                        awardDialog.show();
                        window.setWindowAnimations(R.style.dialog_voice_style);
                        awardDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        awardDialog.getWindow().setGravity(Gravity.BOTTOM);
                    } else if (v.getId() == R.id.btnPleaseHug) {
                        // 约抱
                        sendPleaseHug();

                    } else if (v.getId() == R.id.btnPleaseKiss) {

                        // Both please-hug and please-kiss send at once, without a confirm dialog.
                        sendPleaseKiss();

                    } else if (v.getId() == R.id.txtVideo) {
                        Intent intent = new Intent(ChatActivity.this, VideoRecordActivity.class);
                        intent.putExtra("mix", 3);
                        intent.putExtra("max", 10);
                        // The recording comes back in onActivityResult under 20005, where
                        // CreatChatVideo reads its path from the "File" extra.
                        startActivityForResult(intent, 20005);

                    } else if (v.getId() == R.id.txtTackePhoto) {
                        Intent startCustomCameraIntent = new Intent(ChatActivity.this, CameraActivity.class);
                        // The square camera result returns under 40013, and CreatChatPhoto
                        // resolves its URI to a file path.
                        startActivityForResult(startCustomCameraIntent, 40013);
                    } else if (v.getId() == R.id.btnPleaseVideo)// 约视频
                    {
                        // Type 0 asks for a video and Type 1 for a photo. Both return under 50011
                        // with a ready ChatLog that onActivityResult appends. Only the video
                        // request also passes the opposite nick.
                        Intent intent = new Intent(ChatActivity.this, ChatPleasePhotoVideoActivity.class);
                        intent.putExtra("ToUserId", mMessageDialogue.OppositeId);
                        intent.putExtra("ToUserNick", mMessageDialogue.OppositeNick);
                        intent.putExtra("Type", 0);
                        startActivityForResult(intent, 50011);

                    } else if (v.getId() == R.id.btnPleasePhoto) // 约照片
                    {
                        Intent intent = new Intent(ChatActivity.this, ChatPleasePhotoVideoActivity.class);
                        intent.putExtra("ToUserId", mMessageDialogue.OppositeId);
                        intent.putExtra("Type", 1);
                        startActivityForResult(intent, 50011);
                    }

                }
            }
        }
    };


    /**
     * Callbacks used by AwardDailog. loadAwardData posts the reward, and onBackAwardMoney is
     * called from its success path to show the new message.
     */
    AwardDailog.OnAwardListener onAwardListener = new AwardDailog.OnAwardListener() {
        @Override
        public void onBackAwardMoney(ChatLog chatLog) {
            //返回赏金成功消息
            mChatLogArrary.add(chatLog);
            mAdapter.notifyDataSetChanged();
            getScrollRecycleEnd();
        }

        @Override
        public void loadAwardData(int money) {
            // The same send_reward endpoint serves rewards with type 1, hugs with type 2 and
            // kisses with type 3. The userId is added only when a ticket exists.
            ApiParams apiParams = new ApiParams();
            if (TataApplication.getTicket() != null) {
                apiParams.with("userId", TataApplication.getTicket().UserId.toString());
            }
            apiParams.with("targetId", mMessageDialogue.OppositeId + "");
            apiParams.with("money", String.valueOf(money));
            apiParams.with("type", String.valueOf(1));
            // Example: money 20 formats txt_chat_send_award with "20". The same text is used as
            // the local message text unless the reply carries its own "Text".
            apiParams.with("message", String.format(getResources().getString(R.string.txt_chat_send_award), "" + money));
            addRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // parseJson returning non-null means the server reported an error, which
                    // erroMessage turns into a dialog and/or toast. A null result means a normal
                    // reply.
                    ResponseError error = ResponseError.parseJson(s);
                    if (error != null) {
                        erroMessage(error);
                    } else {
                        // A reply that does not start with "{" after trimming is treated as a
                        // network failure, and no message is created.
                        if (!s.trim().startsWith("{")) {
                            Utility.showToast(TataApplication.getContext(),
                                    R.string.txt_error_networkerror, Toast.LENGTH_LONG);

                        } else {

                            try {
                                // Builds the reward as a Type 8 message sent by the current user
                                // to the opposite user. Each default below is kept unless the
                                // reply has a non-null field of the same name.
                                final ChatLog mChatLog = new ChatLog();

                                // 打赏消息
                                mChatLog.Type = 8;
                                mChatLog.UserNick = mMessageDialogue.OppositeNick;
                                mChatLog.Pubtime = System.currentTimeMillis();
                                mChatLog.FromUserId = TataApplication.getTicket().UserId;
                                mChatLog.ToId = mMessageDialogue.OppositeId;
                                mChatLog.UserId = mMessageDialogue.OppositeId;
                                mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                                mChatLog.SeeFlag = 1;
                                mChatLog.Content = new ChatContent();
                                mChatLog.Content.Text = String.format(getResources().getString(R.string.txt_chat_send_award), "" + money);


                                // A reply that starts with "{" but is not valid JSON throws here.
                                // The catch below then swallows it, and no message is shown or
                                // stored.
                                JSONObject jsonObject = new JSONObject(s);

                                if (!jsonObject.isNull("LogId")) {
                                    mChatLog.LogId = jsonObject.getLong("LogId");
                                }

                                if (!jsonObject.isNull("Pubtime")) {
                                    mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                                }


                                // A "Money" value is the new balance. It is written onto the
                                // cached ticket and saved back through setTicket so other screens
                                // see it.
                                if (!jsonObject.isNull("Money")) {
                                    int money1 = jsonObject.getInt("Money");
                                    TataApplication.getTicket().Money = money1;
                                    TataApplication.setTicket(TataApplication.getTicket());
                                }

                                if (!jsonObject.isNull("Text")) {
                                    mChatLog.Content.Text = jsonObject.getString("Text");
                                }

                                if (!jsonObject.isNull("ConsumeMoney")) {
                                    mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                                }

                                // "Audio" names a sound to play for the gift, either an http(s)
                                // URL or a local path (see PlayGiftVoice).
                                if (!jsonObject.isNull("Audio")) {
                                    mChatLog.Content.Audio = jsonObject.getString("Audio");
                                }
                                // The row is stored first and only then marked as sent in memory.
                                // A MessageEvent makes the conversation list refresh.
                                TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                mChatLog.SendStatus = 0;
                                //刷新会话列表
                                EventBus.getDefault().post(new MessageEvent());

                                onAwardListener.onBackAwardMoney(mChatLog);

                                // Only an Audio string longer than five characters counts as a
                                // playable sound, so empty or placeholder values are skipped.
                                if (mChatLog.Content != null &&
                                        mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {

                                    PlayGiftVoice(mChatLog);
                                }

                                playAwerdGif();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingTotal(int currgent, int total) {

                }

                @Override
                public void onError(String error) {
                    // Transport errors only toast the message text. No local message is created.
                    Utility.showToast(TataApplication.getContext(),
                            error, Toast.LENGTH_SHORT);
                }
            }, "/api/chat/send_reward", apiParams);
        }
    };

    /**
     * Handles the title bar: back finishes, the close icon hides the topic banner, and the more
     * icon opens the drop-down menu.
     */
    public View.OnClickListener ChatViewOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.BtnCloseTopic) {
                llTopic.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btnMore) {
                menuPushPopup = makeDownPopupMenu();
                // The popup is anchored to the top-right, one title-bar height plus one status-bar
                // height from the top. For example, a 144px title and a 72px bar place it at y =
                // 216, just under the title.
                menuPushPopup.showAtLocation(rlTitle, Gravity.TOP | Gravity.RIGHT, 0, rlTitle.getHeight() + Utility.GetBarHeight(ChatActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // beginOpenMain runs before super.onCreate. It is a base-class hook, so anything it needs
        // must not depend on views set up here.
        beginOpenMain();

        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay();

        // The receiver is registered before the layout exists. A broadcast that lands early is
        // still handled on the main thread after onCreate ends, so the views are set by then.
        registerMessageReceiver();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The "MESSAGE_DIALOGUE" extra is required. Every step below reads mMessageDialogue, and
        // OppositeId is unboxed from it.
        mMessageDialogue = (MessageDialogue) getIntent().getSerializableExtra("MESSAGE_DIALOGUE");
        // Starts the database reload and, with postFlag true, the server refresh of the paid-chat
        // state. Both finish later on the main thread.
        initMessageDialogue(true);
        OppositeId = mMessageDialogue.OppositeId;
        TataNotification.OppositeId = OppositeId;
        // Cancels the notifications for this conversation under both ids, for example 42 and -42
        // when OppositeId is 42.
        nm.cancel(Integer.valueOf(OppositeId));
        nm.cancel(Integer.valueOf(-OppositeId));
        setContentView(R.layout.chat_layout);

        // Bottom views must be looked up before initChatView, because initChatView attaches a
        // listener to BtnCloseTopic, which is found in initBottomChatView.
        initBottomChatView();
        initChatView();
        // initData needs mAdapter from initChatView, because its posted runnables notify it.
        initData();
        requsetUserInfo(mMessageDialogue);
        requestHasShield(OppositeId);

        // Registration lets EventBus deliver TimerMessageEvent to onEventBackgroundThread.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the stored dialogue on a new thread, then swaps it into mMessageDialogue and updates
     * txtDuration on the main thread. With postFlag true it also starts postMessageDialogue, which
     * calls back with false, so the chain stops after one server round. If no row is stored,
     * nothing changes and no server call is made.
     */
    private void initMessageDialogue(boolean postFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MessageDialogue dbMessageDialog = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId.intValue(), mMessageDialogue.OppositeId.intValue());
                if (dbMessageDialog != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageDialogue = dbMessageDialog;
                            // The timer label shows only while QueryType is 1. PayStatus 2 shows
                            // the time left, for example EndTime - CurrentTime = 125000 ms gives
                            // 125 s. PayStatus 1 shows BuyDuration instead.
                            if (mMessageDialogue.QueryType != null && mMessageDialogue.QueryType == 1) {
                                // 2: 已购买计时中，1: 购买中
                                if (mMessageDialogue.PayStatus == 2) {
                                    txtDuration.setText(Utility.getDurationString((int) ((mMessageDialogue.EndTime - mMessageDialogue.CurrentTime) / 1000)));
                                } else if (mMessageDialogue.PayStatus == 1) {
                                    txtDuration.setText(Utility.getDurationString(mMessageDialogue.BuyDuration));
                                }
                                txtDuration.setVisibility(View.VISIBLE);
                            } else {
                                txtDuration.setVisibility(View.GONE);
                            }
                            if (postFlag) {
                                postMessageDialogue();
                            }
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Asks the server for the paid-chat state with this user. Each dialogue it returns is stored
     * with QueryType 1 and LastType 1. If none is returned while the local copy still says
     * QueryType 1, the local copy is demoted to 0 and saved. The screen then reloads from the
     * database.
     */
    private void postMessageDialogue() {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("toUserId", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("MessageDialogue")) {
                            final String sarray = jsonObject.getString("MessageDialogue");
                            final ArrayList<MessageDialogue> arrayList = MessageDialogue.parseJsonArrary(sarray);
                            for (int i = 0; i < arrayList.size(); i++) {
                                arrayList.get(i).QueryType = 1;
                                arrayList.get(i).LastType = 1;
                                TataApplication.getDbSevice().insertLockMessageDialogueBuyTime(arrayList.get(i));
                            }
                            // The demotion only happens when the reply holds a "MessageDialogue"
                            // key whose array is empty. A reply without the key leaves the stored
                            // state unchanged.
                            if (arrayList.size() < 1 && mMessageDialogue.QueryType != null && mMessageDialogue.QueryType == 1) {
                                mMessageDialogue.QueryType = 0;
                                TataApplication.getDbSevice().insertLockMessageDialogueBuyTime(mMessageDialogue);
                            }
                            //会话过期，更新会话列表
                            EventBus.getDefault().post(new MessageUpdatePayEvent());
                        }
                        // Runs whether or not the key was present, re-reading the database without
                        // starting another server round.
                        initMessageDialogue(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/paychat_list", mApiParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent does not update this screen. A fresh instance is started with the new
        // dialogue and this one finishes, so onCreate runs again from the start. Only the
        // MESSAGE_DIALOGUE extra is carried over.
        Intent intent2 = new Intent(this, ChatActivity.class);
        intent2.putExtra("MESSAGE_DIALOGUE", (MessageDialogue) intent.getSerializableExtra("MESSAGE_DIALOGUE"));
        startActivity(intent2);
        finish();
        super.onNewIntent(intent);
    }

    //定时器
    public void onEventBackgroundThread(TimerMessageEvent mMessageEvent) {
        if (mMessageDialogue != null && mMessageDialogue.PayStatus == 2 && mMessageDialogue.QueryType == 1) {
            mMessageDialogue.CurrentTime += 1000;
            // Integer division rounds toward zero, so 1500 ms left shows 1 s and -500 ms gives 0.
            // The period therefore ends only once a full second is overdue.
            final int du = (int) ((mMessageDialogue.EndTime - mMessageDialogue.CurrentTime) / 1000);
            if (du >= 0) {
                // The database write and the label update are posted to the main looper together,
                // so the stored countdown changes at the same time as the label.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TataApplication.getDbSevice().updateLockMessageDialogueBuyTimeCountdown(mMessageDialogue);
                        txtDuration.setText(Utility.getDurationString(du));
                    }
                });

            } else {
                // On expiry QueryType becomes 0 at once, so later ticks skip the countdown branch.
                // The row is saved on this background thread, and MessageUpdatePayEvent tells the
                // conversation list the paid state has ended.
                mMessageDialogue.QueryType = 0;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setVisibility(View.GONE);
                    }
                });
                TataApplication.getDbSevice().updateLockMessageDialogueBuyTimeCountdown(mMessageDialogue);
                //会话过期，更新会话列表
                EventBus.getDefault().post(new MessageUpdatePayEvent());
            }
        }else if(mMessageDialogue.QueryType == 0){
            txtDuration.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and loads the newest stored messages on a worker thread. An empty nick with
     * OppositeId -1 gets a fixed title instead.
     */
    private void initData() {
        txtName.setText(mMessageDialogue.OppositeNick);
        if ((mMessageDialogue.OppositeNick == null || mMessageDialogue.OppositeNick.length() <= 0) && mMessageDialogue.OppositeId == -1) {
            txtName.setText("宠我吧小秘书");
        }

        // Hidden until getScrollRecycleEnd has scrolled to the last item, so the top of the
        // history never flashes on screen.
        mRecycleView.setVisibility(View.INVISIBLE);
        //加载私信列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Long.MAX_VALUE fills the same argument that chatLogBefore sets to the oldest
                // loaded LogId, so this call starts from the newest stored messages.
                final ArrayList<ChatLog> mArray = TataApplication.getDbSevice()
                        .chatLogArrayList(mMessageDialogue.UserId.intValue(), mMessageDialogue.OppositeId.intValue(), Long.MAX_VALUE, TataApplication.getTicket().UserId.intValue());
                // Both runnables go to the same main-thread handler, so the history is added to
                // the list before InitDataRunnable decides the start state from it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mChatLogArrary.addAll(mArray);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                mHandler.post(InitDataRunnable);

                // Marking messages as seen runs on this worker thread while the posted UI work is
                // still pending. updateSeeFlag starts one more thread for the writes.
                updateSeeFlag();
            }
        }).start();

    }

    //话题启动
    private void creatAgreeTopic() {
        ChatLog mChatLog = new ChatLog();
        mChatLog.Type = 1;
        mChatLog.Content = new ChatContent();
        mChatLog.Content.Text = "";

        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        //同步 接收话题消息，SeeFlq字段为1
        mChatLog.SeeFlag = 1;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
        swichGoneSendButton();

        EditContent.setText("");
        getScrollRecycleEnd();

        postAgree(mChatLog);
    }

    /**
     * Set by creatAgreeTopicChatLog and read by postHi's greeting success path. That path gives it
     * the server message's LogId and a Pubtime two milliseconds earlier, and stores it with
     * insertCreatTopicLockChatLog.
     */
    ChatLog mChatLogTopic;

    /**
     * Shows the request text as an incoming Type 1 message from the opposite user. It lives only
     * in memory, without LogId, until postHi's reply fills those fields.
     */
    private void creatAgreeTopicChatLog(String content) {
        mChatLogTopic = new ChatLog();
        mChatLogTopic.Type = 1;
        mChatLogTopic.Content = new ChatContent();
        mChatLogTopic.Content.Text = content;

        mChatLogTopic.UserNick = mMessageDialogue.OppositeNick;
        mChatLogTopic.Pubtime = System.currentTimeMillis();
        mChatLogTopic.FromUserId = mMessageDialogue.OppositeId;
        mChatLogTopic.ToId = TataApplication.getTicket().UserId;
        mChatLogTopic.UserId = mMessageDialogue.OppositeId;
        //同步 接收话题消息，SeeFlq字段为1
        mChatLogTopic.SeeFlag = 1;
        mChatLogTopic.OwnerUserId = TataApplication.getTicket().UserId;

        mChatLogArrary.add(mChatLogTopic);
        mAdapter.notifyDataSetChanged();
    }



    /**
     * Sets the input state from the last message only. A last Type 5 with RequestType 0 gives
     * status 0 and the wait mask, RequestType 1 gives status 1 and the refused mask, and any other
     * RequestType leaves both unchanged. A last message of another type, or an empty list, gives
     * status 2 and hides the mask.
     */
    public void canChat() {
        // 最后一条为聊天请求消息(Type 5)时根据请求状态屏蔽输入
        if (mChatLogArrary != null && mChatLogArrary.size() > 0 && mChatLogArrary.get(mChatLogArrary.size() - 1).Type == 5) {

            if (mChatLogArrary.get(mChatLogArrary.size() - 1).Content.RequestType == 0) {
                mAgreedStatas = 0;
                txtChatCanMask.setText(getString(R.string.txt_chat_bottom_mask_wait_repty));
                txtChatCanMask.setVisibility(View.VISIBLE);

            } else if (mChatLogArrary.get(mChatLogArrary.size() - 1).Content.RequestType == 1) {
                mAgreedStatas = 1;

                txtChatCanMask.setText(getString(R.string.txt_chat_bottom_mask_wait_refused));
                txtChatCanMask.setVisibility(View.VISIBLE);
            }
        } else {
            mAgreedStatas = 2;
            txtChatCanMask.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the agreement for a topic chat. The message is shown as sending (SendStatus 2), failed
     * on a server error (1), or stored, marked sent and appended on success (0). A reply "Content"
     * replaces the empty text. A positive ReplyMoney shows the animated money toast.
     */
    private void postAgree(final ChatLog mChatLog) {
        // 发送中
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("to", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    // A failed agreement is never appended to the list, so setting SendStatus 1
                    // here is not visible.
                    mChatLog.SendStatus = 1;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        if (!jsonObject.isNull("Content")) {
                            mChatLog.Content.Text = jsonObject.getString("Content");
                        }

                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);

                        mChatLog.SendStatus = 0;
                        mChatLogArrary.add(mChatLog);
                        mAdapter.notifyDataSetChanged();
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/agree_chat_request", mApiParams);
    }

    /**
     * Finds the title and list views and attaches their listeners and the adapter. It uses
     * BtnCloseTopic, which initBottomChatView has already found.
     */
    private void initChatView() {

        mLinearLayoutMnager = new LinearLayoutManager(this);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        btnMore = (ImageView) findViewById(R.id.btnMore);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        llTopic = (LinearLayout) findViewById(R.id.llTopic);
        llTopic.setVisibility(View.GONE);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mGifImageView = (GifImageView) findViewById(R.id.imgGif);
        txtTopicTitle = (TextView) findViewById(R.id.txtTopicTitle);
        txtTopicTime = (TextView) findViewById(R.id.txtTopicTime);


        imgBack.setOnClickListener(ChatViewOnclick);
        btnMore.setOnClickListener(ChatViewOnclick);
        mRecycleView.setLayoutManager(mLinearLayoutMnager);
        BtnCloseTopic.setOnClickListener(ChatViewOnclick);

        // On a finger-down in the list, any open panel and the keyboard are closed. Returning
        // false lets the list still scroll and items still get clicks.
        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isBackFlag();
                    hideEditToken();
                }
                return false;
            }
        });
        // Scrolling to the first position starts chatLogBefore to load older messages (see
        // onScrollListener).
        mRecycleView.setOnScrollListener(onScrollListener);
        // The adapter is given the message list, the dialogue read from the intent and this
        // activity, which it calls back for sends, deletes, payments and gift sounds.
        mAdapter = new ChatRecyclerAdapter(mChatLogArrary, mMessageDialogue, ChatActivity.this);
        mRecycleView.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on return, for example after another screen changed stored message
        // state.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the input bar and more-panel views and wires them to BottomViewOnclick. It also
     * decides which request buttons show for the current user.
     */
    public void initBottomChatView() {
        btnSound = (ImageView) findViewById(R.id.btnSound);
        EditContent = (EditText) findViewById(R.id.EditContent);
        txtSmile = (TextView) findViewById(R.id.txtSmile);
        txtChatCanMask = (TextView) findViewById(R.id.txtChatCanMask);

        // 禁止事件传递到底层布局
        txtChatCanMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the mask, so the input bar below cannot
                // be used while canChat shows it.
                return true;
            }
        });

        btnPlus = (ImageView) findViewById(R.id.btnPlus);

        llSend = (LinearLayout) findViewById(R.id.llSend);
        rlMore = (RelativeLayout) findViewById(R.id.rlMore);
        txtPhoto = (TextView) findViewById(R.id.txtPhoto);
        txtTackePhoto = (TextView) findViewById(R.id.txtTackePhoto);
        txtVideo = (TextView) findViewById(R.id.txtVideo);
        btnHug = (TextView) findViewById(R.id.btnHug);
        btnKiss = (TextView) findViewById(R.id.btnKiss);
        btnPleaseHug = (TextView) findViewById(R.id.btnPleaseHug);
        btnPleaseKiss = (TextView) findViewById(R.id.btnPleaseKiss);
        btnPleasePhoto = (TextView) findViewById(R.id.btnPleasePhoto);
        btnPleaseVideo = (TextView) findViewById(R.id.btnPleaseVideo);
        btnRewards = (TextView) findViewById(R.id.btnRewards);
        pagerSmile = (ViewPager) findViewById(R.id.pagerSmile);

        BtnCloseTopic = (ImageView) findViewById(R.id.BtnCloseTopic);
        llPlus02 = (LinearLayout) findViewById(R.id.llPlus02);

        // The ticket's Gender is compared with a fixed literal. A match shows please-hug and
        // please-kiss and hides please-photo and please-video, and any other value, including a
        // different spelling, shows the opposite pair.
        if (TataApplication.getTicket().Gender.equals("女")) {
            btnPleaseHug.setVisibility(View.VISIBLE);
            btnPleaseKiss.setVisibility(View.VISIBLE);
            btnPleasePhoto.setVisibility(View.GONE);
            btnPleaseVideo.setVisibility(View.GONE);
        } else {
            btnPleaseHug.setVisibility(View.GONE);
            btnPleaseKiss.setVisibility(View.GONE);
            btnPleasePhoto.setVisibility(View.VISIBLE);
            btnPleaseVideo.setVisibility(View.VISIBLE);
        }

        pagerSmile.setAdapter(new SmileFragmentAdapter(getSupportFragmentManager()));

        btnPleaseHug.setOnClickListener(BottomViewOnclick);
        btnPleaseKiss.setOnClickListener(BottomViewOnclick);

        btnSound.setOnClickListener(BottomViewOnclick);
        txtSmile.setOnClickListener(BottomViewOnclick);
        txtTackePhoto.setOnClickListener(BottomViewOnclick);
        txtVideo.setOnClickListener(BottomViewOnclick);
        btnPlus.setOnClickListener(BottomViewOnclick);
        llSend.setOnClickListener(BottomViewOnclick);
        rlMore.setOnClickListener(BottomViewOnclick);
        btnPleasePhoto.setOnClickListener(BottomViewOnclick);
        btnPleaseVideo.setOnClickListener(BottomViewOnclick);
        txtPhoto.setOnClickListener(BottomViewOnclick);
        btnHug.setOnClickListener(BottomViewOnclick);
        btnKiss.setOnClickListener(BottomViewOnclick);
        btnRewards.setOnClickListener(BottomViewOnclick);
        // Touching the text field closes the emoji and more panels. Returning false lets the
        // EditText still take focus and open the keyboard.
        EditContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CloseAllBottom();
                return false;
            }
        });


        EditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the text before each change so textChaged can tell a real edit from a
                // setText with the same content.
                textChage = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChaged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The field's text just before the latest change, written by beforeTextChanged.
     */
    private String textChage;

    /**
     * Shows the send button while the field has at least one character and the plus button when it
     * is empty. Emoji are reapplied to the changed range only when the text really changed. In
     * insertIntoEdit, the insert runs EditSmile, while the following setText of the same content
     * is skipped.
     */
    public void textChaged(CharSequence s, int start, int before, int count) {
        if (EditContent.getText().toString().length() >= 1) {
            swichSendButton();
        } else {
            swichGoneSendButton();
        }

        if (!s.toString().equals(textChage)) {
            SmileData.EditSmile(s.toString(), start, count, EditContent);
        }

    }

    public void swichSendButton() {

        llSend.setVisibility(View.VISIBLE);
        btnPlus.setVisibility(View.GONE);
    }

    public void swichGoneSendButton() {
        llSend.setVisibility(View.GONE);
        btnPlus.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a server-reported error. Code 600 offers to open the pay screen by class name, 607
     * offers to buy chat time through postPayTime, and 606 ends the paid period locally. Every
     * call, including those three, ends with a toast of error.Message.
     */
    public void erroMessage(ResponseError error) {
        if (error.Code == 600) {
            Utility.showConfirmDialog(this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm),
                    getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClassName(ChatActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                            startActivity(intent);
                        }
                    });
        }
        // 会话已经收费结束情况
        else if (error.Code == 607) {
            Utility.showConfirmDialog(this, getString(R.string.txt_dialog_pay_list_pay_hide, mMessageDialogue.OppositeNick), getString(R.string.txt_dialog_pay_list_pay_canfirm),
                    getString(R.string.txt_dialog_pay_list_pay_cancle), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes null because postPayTime only needs mMessageDialogue to
                            // request the price list.
                            postPayTime(null);
                        }
                    });
        }
        // 尝试恢复会话，但失败
        else if (error.Code == 606) {
            offMessagePayTime();
        }

        Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
    }

    // 约亲
    @Override
    public void sendPleaseKiss() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("to", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (!s.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(),
                                R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            ChatLog mChatLog = new ChatLog();
                            mChatLog.Type = 11;
                            mChatLog.UserNick = mMessageDialogue.OppositeNick;
                            mChatLog.Pubtime = System.currentTimeMillis();
                            mChatLog.FromUserId = TataApplication.getTicket().UserId;
                            mChatLog.ToId = mMessageDialogue.OppositeId;
                            mChatLog.UserId = mMessageDialogue.OppositeId;
                            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                            mChatLog.SeeFlag = 1;
                            mChatLog.Content = new ChatContent();
                            mChatLog.Content.Text = getResources().getString(R.string.txt_chat_send_kiss);

                            JSONObject jsonObject = new JSONObject(s);
                            if (!jsonObject.isNull("LogId")) {
                                mChatLog.LogId = jsonObject.getLong("LogId");
                            }

                            if (!jsonObject.isNull("Money")) {
                                int money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }

                            if (!jsonObject.isNull("Pubtime")) {
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            }

                            if (!jsonObject.isNull("Text")) {
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            }

                            if (!jsonObject.isNull("ConsumeMoney")) {
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            }

                            if (!jsonObject.isNull("Audio")) {
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            }
                            // Stored before SendStatus is set to 0. The in-memory copy appended
                            // below is what the list shows.
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLog.SendStatus = 0;
                            //刷新会话列表
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            if (mChatLog.Content != null &&
                                    mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            getScrollRecycleEnd();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(),
                        error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/please_kiss", apiParams);
    }

    // 约抱
    private void sendPleaseHug() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("to", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (!s.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(),
                                R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            ChatLog mChatLog = new ChatLog();
                            mChatLog.Type = 10;
                            mChatLog.UserNick = mMessageDialogue.OppositeNick;
                            mChatLog.Pubtime = System.currentTimeMillis();
                            mChatLog.FromUserId = TataApplication.getTicket().UserId;
                            mChatLog.ToId = mMessageDialogue.OppositeId;
                            mChatLog.UserId = mMessageDialogue.OppositeId;
                            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                            mChatLog.SeeFlag = 1;
                            mChatLog.Content = new ChatContent();
                            mChatLog.Content.Text = getResources().getString(R.string.txt_chat_send_hug);

                            JSONObject jsonObject = new JSONObject(s);
                            if (!jsonObject.isNull("LogId")) {
                                mChatLog.LogId = jsonObject.getLong("LogId");
                            }

                            if (!jsonObject.isNull("Money")) {
                                int money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }

                            if (!jsonObject.isNull("Pubtime")) {
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            }

                            if (!jsonObject.isNull("Text")) {
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            }

                            if (!jsonObject.isNull("ConsumeMoney")) {
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            }

                            if (!jsonObject.isNull("Audio")) {
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            }
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLog.SendStatus = 0;
                            //刷新会话列表
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            if (mChatLog.Content != null &&
                                    mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            getScrollRecycleEnd();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(),
                        error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/please_hug", apiParams);
    }

    // 送吻
    @Override
    public void sendKiss() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", mMessageDialogue.OppositeId + "");
        apiParams.with("type", String.valueOf(3));
        apiParams.with("message", getResources().getString(R.string.txt_chat_send_kiss));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (!s.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(),
                                R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            playKissGif();
                            ChatLog mChatLog = new ChatLog();
                            mChatLog.Type = 7;
                            mChatLog.UserNick = mMessageDialogue.OppositeNick;
                            mChatLog.Pubtime = System.currentTimeMillis();
                            mChatLog.FromUserId = TataApplication.getTicket().UserId;
                            mChatLog.ToId = mMessageDialogue.OppositeId;
                            mChatLog.UserId = mMessageDialogue.OppositeId;
                            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                            mChatLog.SeeFlag = 1;
                            mChatLog.Content = new ChatContent();
                            mChatLog.Content.Text = getResources().getString(R.string.txt_chat_send_kiss);

                            JSONObject jsonObject = new JSONObject(s);
                            if (!jsonObject.isNull("LogId")) {
                                mChatLog.LogId = jsonObject.getLong("LogId");
                            }

                            if (!jsonObject.isNull("Money")) {
                                int money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }

                            if (!jsonObject.isNull("Pubtime")) {
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            }

                            if (!jsonObject.isNull("Text")) {
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            }

                            if (!jsonObject.isNull("ConsumeMoney")) {
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            }

                            if (!jsonObject.isNull("Audio")) {
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            }
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLog.SendStatus = 0;
                            //刷新会话列表
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            if (mChatLog.Content != null &&
                                    mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            mAdapter.notifyDataSetChanged();
                            getScrollRecycleEnd();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(),
                        error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/send_reward", apiParams);
    }

    // 送抱抱
    @Override
    public void sendHug() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", mMessageDialogue.OppositeId + "");
        apiParams.with("type", String.valueOf(2));
        apiParams.with("message", getResources().getString(R.string.txt_chat_send_hug));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (!s.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(),
                                R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            playHugGif();
                            ChatLog mChatLog = new ChatLog();
                            mChatLog.Type = 6;
                            mChatLog.UserNick = mMessageDialogue.OppositeNick;
                            mChatLog.Pubtime = System.currentTimeMillis();
                            mChatLog.FromUserId = TataApplication.getTicket().UserId;
                            mChatLog.ToId = mMessageDialogue.OppositeId;
                            mChatLog.UserId = mMessageDialogue.OppositeId;
                            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                            mChatLog.SeeFlag = 1;
                            mChatLog.Content = new ChatContent();
                            mChatLog.Content.Text = getResources().getString(R.string.txt_chat_send_hug);

                            JSONObject jsonObject = new JSONObject(s);
                            if (!jsonObject.isNull("LogId")) {
                                mChatLog.LogId = jsonObject.getLong("LogId");
                            }

                            if (!jsonObject.isNull("Money")) {
                                int money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }

                            if (!jsonObject.isNull("Pubtime")) {
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            }

                            if (!jsonObject.isNull("Text")) {
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            }

                            if (!jsonObject.isNull("ConsumeMoney")) {
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            }

                            if (!jsonObject.isNull("Audio")) {
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            }
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLog.SendStatus = 0;
                            //刷新会话列表
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            if (mChatLog.Content != null &&
                                    mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            getScrollRecycleEnd();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(),
                        error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/send_reward", apiParams);
    }

    /**
     * Receives the new-message broadcast. It reads the unseen rows and the updated rows for this
     * conversation on a worker thread, then merges both into the list on the main thread and plays
     * any gift effects.
     */
    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.com.dalrotia.tata.chat.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Two separate reads: arrayList holds messages not yet shown, and
                        // arrayListUpdate holds stored messages whose content changed and must
                        // replace copies already in the list.
                        final ArrayList<ChatLog> arrayList = TataApplication.getDbSevice()
                                .chatLogLockSeeFlagArrayList(mMessageDialogue.UserId, mMessageDialogue.OppositeId, TataApplication.getTicket().UserId);
                        final ArrayList<ChatLog> arrayListUpdate = TataApplication.getDbSevice().chatLogLockUpdateSeeFlagArrayList(mMessageDialogue.UserId, mMessageDialogue.OppositeId, TataApplication.getTicket().UserId);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // New messages are appended before effects run. When one batch has
                                // several gifts, each GIF call replaces the one before and each
                                // voice call restarts the gift player, so the last gift in the
                                // batch is what plays.
                                mChatLogArrary.addAll(arrayList);
                                for (int i = 0; i < arrayList.size(); i++) {
                                    // 6: 抱抱
                                    if (arrayList.get(i).Type == 6) {
                                        playHugGif();
                                        if (arrayList.get(i).Content != null && arrayList.get(i).Content.Audio != null && arrayList.get(i).Content.Audio.length() > 5) {
                                            PlayGiftVoice(arrayList.get(i));
                                        }
                                    // 7: 亲吻
                                    } else if (arrayList.get(i).Type == 7) {
                                        playKissGif();
                                        if (arrayList.get(i).Content != null && arrayList.get(i).Content.Audio != null && arrayList.get(i).Content.Audio.length() > 5) {
                                            PlayGiftVoice(arrayList.get(i));
                                        }
                                    // 8: 打赏
                                    } else if (arrayList.get(i).Type == 8) {
                                        playAwerdGif();
                                        if (arrayList.get(i).Content != null && arrayList.get(i).Content.Audio != null && arrayList.get(i).Content.Audio.length() > 5) {
                                            PlayGiftVoice(arrayList.get(i));
                                        }
                                    // 10: 约抱
                                    } else if (arrayList.get(i).Type == 10) {
                                        if (arrayList.get(i).Content != null && arrayList.get(i).Content.Audio != null && arrayList.get(i).Content.Audio.length() > 5) {
                                            PlayGiftVoice(arrayList.get(i));
                                        }
                                    // 11: 约亲
                                    } else if (arrayList.get(i).Type == 11) {
                                        if (arrayList.get(i).Content != null && arrayList.get(i).Content.Audio != null && arrayList.get(i).Content.Audio.length() > 5) {
                                            PlayGiftVoice(arrayList.get(i));
                                        }
                                    } else if (arrayList.get(i).Type == 18) {
                                        // A Type 18 message with a non-zero Content.Type reloads
                                        // the dialogue from the database only, without a server
                                        // refresh, so the paid timer label is redrawn.
                                        if (arrayList.get(i).Content.Type != 0) {
                                            initMessageDialogue(false);
                                        }

                                    }

                                }

                                // Matches each update to a shown message by LogId and swaps in the
                                // new Content. The cost is rows times updates, and a message
                                // without a LogId never matches, because equals is called on the
                                // update's LogId.
                                if (arrayListUpdate.size() > 0) {
                                    for (int i = 0; i < arrayListUpdate.size(); i++) {
                                        for (int j = 0; j < mChatLogArrary.size(); j++) {
                                            if (arrayListUpdate.get(i).LogId.equals(mChatLogArrary.get(j).LogId)) {
                                                mChatLogArrary.get(j).Content = arrayListUpdate.get(i).Content;
                                                break;
                                            }
                                        }
                                    }

                                }
                                // New messages also scroll to the end, mark everything seen and
                                // recheck the input state. Content updates alone only redraw.
                                if (arrayList.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                    getScrollRecycleEnd();
                                    updateSeeFlag();
                                    canChat();
                                } else if (arrayListUpdate.size() > 0) {
                                    mAdapter.notifyDataSetChanged();
                                }


                            }
                        });
                    }
                }).start();

            }
        }
    }


    //表情
    public void IsVisibleSemile() {
        if (pagerSmile.getVisibility() == View.VISIBLE) {
            CloseSmileLayout();
        } else {
            OpenSmileLayout();
        }
    }

    /**
     * Opening the emoji panel hides the keyboard and the more panel, so only one input area is
     * open. The list is scrolled to the end after a 50 ms delay.
     */
    public void OpenSmileLayout() {
        getScrollRecycleEnd();
        hideEditToken();
        CloseRlMore();
        pagerSmile.setVisibility(View.VISIBLE);
    }

    public void CloseSmileLayout() {
        pagerSmile.setVisibility(View.GONE);
    }

    @Override
    public void SimleDrableEditext(int id, String s) {
        insertIntoEdit(id, s, EditContent);
    }


    /**
     * Inserts an emoji as its text code covered by an ImageSpan, so the field shows the picture
     * while the text keeps the code. The drawable is drawn at two thirds of its size, for example
     * 48x48 becomes 32x32. The cursor moves after the inserted code only while that position is
     * below 140.
     */
    public void insertIntoEdit(int id, String smail, EditText mEditText) {
        String str = smail;
        SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5), (int) (drawable.getIntrinsicHeight() / 1.5));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spanStr.setSpan(span, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int index = mEditText.getSelectionStart();
        Editable mEditable = mEditText.getEditableText();

        // A negative cursor or one at the very end appends. For example, with "abc" and the cursor
        // at 3, the code is appended, which gives the same result as inserting at 3.
        if (index < 0 || index >= mEditable.length()) {
            mEditable.append(spanStr);
        } else {
            mEditable.insert(index, spanStr);
        }
        // Resetting the text to the same editable fires the TextWatcher again. Since the content
        // is unchanged, textChaged skips SmileData.EditSmile on this pass.
        mEditText.setText(mEditable);
        // Example: cursor 10 and a six-character code give 16, which is set. At 136 plus 6 = 142
        // the cursor is left where setText put it.
        if (spanStr.length() + index < 140) {
            mEditText.setSelection(spanStr.length() + index);
        }

    }

    /**
     * Toggles the more panel. It opens only from GONE, so an INVISIBLE panel would be closed
     * rather than opened.
     */
    public void isRlMoreVisibility() {
        if (rlMore.getVisibility() == View.GONE) {
            OpenRlMore();
        } else {
            CloseRlMore();
        }
    }

    public void OpenRlMore() {
        getScrollRecycleEnd();
        hideEditToken();
        CloseSmileLayout();
        rlMore.setVisibility(View.VISIBLE);
    }

    public void CloseRlMore() {
        rlMore.setVisibility(View.GONE);
    }

    /**
     * Asks the input method to hide the keyboard and repeats the call once if the first one
     * reported a change. Returns whether the first call hid it.
     */
    protected boolean hideEditToken() {
        boolean isHide = false;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0)) {
            imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0); //强制隐藏键盘
            isHide = true;
        }
        return isHide;
    }

    /**
     * Hides both bottom panels and scrolls to the last message 200 ms later, after the panels are
     * gone. That scroll itself runs 50 ms later again inside getScrollRecycleEnd.
     */
    private void CloseAllBottom() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getScrollRecycleEnd();
            }
        }, 200L);
        CloseSmileLayout();
        CloseRlMore();
    }

    //判断返回键是有弹出页面
    private Boolean isBackFlag() {
        Boolean hasPopUp = false;
        if (rlMore.getVisibility() == View.VISIBLE) {
            CloseAllBottom();
            hasPopUp = true;
        } else if (pagerSmile.getVisibility() == View.VISIBLE) {
            CloseAllBottom();
            hasPopUp = true;
        }
        return hasPopUp;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when no panel was open. Otherwise the press just closed a
        // panel.
        if (!isBackFlag()) {
            super.onBackPressed();
        }
    }

    /**
     * Scrolls to the last item and makes the list visible 50 ms later, after pending adapter
     * updates. An empty list scrolls to position -1.
     */
    public void getScrollRecycleEnd() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.scrollToPosition(mAdapter.getItemCount() - 1);
                mRecycleView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /**
     * Builds the title-bar menu again on each tap, so the shield entries and the close-paid-chat
     * entry reflect the current hasShield and mMessageDialogue.
     */
    private PopupWindow makeDownPopupMenu() {
        PopupWindow window = new PopupWindow(this);
        View contentView;
        contentView = LayoutInflater.from(this).inflate(R.layout.lib_title_menu, null);

        View btnAddShiedld = contentView.findViewById(R.id.btnAddShiedld);
        btnAddShiedld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();

                // Only positive user ids can be shielded. Zero or negative ids, such as -1, get a
                // refusal toast instead of a request.
                if (mMessageDialogue.OppositeId > 0) {
                    requestShield(mMessageDialogue.OppositeId);
                } else {
                    Utility.showToast(getApplicationContext(), R.string.user_refuse_shield, Toast.LENGTH_SHORT);
                }

            }
        });

        View btnCancelShiedld = contentView.findViewById(R.id.btnCancelShiedld);
        btnCancelShiedld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                requestCancelShield(mMessageDialogue.OppositeId);
            }
        });
        if (hasShield) {
            btnAddShiedld.setVisibility(View.GONE);
            btnCancelShiedld.setVisibility(View.VISIBLE);
        } else {
            btnAddShiedld.setVisibility(View.VISIBLE);
            btnCancelShiedld.setVisibility(View.GONE);
        }

        TextView txtReport = (TextView) contentView.findViewById(R.id.txtReport);
        txtReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                ReportDialog mReportDialog = new ReportDialog(ChatActivity.this, mMessageDialogue.OppositeId, new ReportDialog.OnReportListener() {
                    @Override
                    public void onReport(int userId, String tag) {
                        requestReport(userId, tag);
                    }
                });
                mReportDialog.show();
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ChatActivity.this, 40f), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });

        TextView txtShiedldtoActivity = (TextView) contentView.findViewById(R.id.txtShiedldtoActivity);
        txtShiedldtoActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                Intent intent = new Intent(ChatActivity.this, ShieldAcitvity.class);
                startActivity(intent);
            }
        });

        TextView txtChatGiftAudio = (TextView) contentView.findViewById(R.id.txtChatGiftAudio);
        txtChatGiftAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPushPopup.dismiss();
                Intent intent = new Intent(ChatActivity.this, ChatAudioSettingActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout layPayClose = (LinearLayout) contentView.findViewById(R.id.layPayClose);
        TextView txtPayClose = (TextView) contentView.findViewById(R.id.txtPayClose);
        // The close-paid-chat entry shows only during a paid period (QueryType 1) that was bought
        // by the other user, meaning BuyUserId differs from the current user's id.
        if (mMessageDialogue != null && mMessageDialogue.QueryType != null && mMessageDialogue.QueryType == 1
                && !mMessageDialogue.BuyUserId.equals(TataApplication.getTicket().UserId)) {
            layPayClose.setVisibility(View.VISIBLE);
        } else {
            layPayClose.setVisibility(View.GONE);
        }
        txtPayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm text includes the dialogue's Money. Closing happens only after
                // confirmation, through postClosePayChat.
                Utility.showConfirmDialog(ChatActivity.this, getString(R.string.txt_dialog_pay_time_close_dialog_message, mMessageDialogue.Money + ""),
                        getString(R.string.txt_dialog_pay_time_close_dialog_ok), getString(R.string.txt_dialog_pay_time_close_dialog_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postClosePayChat();
                            }
                        });

            }
        });

        window.setContentView(contentView);
        // A transparent background plus focusable and outside-touchable lets a tap outside the
        // popup dismiss it. The width is fixed at 160dp and the height wraps the items.
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        window.setWidth(Utility.dip2px(ChatActivity.this, 160));
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    /**
     * Ends the paid period on this device: QueryType 0, timer label hidden, row saved, and the
     * conversation list told through MessageUpdatePayEvent. It runs on the calling thread, which
     * is the main thread for erroMessage and postClosePayChat.
     */
    public void offMessagePayTime() {
        mMessageDialogue.QueryType = 0;
        txtDuration.setVisibility(View.GONE);
        TataApplication.getDbSevice().insertLockMessageDialogueBuyTime(mMessageDialogue);
        //会话过期，更新会话列表
        EventBus.getDefault().post(new MessageUpdatePayEvent());
    }

    /**
     * Asks the server to end the paid chat. Only a success clears the local state through
     * offMessagePayTime. A 606 error also clears it, through erroMessage.
     */
    private void postClosePayChat() {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("toUserId", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    offMessagePayTime();
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/complete_paychat", apiParams);
    }


    /**
     * Reports the user with the reason tag from ReportDialog. A reply longer than 50 characters
     * after trimming is treated as a network error, and anything shorter counts as success.
     */
    private void requestReport(int userId, String tag) {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", String.valueOf(userId));
        apiParams.with("tag", tag);
        apiParams.with("from", "2");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (s.trim().length() > 50) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);

                    } else {
                        Utility.showToast(getApplicationContext(), R.string.user_show_report, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/report_abused", apiParams);
    }


    /**
     * Reads whether the opposite user is shielded. A trimmed reply of exactly "1" sets hasShield
     * true, any other short reply sets it false, and a reply over 50 characters or a transport
     * error leaves it as it was.
     */
    private void requestHasShield(int userId) {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", String.valueOf(userId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (s.trim().length() <= 50) {
                        hasShield = "1".equals(s.trim());
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {

            }
        }, "/api/chat/is_shielded", apiParams);
    }

    /**
     * Shields the user. A short reply (up to 50 characters) counts as success and sets hasShield,
     * so the next menu shows the cancel entry.
     */
    private void requestShield(int userId) {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", String.valueOf(userId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (s.trim().length() > 50) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        hasShield = true;
                        Utility.showToast(getApplicationContext(), R.string.user_add_shield, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/shield_user", apiParams);
    }

    /**
     * Removes the shield. A short reply clears hasShield, so the next menu shows the add entry
     * again.
     */
    private void requestCancelShield(int userId) {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", String.valueOf(userId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    if (s.trim().length() > 50) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        hasShield = false;
                        Utility.showToast(getApplicationContext(), R.string.user_cancel_shield, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/remove_shield", apiParams);
    }


    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations and clears both open-conversation ids. It stops the
        // shared Recorder and the gift recorder, lets the adapter release its resources, and drops
        // a pending InitDataRunnable.
        unregisterReceiver(mMessageReceiver);
        mHandler.removeCallbacks(InitDataRunnable);
        OppositeId = 0;
        TataNotification.OppositeId = 0;
        Recorder.getInstance().stop();
        recorderGift.stop();
        mAdapter.onFinish();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Removes leading and trailing characters up to U+0020 only, so " a b " becomes "a b" and
     * inner spaces stay.
     */
    public static String replaceBlank(String str) {
        return str.trim();
    }

    /**
     * Sends a text message that is already in the list. SendStatus goes 2 (sending) then 0 (stored
     * and sent) or 1 (failed). Errors, bad JSON and transport failures each set 1 and redraw only
     * that row.
     */
    @Override
    public void postTxt(final ChatLog mChatLog) {
        // 发送中
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("message", mChatLog.Content.Text + "");
        mApiParams.with("to", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    // The row is found by identity in the list. If the message was removed
                    // meanwhile, indexOf gives -1.
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        // A positive "ReplyMoney" shows the animated money toast, for example
                        // ReplyMoney 5 shows "5".
                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {

                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_message", mApiParams);
    }


    @Override
    public void postPhoto(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");

        mApiParams.with("to", mMessageDialogue.OppositeId + "");

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            // Upload progress is rounded to two decimals and only ever grows. For example, 333 of
            // 1000 bytes gives 0.333, which becomes round(33.3)/100 = 0.33. A later 334 also gives
            // 0.33 and is skipped, so the row is redrawn at most about a hundred times.
            @Override
            public void onLoadingTotal(int currgent, int total) {
                float fpro;
                fpro = (float) currgent / (float) total;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                System.out.println(fpro + "ccc");
                if (mChatLog.Progress < fpro) {
                    mChatLog.Progress = fpro;
                    // The redraw is posted through mHandler so the adapter is touched on the main
                    // thread, whatever thread reports progress.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_picture", mApiParams,
                mChatLog.Content.Url.replaceAll("file://", ""), "picFile", "image/jpeg");

    }

    /**
     * 付费照片上传
     */

    public void postPayPhoto(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");

        mApiParams.with("to", mMessageDialogue.OppositeId + "");
        mApiParams.with("money", payMoney + "");

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {
                float fpro;
                fpro = (float) currgent / (float) total;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                System.out.println(fpro + "ccc");
                if (mChatLog.Progress < fpro) {
                    mChatLog.Progress = fpro;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_picture_paid", mApiParams,
                mChatLog.Content.Url.replaceAll("file://", ""), "picFile", "image/jpeg");
    }


    /**
     * Uploads a video message. The file sent is the video path stored in Content.Audio, as a
     * "videoFile" part of type video/mp4. The thumbnail in Content.Url is not uploaded.
     */
    @Override
    public void postVideo(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("to", mMessageDialogue.OppositeId + "");

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {

                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {
                float fpro;
                fpro = (float) currgent / (float) total;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                System.out.println(fpro + "ccc");
                if (mChatLog.Progress < fpro) {
                    mChatLog.Progress = fpro;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));

                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_video", mApiParams,
                mChatLog.Content.Audio.replaceAll("file://", ""), "videoFile", "video/mp4");

    }

    /**
     * 付费视频上传
     */

    public void postPayVideo(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("to", mMessageDialogue.OppositeId + "");
        mApiParams.with("money", payMoney + "");
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {

                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {
                float fpro;
                fpro = (float) currgent / (float) total;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                if (mChatLog.Progress < fpro) {
                    mChatLog.Progress = fpro;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));

                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_video_paid", mApiParams,
                mChatLog.Content.Audio.replaceAll("file://", ""), "videoFile", "video/mp4");
    }


    /**
     * Uploads a voice message from Content.Url as a "voiceFile" part of type audio/amr, with the
     * recorded Duration as a parameter. Progress and status work as in postPhoto.
     */
    @Override
    public void postVoice(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("to", mMessageDialogue.OppositeId + "");
        mApiParams.with("duration", mChatLog.Content.Duration + "");
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("LogId")) {
                            mChatLog.LogId = jsonObject.getLong("LogId");
                        }

                        if (!jsonObject.isNull("Pubtime")) {
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        }

                        if (!jsonObject.isNull("ReplyMoney")) {
                            final int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) {
                                showReplyMoney(ReplyMoney + "");
                            }
                        }
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                        //刷新会话列表
                        EventBus.getDefault().post(new MessageEvent());
                    } catch (JSONException e) {

                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {
                float fpro;
                fpro = (float) currgent / (float) total;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                if (mChatLog.Progress < fpro) {
                    mChatLog.Progress = fpro;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));

                        }
                    });
                }
            }

            @Override
            public void onError(String s) {
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
            }
        }, "/api/chat/send_voice", mApiParams,
                mChatLog.Content.Url.replaceAll("file://", ""), "voiceFile", "audio/amr");
    }


    /**
     * On a new thread, marks this conversation's messages as seen and resets its unseen count in
     * the database. It then posts MainEvent so the main screen refreshes its counts.
     */
    public void updateSeeFlag() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TataApplication.getDbSevice().updateChatLogLockSeeFlagArrayList(mMessageDialogue.UserId,
                        mMessageDialogue.OppositeId, TataApplication.getTicket().UserId);
                TataApplication.getDbSevice().UpdateMessageDialogueNoSeeUser(mMessageDialogue.OppositeId.intValue(), mMessageDialogue.UserId.intValue());
                //新的消息刷新会话列表
                EventBus.getDefault().post(new MainEvent());
            }
        }).start();
    }

    /**
     * Registers ChatReceiver for the new-message action. onDestroy unregisters it, so every
     * onCreate must be matched by one onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new ChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("action.com.dalrotia.tata.chat.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * True while an older page is loading. onScrolled checks it so repeated scroll callbacks at
     * the top do not start overlapping loads. It is cleared 100 ms after each load attempt.
     */
    protected boolean isGetMore = false;

    /**
     * Loads the messages stored before the oldest one shown and puts them at the top. For example,
     * 20 older messages with the last visible position at 3 scroll to 20 - 1 + 3 = 22, which keeps
     * the same message in view after the insert.
     */
    public void chatLogBefore() {
        isGetMore = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is loaded when the list is empty or its first message has no LogId, such
                // as the unsent topic request message. The flag is still cleared below.
                if (mChatLogArrary != null && mChatLogArrary.size() > 0 && mChatLogArrary.get(0).LogId != null) {
                    final ArrayList<ChatLog> mArray = TataApplication.getDbSevice().chatLogArrayList(mMessageDialogue.UserId, mMessageDialogue.OppositeId,
                            mChatLogArrary.get(0).LogId, TataApplication.getTicket().UserId);

                    // An empty result leaves the list unchanged. Scrolling back to the top will
                    // try again after the flag clears.
                    if (mArray.size() >= 1) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mChatLogArrary.addAll(0, mArray);
                                mAdapter.notifyDataSetChanged();
                                mLinearLayoutMnager.scrollToPosition(mArray.size() - 1 + mLinearLayoutMnager.findLastVisibleItemPosition());
                            }
                        });
                    }
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGetMore = false;
                    }
                }, 100);
            }
        }).start();


    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        // Any scroll callback while the first visible position is 0, or -1 on an empty list, asks
        // for the previous page unless a load is already running.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mLinearLayoutMnager.findFirstVisibleItemPosition() <= 0) {
                // 加载上一页
                if (!isGetMore) {
                    chatLogBefore();
                }
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };


    /**
     * Deletes one message. The server request is sent, but the local copy is removed at once
     * whatever the reply. A server error only shows erroMessage, and the database row is deleted
     * on a worker thread.
     */
    @Override
    public void removeChatLog(final ChatLog mChatLog) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("logId", mChatLog.LogId + "");
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/del_my_chatlog", mApiParams);

        mChatLogArrary.remove(mChatLog);
        mAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TataApplication.getDbSevice().deleteChatLog(mChatLog.LogId, TataApplication.getTicket().UserId, mMessageDialogue.OppositeId);
            }
        }).start();
    }

    /**
     * Fetches the conversation's topic and fills the banner with its title and formatted creation
     * time. The banner is shown 50 ms later, and the list scrolls to the end only if its last item
     * is currently laid out, so a user reading older messages is not moved.
     */
    public void postChatTopic() {
        mAdapter.notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");

        mApiParams.with("oppositeId", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    mTopic = Topic.parseJson(s);
                    if (mTopic != null) {
                        // CreateTime is treated as epoch milliseconds and formatted relative to
                        // now by StringUtils, with " yyyy-MM-dd HH:mm" as the pattern.
                        String time = StringUtils.formatSmartDateTimeChat(new Date(mTopic.CreateTime), " yyyy-MM-dd HH:mm");
                        txtTopicTitle.setText(mTopic.Title);
                        txtTopicTime.setText(String.format(getString(R.string.txt_chat_topic_title_time), time));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                llTopic.setVisibility(View.VISIBLE);
                                if (mLinearLayoutMnager.findViewByPosition(mChatLogArrary.size() - 1) != null) {
                                    mRecycleView.scrollToPosition(mAdapter.getItemCount() - 1);
                                }

                            }
                        }, 50);

                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/get_dialogue_topic", mApiParams);
    }

    /**
     * Turns a finished recording into a Type 3 voice message. It points at the local file with the
     * recorded duration, appends it, uploads it through postVoice and scrolls to it.
     */
    @Override
    public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
        ChatLog mChatLog = new ChatLog();
        // 语音消息
        mChatLog.Type = 3;
        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
        mChatLog.SeeFlag = 1;
        mChatLog.Content = new ChatContent();
        mChatLog.Content.Url = mVoiceInfo.FilePath;
        mChatLog.Content.Duration = mVoiceInfo.Time;
        mChatLogArrary.add(mChatLog);

        postVoice(mChatLog);
        getScrollRecycleEnd();
    }

    @Override
    public void voiceStatuas(int status) {
    }

    /**
     * Fetches the opposite user's public profile. On a worker thread it copies the matching user's
     * fields into the dialogue object it was given and stores them, then redraws the list. In
     * onCreate that object is the one read from the intent, which initMessageDialogue may later
     * replace in mMessageDialogue.
     */
    public void requsetUserInfo(final MessageDialogue messageDialogue) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userIds", messageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<BaseUser> mBaseUsers = BaseUser.parseJsonArray(s);
                            for (int i = 0; i < mBaseUsers.size(); i++) {
                                // Only the entry whose UserId equals OppositeId is copied, and the
                                // loop stops at the first match. If none matches, nothing is
                                // stored and the list still redraws.
                                if (mBaseUsers.get(i).UserId.equals(messageDialogue.OppositeId)) {
                                    messageDialogue.OppositeBirthday = mBaseUsers.get(i).Birthday;
                                    messageDialogue.OppositeCity = mBaseUsers.get(i).City;
                                    messageDialogue.OppositeGender = mBaseUsers.get(i).Gender;
                                    messageDialogue.OppositeIsVerify = mBaseUsers.get(i).IsVerify;
                                    messageDialogue.OppositeLevel = mBaseUsers.get(i).Level;
                                    messageDialogue.OppositeIcon = mBaseUsers.get(i).UserIcon;
                                    messageDialogue.OppositeNick = mBaseUsers.get(i).UserNick;
                                    messageDialogue.OppositeIsVip = mBaseUsers.get(i).IsVip;
                                    messageDialogue.OppositeChongHao = mBaseUsers.get(i).CongHao;

                                    TataApplication.getDbSevice().UpdateMessageDialogueInfor(messageDialogue);
                                    break;
                                }
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }).start();

                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/user/get_userpublics", mApiParams);
    }

    /**
     * Plays the kiss GIF over the chat with the scale mode from AppSetting. Any GIF still in the
     * view is recycled first. The new drawable stops and recycles itself after its first completed
     * loop, because this method does not use LooperCount.
     */
    @Override
    public void playKissGif() {

        AnimType mAnimType = AppSetting.getGifAnimationKiss();

        // "Scale" fits the whole GIF and "Fill" crops it to fill the view. Any other value keeps
        // the view's current scale type.
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The cast expects the view to hold a GifDrawable or nothing. Recycling frees the previous
        // animation's native memory before a new one starts.
        final GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();

        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_kiss_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {

                    gifDrawable.stop();
                    if (!gifDrawable.isRecycled()) {
                        gifDrawable.recycle();
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the hug GIF, which repeats LooperCount extra times. Example: LooperCount 2. The first
     * completion lowers the count to 1, the second to 0, and the third stops and recycles, so it
     * plays three loops.
     */
    @Override
    public void playHugGif() {

        AnimType mAnimType = AppSetting.getGifAnimationHug();
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();

        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hug_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    if (AnimationCount == 0) {
                        gifDrawable.stop();
                        if (!gifDrawable.isRecycled()) {
                            gifDrawable.recycle();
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
     * Plays the reward GIF with the same loop counting as playHugGif. Here, stop and recycle both
     * run only if the drawable has not already been recycled.
     */
    @Override
    public void playAwerdGif() {
        AnimType mAnimType = AppSetting.getGifAnimationAwerd();
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();

        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_award_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    if (AnimationCount == 0) {
                        if (!gifDrawable.isRecycled()) {
                            gifDrawable.stop();
                            gifDrawable.recycle();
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
     * Shows the money toast animation for the given amount. The animation callbacks are empty, so
     * nothing follows its end.
     */
    public void showReplyMoney(String sum) {
        Utility.showToastMoney(this,sum, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


    }


    /**
     * A player kept apart from the shared Recorder instance, so gift sounds and voice-message
     * playback are controlled separately. onDestroy stops both.
     */
    Recorder recorderGift = new Recorder();
    /**
     * The gift message whose sound is playing now. The state listener clears it when playback
     * leaves the playing state.
     */
    private ChatLog curentVoice = null;
    /**
     * The gift message most recently asked to play. A download that finishes replays only if this
     * still matches, so an older download finishing late does not interrupt a newer sound.
     */
    private ChatLog curentVoice02 = null;

    /**
     * Plays a gift's sound from a local file, downloading it first if needed. A remote URL maps to
     * a cache file named by the MD5 of the URL in the sound cache folder, and a local path is used
     * as given. Calling again with the message already playing stops it, so the same call toggles.
     */
    @Override
    public void PlayGiftVoice(final ChatLog mChatLog) {
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String sFile;
        if (mChatLog.Content.Audio.contains("http://") || mChatLog.Content.Audio.contains("https://")) {
            sFile = FileUtils.creatFileCacheSound(this) + md5.generate(mChatLog.Content.Audio);
        } else {
            sFile = mChatLog.Content.Audio;
        }
        curentVoice02 = mChatLog;
        if (FileUtils.isFileExist(sFile)) {
            // Identity comparison: only the same ChatLog object counts as already playing, not an
            // equal message loaded again from the database.
            if (curentVoice != null && curentVoice == mChatLog) {
                recorderGift.clear();
                recorderGift.stop();
            } else {
                recorderGift.clear();
                curentVoice = mChatLog;
                recorderGift.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {

                        // 2: 播放中
                        if (state != 2) {
                            if (curentVoice != null && curentVoice == mChatLog) {
                                curentVoice = null;
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int error) {

                    }
                });
                recorderGift.startPlayback(sFile.replaceAll("file://", ""));
            }
        } else {
            // The download helper is created on first use and reused for later downloads.
            if (httpTools == null) {
                httpTools = new HttpTools(this);
            }
            httpTools.download(mChatLog.Content.Audio, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onResult(String Result) {

                }

                @Override
                public void onError(VolleyError e) {
                }

                @Override
                public void onCancelled() {
                }

                // onFinish calls PlayGiftVoice again for this message. If the file now exists it
                // plays. If the download failed, the same check downloads again, for as long as
                // this message stays the latest request.
                @Override
                public void onFinish() {

                    if (curentVoice02 == mChatLog) {
                        PlayGiftVoice(mChatLog);
                    }
                }
            });
        }
    }

    HttpTools httpTools;

    @Override
    public Class getChildClass() {
        // Returns the runtime class of this instance, which is ChatActivity unless a subclass is
        // running.
        return getClass();
    }


    // Type: 1 打招呼，2 抱抱，3 亲吻
    @Override
    public void postHi(final String text, final int Type) {
        if (mAgreedStatas == 2) {

            if (Type == 2) {
                sendHug();
            } else if (Type == 3) {
                sendKiss();
            }

        } else {
            if (Type == 3) {
                playKissGif();
            } else if (Type == 2) {
                playHugGif();
            }

            mAdapter.notifyDataSetChanged();
            ApiParams mApiParams = new ApiParams();
            mApiParams.with("userId", TataApplication.getTicket().UserId + "");
            mApiParams.with("type", Type + "");
            mApiParams.with("to", mMessageDialogue.OppositeId + "");
            if (text != null && text.length() > 0) {
                mApiParams.with("text", text);
            }
            addRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseError error = ResponseError.parseJson(s);
                    if (error != null) {
                        erroMessage(error);
                    } else {
                        // A type 1 reply may carry a new balance, the greeting message itself
                        // ("ChatLog") and a chat-request message ("RequestChatLog"). Each is added
                        // only when present, and then canChat recomputes the input state from the
                        // new last message.
                        if (Type == 1) {
                            Utility.showToast(getApplicationContext(), "招呼已发出，等待回复吧！", Toast.LENGTH_LONG);
                        }
                        if (Type == 1) {
                            ChatLog mChatLog = null;
                            ChatLog mRequsetChatLog = null;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (!jsonObject.isNull("Money")) {
                                    int money = jsonObject.getInt("Money");
                                    TataApplication.getTicket().Money = money;
                                    TataApplication.setTicket(TataApplication.getTicket());
                                }
                                if (!jsonObject.isNull("ChatLog")) {
                                    mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                                }
                                if (!jsonObject.isNull("RequestChatLog")) {
                                    mRequsetChatLog = ChatLog.parseJson(jsonObject.getString("RequestChatLog"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mChatLog != null) {
                                mChatLog.UserNick = mMessageDialogue.OppositeNick;
                                mChatLog.FromUserId = mChatLog.UserId;
                                mChatLog.OwnerUserId = TataApplication.getTicket().UserId;

                                mChatLog.SeeFlag = 1;
                                mChatLogArrary.add(mChatLog);
                            }
                            if (mRequsetChatLog != null) {
                                // The request's RequsetText is also shown as a separate outgoing
                                // Type 1 message. It is only kept in memory and is not stored
                                // below.
                                ChatLog mChatLog1 = new ChatLog();
                                mChatLog1.Type = 1;
                                mChatLog1.Content = new ChatContent();
                                mChatLog1.Content.Text = mRequsetChatLog.Content.RequsetText;
                                mChatLog1.UserNick = mMessageDialogue.OppositeNick;
                                mChatLog1.Pubtime = System.currentTimeMillis();
                                mChatLog1.FromUserId = TataApplication.getTicket().UserId;
                                mChatLog1.ToId = mMessageDialogue.OppositeId;
                                mChatLog1.UserId = mMessageDialogue.OppositeId;
                                mChatLog1.SeeFlag = 1;
                                mChatLog1.OwnerUserId = TataApplication.getTicket().UserId;
                                mChatLogArrary.add(mChatLog1);

                                mRequsetChatLog.SeeFlag = 1;
                                mRequsetChatLog.UserNick = mMessageDialogue.OppositeNick;
                                mRequsetChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                                mRequsetChatLog.FromUserId = mRequsetChatLog.UserId;
                                // The request message's server Pubtime is moved one millisecond
                                // later, for example 1000 becomes 1001.
                                mRequsetChatLog.Pubtime++;
                                mChatLogArrary.add(mRequsetChatLog);
                            }
                            mAdapter.notifyDataSetChanged();
                            canChat();
                            final ChatLog finalMChatLog = mChatLog;
                            final ChatLog finalMRequsetChatLog = mRequsetChatLog;
                            // Database writes run on a worker thread after the list has been
                            // updated. The topic message takes the request message's LogId and a
                            // Pubtime two milliseconds before it, for example 1001 - 2 = 999. It
                            // is stored only when a request message came back.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalMChatLog != null) {
                                        TataApplication.getDbSevice().insertLockChatLog(finalMChatLog);
                                    }
                                    if (finalMRequsetChatLog != null) {
                                        TataApplication.getDbSevice().insertLockChatLog(finalMRequsetChatLog);
                                    }
                                    if (mChatLogTopic != null) {

                                        if (finalMRequsetChatLog != null) {
                                            mChatLogTopic.LogId = finalMRequsetChatLog.LogId;
                                            mChatLogTopic.Pubtime = finalMRequsetChatLog.Pubtime - 2;
                                            TataApplication.getDbSevice().insertCreatTopicLockChatLog(mChatLogTopic);
                                        } else if (finalMChatLog != null) {
                                            mChatLogTopic.LogId = finalMChatLog.LogId;
                                            mChatLogTopic.Pubtime = finalMChatLog.Pubtime - 2;
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            // For a hug or kiss before agreement, no chat message is added.
                            // Instead a system conversation row with OppositeId -3 is written,
                            // whose last content names the open chat's user.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // This local MessageDialogue shadows the field. Everything
                                    // inside this run() refers to the new system record with
                                    // OppositeId −3; only the nick is the open chat's.
                                    MessageDialogue mMessageDialogue = new MessageDialogue();
                                    mMessageDialogue.UserId = TataApplication.getTicket().UserId;
                                    // 系统会话
                                    mMessageDialogue.OppositeId = -3;
                                    mMessageDialogue.OppositeNick = "";
                                    mMessageDialogue.LastTime = System.currentTimeMillis();
                                    mMessageDialogue.LastType = 5;
                                    mMessageDialogue.NotSeeCount = 0;
                                    if (Type == 3) {
                                        mMessageDialogue.LastContent = String.format(getString(R.string.my_give_kiss), ChatActivity.this.mMessageDialogue.OppositeNick);
                                    } else if (Type == 1) {
                                        mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hi), ChatActivity.this.mMessageDialogue.OppositeNick);
                                    } else if (Type == 2) {
                                        mMessageDialogue.LastContent = String.format(getString(R.string.my_give_hug), ChatActivity.this.mMessageDialogue.OppositeNick);
                                    }
                                    TataApplication.getDbSevice().insertLockMessageDialogue(mMessageDialogue);
                                }
                            }).start();
                        }

                    }
                }

                @Override
                public void onLoadingTotal(int currgent, int total) {

                }

                @Override
                public void onError(String s) {
                    // Only a failed kiss shows the transport error. Failed greetings and hugs stay
                    // silent.
                    if (Type == 3) {
                        Utility.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
                    }
                }
            }, "/api/chat/hi_v2", mApiParams);
        }
    }

    /**
     * Remembers the price for the upload, then offers camera (index 0, result 50012) or the
     * multi-image picker for up to 10 photos (result 50015).
     */
    @Override
    public void creatPayPhoto(int money) {
        payMoney = money;

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("拍照片");
        arrayList.add("选照片");
        ItemDialog mReportDialog = new ItemDialog(ChatActivity.this, "选择照片类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
            @Override
            public void onItem(int type) {
                if (type == 0) {

                    Intent startCustomCameraIntent = new Intent(ChatActivity.this, CameraActivity.class);
                    startActivityForResult(startCustomCameraIntent, 50012);
                } else {
                    // 选择照片
                    Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera", false);
                    // 最大可选择图片数量
                    intent.putExtra("max_select_count", 10);
                    // 选择模式：多选
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, 50015);

                }
            }
        });
        mReportDialog.show();
        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ChatActivity.this, 40f), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Remembers the price, then offers recording (index 0, result 50013) or the video picker with
     * a limit of 10 (result 50014).
     */
    @Override
    public void creatPayVideo(int money) {
        payMoney = money;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("拍视频");
        arrayList.add("选视频");
        ItemDialog mReportDialog = new ItemDialog(ChatActivity.this, "选择视频类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
            @Override
            public void onItem(int type) {
                if (type == 0) {
                    Intent intent = new Intent(ChatActivity.this, VideoRecordActivity.class);
                    intent.putExtra("mix", 3);
                    intent.putExtra("max", 10);
                    startActivityForResult(intent, 50013);
                } else {
                    // 视频
                    MediaChooser.setSelectionLimit(10);
                    Intent intent = new Intent(ChatActivity.this, BucketHomeFragmentActivity.class);
                    startActivityForResult(intent, 50014);
                }
            }
        });
        mReportDialog.show();
        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ChatActivity.this, 40f), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Price for the next paid photo or video upload, written by creatPayPhoto and creatPayVideo
     * and read by postPayPhoto and postPayVideo when each upload starts.
     */
    int payMoney = 0;

    /**
     * Sends each picker or camera result to the method that builds the message. Request codes
     * 10012 and 10015 are free photos and videos, 20005 and 40013 are recording and camera, 50011
     * is a photo/video request, and 50012 to 50015 are paid media. Every branch requires
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 相册选择视频
        if (10015 == requestCode && resultCode == RESULT_OK && null != data) {
            // Album videos are handled one per path, each on its own worker thread through
            // CreatChatVideo(String), so they can be added in any order.
            ArrayList<String> array = data.getStringArrayListExtra("list");
            for (int i = 0; i < array.size(); i++) {
                CreatChatVideo(array.get(i));
            }
        // 相册选择照片
        } else if (10012 == requestCode && resultCode == RESULT_OK && data != null) {

            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");

            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                // Each chosen photo is scaled, saved and uploaded one after another on the main
                // thread.
                creatChatPhoto(p);
            }
        // 录制视频
        } else if (20005 == requestCode && resultCode == RESULT_OK) {
            // The recording branch does not check for null data, so the recorder must always
            // return an intent with the "File" extra.
            CreatChatVideo(data);
        // 拍照
        } else if (40013 == requestCode && resultCode == RESULT_OK) {
            CreatChatPhoto(data);
        // 约照片/约视频
        } else if (50011 == requestCode && resultCode == RESULT_OK) {
            // The request screen returns a ChatLog whose sender and owner fields are set here for
            // this conversation. It is shown and announced but not written to the database here.
            ChatLog mChatLog = (ChatLog) data.getSerializableExtra("ChatLog");
            mChatLog.FromUserId = TataApplication.getTicket().UserId;
            mChatLog.ToId = mMessageDialogue.OppositeId;
            mChatLog.UserId = mMessageDialogue.OppositeId;
            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
            mChatLogArrary.add(mChatLog);
            mAdapter.notifyDataSetChanged();
            getScrollRecycleEnd();
            //刷新会话列表
            EventBus.getDefault().post(new MessageEvent());
        // 付费照片：拍照
        } else if (50012 == requestCode && resultCode == RESULT_OK) {
            CreatPayChatPhoto(data);
        // 付费视频：录制
        } else if (50013 == requestCode && resultCode == RESULT_OK) {
            CreatPayChatVideo(data);
        // 付费视频：相册选择
        } else if (50014 == requestCode && resultCode == RESULT_OK && null != data) {
            ArrayList<String> array = data.getStringArrayListExtra("list");
            for (int i = 0; i < array.size(); i++) {
                CreatPayChatVideo(array.get(i));
            }
        // 付费照片：相册选择
        } else if (50015 == requestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");

            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                creatPayChatPhoto(p);
            }
        } else if (Constant.RESULT_ACTIVITY_IMPRESSION == requestCode && resultCode == RESULT_OK) {
            int postion = data.getIntExtra("postion", -1);
            if (postion != -1) {
                ChatLog mChatLog = mChatLogArrary.get(postion);
                try {
                    JSONObject json;
                    json = new JSONObject(mChatLog.ContentString);
                    json.remove("Type");
                    json.put("Type", 2);
                    mChatLog.ContentString = json.toString();
                    TataApplication.getDbSevice().updateChatLog(mChatLog);
                    mChatLog.Content.Type = 2;
                    mAdapter.notifyItemChanged(postion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a plain Type 1 text message, shows it, resets the input, scrolls, then sends it
     * through postTxt, which moves its status from sending to sent or failed.
     */
    private void CreatChatText(String s) {
        ChatLog mChatLog = new ChatLog();
        mChatLog.Type = 1;
        mChatLog.Content = new ChatContent();
        mChatLog.Content.Text = s;

        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        mChatLog.SeeFlag = 1;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
        mChatLogArrary.add(mChatLog);
        mAdapter.notifyDataSetChanged();
        swichGoneSendButton();

        EditContent.setText("");

        getScrollRecycleEnd();

        postTxt(mChatLog);
    }

    /**
     * In status 3 the text is sent as a type 1 greeting. The messages shown come from postHi's
     * reply, not from the log built here.
     */
    private void CreatChatTextPostHi(String s) {
        ChatLog mChatLog = new ChatLog();
        mChatLog.Type = 1;
        mChatLog.Content = new ChatContent();
        mChatLog.Content.Text = s;

        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        mChatLog.SeeFlag = 1;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;

        postHi(s, 1);
    }

    /**
     * Resolves the camera's result URI to a file path, then follows the same path as an album
     * photo.
     */
    public void CreatChatPhoto(Intent intent) {
        Uri uri = intent.getData();

        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        creatChatPhoto(img_path);
    }

    /**
     * Resolves the camera URI and builds a paid photo message with the current payMoney.
     */
    public void CreatPayChatPhoto(Intent intent) {
        Uri uri = intent.getData();
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        creatPayChatPhoto(img_path);
    }

    /**
     * Builds a paid photo message. The image is loaded through zoomBitmap with 1024 bounds, turned
     * upright by its stored rotation, and saved as JPEG at quality 90. The file name is the MD5 of
     * a fixed prefix plus the current time, in the image loader's disk cache folder. It becomes a
     * Type 17 message with Status 0, the saved image's size, and an upload through postPayPhoto.
     */
    private void creatPayChatPhoto(String img_path) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
        try {
            // Any failure writing the file is printed and the photo is dropped without a message.
            // The stream is closed even when compress or flush throws.
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            ChatLog mChatLog = new ChatLog();
            // 付费照片
            mChatLog.Type = 17;
            mChatLog.UserNick = mMessageDialogue.OppositeNick;
            mChatLog.Pubtime = System.currentTimeMillis();
            mChatLog.FromUserId = TataApplication.getTicket().UserId;
            mChatLog.ToId = mMessageDialogue.OppositeId;
            mChatLog.UserId = mMessageDialogue.OppositeId;
            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
            mChatLog.SeeFlag = 1;
            mChatLog.Content = new ChatContent();
            //付费查看

            mChatLog.Content.Status = 0;
            mChatLog.Content.Url = "file://" + ImgePath;
            // Width and height are read from the rotated bitmap before it is recycled, so a
            // 90-degree turn swaps them, for example 768x1024 becomes 1024x768.
            mChatLog.Content.Width = bitmap.getWidth();
            mChatLog.Content.Height = bitmap.getHeight();
            bitmap.recycle();
            mChatLogArrary.add(mChatLog);
            mAdapter.notifyDataSetChanged();
            postPayPhoto(mChatLog);
            getScrollRecycleEnd();
            CloseRlMore();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same processing as creatPayChatPhoto, but the result is a free Type 2 photo uploaded through
     * postPhoto.
     */
    public void creatChatPhoto(String img_path) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            ChatLog mChatLog = new ChatLog();
            // 照片
            mChatLog.Type = 2;
            mChatLog.UserNick = mMessageDialogue.OppositeNick;
            mChatLog.Pubtime = System.currentTimeMillis();
            mChatLog.FromUserId = TataApplication.getTicket().UserId;
            mChatLog.ToId = mMessageDialogue.OppositeId;
            mChatLog.UserId = mMessageDialogue.OppositeId;
            mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
            mChatLog.SeeFlag = 1;
            mChatLog.Content = new ChatContent();
            mChatLog.Content.Url = "file://" + ImgePath;
            mChatLog.Content.Width = bitmap.getWidth();
            mChatLog.Content.Height = bitmap.getHeight();
            bitmap.recycle();
            mChatLogArrary.add(mChatLog);
            mAdapter.notifyDataSetChanged();
            postPhoto(mChatLog);
            getScrollRecycleEnd();
            CloseRlMore();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a video message on the main thread from a recorder result. The thumbnail is the
     * nearest sync frame at 2,000,000 microseconds (2 s), saved as JPEG at quality 80 into the
     * image cache folder. The message is Type 12, with the thumbnail in Url and the video path in
     * Audio, which postVideo uploads.
     */
    public void CreatChatVideo(Intent intent) {

        String dataPath = intent.getStringExtra("File");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration metadata is milliseconds, so "12500" gives 12 seconds. Missing metadata
        // gives 0.
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        int i = seconds * 24;

        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;

        Bitmap bitmap = retriever.getFrameAtTime(1000000l * 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            FileOutputStream fos = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ChatLog mChatLog = new ChatLog();
        // 视频
        mChatLog.Type = 12;
        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
        mChatLog.SeeFlag = 1;
        mChatLog.Content = new ChatContent();
        mChatLog.Content.Url = "file://" + ImgePath;
        mChatLog.Content.Audio = dataPath;
        mChatLog.Content.Width = bitmap.getWidth();
        mChatLog.Content.Height = bitmap.getHeight();
        mChatLogArrary.add(mChatLog);
        mAdapter.notifyDataSetChanged();
        postVideo(mChatLog);
        getScrollRecycleEnd();
        CloseRlMore();

        // The bitmap is recycled only after its width and height have been copied into the
        // message.
        bitmap.recycle();
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as CreatChatVideo(Intent), but the metadata read and thumbnail save run on a new
     * thread. The list update, upload and scroll are posted back to the main looper.
     */
    public void CreatChatVideo(final String dataPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(dataPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
                int i = seconds * 24;
                String s = "dalrotia" + System.currentTimeMillis();
                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                String s1 = md5.generate(s);
                String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
                final Bitmap bitmap = retriever.getFrameAtTime(1000000l * 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                try {
                    FileOutputStream fos = new FileOutputStream(ImgePath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ChatLog mChatLog = new ChatLog();
                // 视频
                mChatLog.Type = 12;
                mChatLog.UserNick = mMessageDialogue.OppositeNick;
                mChatLog.Pubtime = System.currentTimeMillis();
                mChatLog.FromUserId = TataApplication.getTicket().UserId;
                mChatLog.ToId = mMessageDialogue.OppositeId;
                mChatLog.UserId = mMessageDialogue.OppositeId;
                mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
                mChatLog.SeeFlag = 1;
                mChatLog.Content = new ChatContent();
                mChatLog.Content.Url = "file://" + ImgePath;
                mChatLog.Content.Audio = dataPath;
                mChatLog.Content.Width = bitmap.getWidth();
                mChatLog.Content.Height = bitmap.getHeight();
                bitmap.recycle();
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mChatLogArrary.add(mChatLog);
                        mAdapter.notifyDataSetChanged();
                        postVideo(mChatLog);
                        getScrollRecycleEnd();
                        CloseRlMore();

                    }
                });

            }
        }).start();
    }


    /**
     * Reads the recorder's "File" path and builds a paid video from it.
     */
    public void CreatPayChatVideo(Intent intent) {
        String dataPath = intent.getStringExtra("File");
        CreatPayChatVideo(dataPath);


    }

    /**
     * Builds a paid Type 16 video with Status 0 on the calling thread. It uses the same 2-second
     * thumbnail as CreatChatVideo and uploads through postPayVideo with the current payMoney.
     */
    public void CreatPayChatVideo(String dataPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        int i = seconds * 24;

        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;

        Bitmap bitmap = retriever.getFrameAtTime(1000000l * 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            FileOutputStream fos = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ChatLog mChatLog = new ChatLog();
        // 付费视频
        mChatLog.Type = 16;
        mChatLog.UserNick = mMessageDialogue.OppositeNick;
        mChatLog.Pubtime = System.currentTimeMillis();
        mChatLog.FromUserId = TataApplication.getTicket().UserId;
        mChatLog.ToId = mMessageDialogue.OppositeId;
        mChatLog.UserId = mMessageDialogue.OppositeId;
        mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
        mChatLog.SeeFlag = 1;
        mChatLog.Content = new ChatContent();
        //付费查看

        mChatLog.Content.Status = 0;
        mChatLog.Content.Url = "file://" + ImgePath;
        mChatLog.Content.Audio = dataPath;
        mChatLog.Content.Width = bitmap.getWidth();
        mChatLog.Content.Height = bitmap.getHeight();
        mChatLogArrary.add(mChatLog);
        mAdapter.notifyDataSetChanged();
        postPayVideo(mChatLog);
        getScrollRecycleEnd();
        CloseRlMore();

        bitmap.recycle();
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the user to pay for a received paid photo (Type 17) or any other paid media, showing
     * the price from Content.Money. On accept it posts the message's LogId to pay_media. A
     * "chatlog" in the reply replaces the content, and the message is saved and redrawn even when
     * that key is missing.
     */
    @Override
    public void postPayMedia(final ChatLog mChatLog) {
        String s;
        // 17: 付费照片，其他为付费视频
        if (mChatLog.Type == 17) {
            s = "只需"+mChatLog.Content.Money+"C币，就能拥有她的照片啦";
        } else {
            s = "只需"+mChatLog.Content.Money+"C币，就能拥有她的视频啦";
        }
        Utility.showConfirmDialog(this, s, "接收", "稍后接收", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiParams mApiParams = new ApiParams();
                mApiParams.with("userId", TataApplication.getTicket().UserId + "");
                mApiParams.with("logId", mChatLog.LogId + "");
                addRequest(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ResponseError error = ResponseError.parseJson(s);
                        if (error != null) {
                            erroMessage(error);
                        } else {
                            try {
                                final JSONObject jsonObject = new JSONObject(s);
                                if (!jsonObject.isNull("chatlog")) {
                                    String json = jsonObject.getString("chatlog");
                                    final ChatLog mChatLogJson = ChatLog.parseJson(json);
                                    mChatLog.Content = mChatLogJson.Content;
                                    mChatLog.ContentString = mChatLogJson.ContentString;
                                }

                                TataApplication.getDbSevice().updateChatLog(mChatLog);
                                mAdapter.notifyItemChanged(mChatLogArrary.indexOf(mChatLog));
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadingTotal(int currgent, int total) {

                    }

                    @Override
                    public void onError(String s) {
                        Utility.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
                    }
                }, "/api/chat/pay_media", mApiParams);
            }
        });


    }

    /**
     * Fetches the paid-chat price list and shows it in PayTimeDialog. Choosing an entry buys it
     * through postBuyPayTime for the current opposite user. Replies without "result" and transport
     * errors do nothing.
     */
    @Override
    public void postPayTime(final ChatLog mChatLog) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("toUserId", mMessageDialogue.OppositeId + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("result")) {
                            final String results = jsonObject.getString("result");
                            final ArrayList<PriceList> result = PriceList.parseJsonArrary(results);
                            PayTimeDialog mPayTimeDialog = new PayTimeDialog(ChatActivity.this, result, new PayTimeDialog.OnSeclectChatPersonDialgItem() {
                                @Override
                                public void onItem(int postion) {
                                    postBuyPayTime(result.get(postion), mMessageDialogue.OppositeId);
                                }
                            });
                            mPayTimeDialog.show();
                            mPayTimeDialog.setCanceledOnTouchOutside(false);
                            // Touching outside does not close the dialog, so it closes only
                            // through its own controls. The width is the screen less 40dp.
                            mPayTimeDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ChatActivity.this, 40f),
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/paychat_price_list", mApiParams);
    }

    /**
     * Buys the chosen chat time with its MoneyId and Money. A "ChatLog" in the reply is marked
     * seen, stored and appended. The paid timer itself updates through the stored dialogue and
     * TimerMessageEvent, not here.
     */
    public void postBuyPayTime(final PriceList mPriceList, int toUserId) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", TataApplication.getTicket().UserId + "");
        mApiParams.with("toUserId", toUserId + "");
        mApiParams.with("moneyId", mPriceList.MoneyId + "");
        mApiParams.with("money", mPriceList.Money + "");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    erroMessage(error);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (!jsonObject.isNull("ChatLog")) {
                            final ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                            mChatLog.SeeFlag=1;

                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int currgent, int total) {

            }

            @Override
            public void onError(String s) {

            }
        }, "/api/chat/buy_paychat", mApiParams);
    }
}
