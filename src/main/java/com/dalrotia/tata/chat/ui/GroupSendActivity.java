/*
 * Lets the user send one message to several chosen contacts at once: text, emoji, voice, photos,
 * video, hugs, kisses, rewards and hug or kiss requests all go to batch endpoints. The recipients
 * are a comma-joined id list that sqiltUsersId builds from the shared selectedUsers list. Each
 * send builds a ChatLog, appends it to mChatLogArrary for ChatRecyclerAdapter to show, and then
 * updates it from the server's JSON reply. On success a background thread writes one database row
 * per recipient from the reply's parallel LogId and ToId arrays, then posts a MessageEvent. The
 * bottom bar switches between the keyboard, an emoji pager and a media panel, and the top strip
 * lists the recipients, who can be removed down to the last one.
 */
package com.dalrotia.tata.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.desmond.squarecamera.CameraActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.SmileListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.ChatRecyclerAdapter;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.SelectDialogueUserActivity;
import com.dalrotia.tata.libs.adapter.SelectDialogueAdapter;
import com.dalrotia.tata.libs.dialog.AwardDailog;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.ChatContent;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.eventbus.MessageEvent;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GroupSendActivity extends BaseChatActivity
        implements SmileListener, VoiceDialog.OnVoiceListener {

    private ImageView BtnCloseTopic;
    private TextView txtSelcet;
    private ImageView btnSound;
    private EditText EditContent;
    private TextView txtSmile;
    private ImageView btnPlus;
    private LinearLayout llSend;
    private RelativeLayout rlMore;
    private TextView txtPhoto; //相册
    private TextView txtTackePhoto; //拍照
    private TextView txtVideo; //视频
    private TextView btnHug;
    private TextView btnKiss;
    private TextView btnRewards;
    private TextView btnPleaseHug;
    private TextView btnPleaseKiss;
    private TextView btnPleasePhoto;
    private TextView btnPleaseVideo;
    private ImageView imgBack;
    private RelativeLayout rlTitle;
    /**
     * Dialogue with OppositeId 0 and an empty nick, set in onCreate. It is handed to the adapter
     * and to the reward dialog. Every ChatLog built here copies its UserNick, ToId and UserId from
     * it, and the background threads later overwrite ToId and UserId for each recipient.
     */
    private MessageDialogue mMessageDialogue;
    private RecyclerView mRecycleView;
    private RecyclerView selectedListView;
    private LinearLayoutManager mLinearLayoutMnager;
    private ChatRecyclerAdapter mAdapter;
    private ViewPager pagerSmile;
    private LinearLayout llPlus02;
    /**
     * Messages shown on this screen; the adapter reads this list directly. This class only ever
     * appends to it, so a position taken with indexOf before a request still points at the same
     * row when the reply arrives.
     */
    private ArrayList<ChatLog> mChatLogArrary = new ArrayList<ChatLog>();
    /**
     * Single view shared by the kiss, hug and reward GIFs; each play recycles whatever GifDrawable
     * the view already holds before setting a new one.
     */
    private GifImageView mGifImageView;
    /**
     * Loops left before the hug or reward GIF is stopped. It is set from AnimType.LooperCount and
     * counted down by the completion listener. Because the field is shared, starting one animation
     * resets the count that an earlier one is still using.
     */
    private int AnimationCount = 0;
    /**
     * The same list object as SelectDialogueUserActivity.selectedUsers, not a copy. Removals made
     * here change that static list, and onDestroy clears it.
     */
    private ArrayList<MessageDialogue> mMessageDialogueArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before setContentView and before initChatView, because initChatView hands it to
        // ChatRecyclerAdapter.
        mMessageDialogue = new MessageDialogue();
        mMessageDialogue.OppositeId = 0;
        mMessageDialogue.OppositeNick = "";

        // Must be assigned before initChatView, which reads its size for the header text and
        // passes it to SelectDialogueAdapter.
        mMessageDialogueArray = SelectDialogueUserActivity.selectedUsers;
        // The layout has to be inflated before the two init methods look up their views with
        // findViewById.
        setContentView(R.layout.chat_group_send_message_activity);
        initBottomChatView();
        initChatView();
    }

    /**
     * Binds the header, the message list and the horizontal recipient strip, then wires their
     * listeners and sets the message adapter.
     */
    private void initChatView() {
        mLinearLayoutMnager = new LinearLayoutManager(this);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mGifImageView = (GifImageView) findViewById(R.id.imgGif);

        imgBack.setOnClickListener(ChatViewOnclick);
        mRecycleView.setLayoutManager(mLinearLayoutMnager);

        txtSelcet = (TextView) findViewById(R.id.txtSelect);
        // The header is HTML built from a string resource formatted with the recipient count, so
        // the resource may contain markup; with 3 recipients the count in the text is 3.
        txtSelcet.setText(Html.fromHtml(getString(R.string.txt_chat_selcet_group, mMessageDialogueArray.size())));

        selectedListView = (RecyclerView) findViewById(R.id.selectedListView);
        // The constructor already requests horizontal orientation, and the next line sets the same
        // value again, so the strip scrolls sideways either way.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        selectedListView.setLayoutManager(mLayoutManager);
        // SelectDialogueAdapter shows this same list object and reports a tap on remove through
        // OnDataSetChanged.onRemove.
        selectedListView.setAdapter(new SelectDialogueAdapter(mMessageDialogueArray, new SelectDialogueAdapter.OnDataSetChanged() {
            @Override
            public void onRemove(MessageDialogue user) {
                // At least one recipient must remain. With 3 selected, removing one leaves 2 and
                // the header shows 2; with only 1 left, the removal is refused and a toast is
                // shown instead.
                if (mMessageDialogueArray.size() > 1) {
                    removeSelected(user.OppositeId);
                    refreshSelectedViews();
                } else {
                    Utility.showToast(getApplicationContext(), "不要在删了，好不好嘛！", Toast.LENGTH_LONG);
                }
            }
        }));

        // Touch listener on the message list, so that tapping the conversation dismisses the input
        // areas.
        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first touch-down the emoji and media panels close and the keyboard hides.
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isBackFlag();
                    hideEditToken();
                }
                return false;
            }
        });
        // The adapter receives the list itself, so every later add must be followed by a notify
        // call for the row to appear.
        mAdapter = new ChatRecyclerAdapter(mChatLogArrary, mMessageDialogue, this);
        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * Rewrites the header count from the list size, and hides the strip when the adapter reports
     * no items.
     */
    private void refreshSelectedViews() {
        txtSelcet.setText(Html.fromHtml(getString(R.string.txt_chat_selcet_group, mMessageDialogueArray.size())));
        if (selectedListView.getAdapter().getItemCount() > 0) {
            selectedListView.setVisibility(View.VISIBLE);
        } else {
            selectedListView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every entry whose OppositeId equals userId, duplicates included; the selected list
     * is changed in place.
     */
    protected void removeSelected(int userId ){
        // Walks from the end, so removing index i only shifts elements that have already been
        // checked and none are skipped.
        for (int i = mMessageDialogueArray.size() - 1; i >= 0; i--) {
            if (mMessageDialogueArray.get(i).OppositeId.equals(userId)){
                mMessageDialogueArray.remove(i);
            }
        }
    }

    /**
     * Binds the input bar, the emoji pager and the media panel, chooses which request buttons
     * show, and routes their clicks to BottomViewOnclick.
     */
    public void initBottomChatView() {
        btnSound = (ImageView) findViewById(R.id.btnSound);
        EditContent = (EditText) findViewById(R.id.EditContent);
        txtSmile = (TextView) findViewById(R.id.txtSmile);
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

        // The ticket's Gender string picks the request buttons. An exact match on the literal
        // shows please-hug and please-kiss; any other value shows please-photo and please-video.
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

        // Emoji pages come from SmileFragmentAdapter using the support fragment manager; a tapped
        // emoji reaches SimleDrableEditext.
        pagerSmile.setAdapter(new SmileFragmentAdapter(getSupportFragmentManager()));

        // Only the views registered here reach BottomViewOnclick, which branches on the clicked
        // view id.
        btnPleaseHug.setOnClickListener(BottomViewOnclick);
        btnPleaseKiss.setOnClickListener(BottomViewOnclick);
        btnSound.setOnClickListener(BottomViewOnclick);
        txtSmile.setOnClickListener(BottomViewOnclick);
        btnPlus.setOnClickListener(BottomViewOnclick);
        llSend.setOnClickListener(BottomViewOnclick);
        rlMore.setOnClickListener(BottomViewOnclick);
        txtPhoto.setOnClickListener(BottomViewOnclick);
        btnHug.setOnClickListener(BottomViewOnclick);
        btnKiss.setOnClickListener(BottomViewOnclick);
        btnRewards.setOnClickListener(BottomViewOnclick);
        txtTackePhoto.setOnClickListener(BottomViewOnclick);
        txtVideo.setOnClickListener(BottomViewOnclick);

        // Touch listener on the input, so the panels make way for the keyboard.
        EditContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes both panels so the keyboard does not open on top of them; returning false
                // lets the EditText take focus and place its cursor as usual.
                CloseAllBottom();
                return false;
            }
        });

        // beforeTextChanged saves the old text in textChage so that textChaged can tell whether
        // the content really changed.
        EditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChaged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textChage = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the send area in place of the plus button; called while the input holds text.
     */
    public void swichSendButton() {
        llSend.setVisibility(View.VISIBLE);
        btnPlus.setVisibility(View.GONE);
    }

    /**
     * Reverse of swichSendButton, used when the input becomes empty and after a text has been
     * sent.
     */
    public void swichGoneSendButton() {
        llSend.setVisibility(View.GONE);
        btnPlus.setVisibility(View.VISIBLE);
    }

    /**
     * Text of the input just before its latest change, written by beforeTextChanged and read by
     * textChaged.
     */
    private String textChage;

    /**
     * Switches the send and plus buttons by input length. It then runs SmileData.EditSmile over
     * the changed range, from start for count characters, only when the new text differs from the
     * saved snapshot. A setText with unchanged content, as insertIntoEdit does after inserting,
     * therefore skips the emoji pass.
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

    /**
     * Closes whichever panel is open and returns true, so onBackPressed consumes the press. The
     * media panel is checked first, but CloseAllBottom closes both either way. With neither panel
     * visible it returns false and changes nothing.
     */
    private Boolean isBackFlag() {
        if (rlMore.getVisibility() == View.VISIBLE) {
            CloseAllBottom();
            return true;
        } else if (pagerSmile.getVisibility() == View.VISIBLE) {
            CloseAllBottom();
            return true;
        }
        return false;
    }

    /**
     * Hides both panels at once and queues a scroll to the newest message. The 200 ms delay here
     * plus the 50 ms inside getScrollRecycleEnd runs the scroll about 250 ms after the panels are
     * hidden.
     */
    private void CloseAllBottom() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getScrollRecycleEnd();
            }
        }, 200);
        CloseSmileLayout();
        CloseRlMore();
    }

    /**
     * After a 50 ms delay, scrolls to the last adapter position and makes the list visible. It is
     * called after each added message and each change of the bottom bar, so the newest entry stays
     * in view.
     */
    public void getScrollRecycleEnd() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mRecycleView.scrollToPosition(mAdapter.getItemCount() - 1);
                mRecycleView.setVisibility(View.VISIBLE);

            }
        }, 50);
    }

    /**
     * Toggles the emoji pager from the smile button: open when hidden, closed when visible.
     */
    public void IsVisibleSemile() {
        if (pagerSmile.getVisibility() == View.VISIBLE) {
            CloseSmileLayout();
        } else {
            OpenSmileLayout();
        }
    }

    /**
     * Hides the keyboard and the media panel before showing the emoji pager, so only one input
     * area is visible at a time.
     */
    public void OpenSmileLayout() {
        getScrollRecycleEnd();
        hideEditToken();
        CloseRlMore();
        pagerSmile.setVisibility(View.VISIBLE);
    }

    public void CloseRlMore() {
        rlMore.setVisibility(View.GONE);
    }

    /**
     * Returns whether the first hideSoftInputFromWindow call reports that a keyboard was hidden.
     * If none was showing, no second call is made and the result is false.
     */
    protected boolean hideEditToken() {
        boolean flag = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0)) {
            imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0);
            flag = true;
        }
        return flag;
    }

    public void CloseSmileLayout() {
        pagerSmile.setVisibility(View.GONE);
    }

    /**
     * A back press first closes an open panel; only with both panels closed does the activity
     * handle back normally and finish.
     */
    @Override
    public void onBackPressed() {
        if (!isBackFlag()) {
            super.onBackPressed();
        }
    }

    /**
     * Asks every selected recipient for a kiss through batch_please_kiss, with the joined id list
     * as 'to'. No animation plays. On success a Type 11 log is stored, shown and scrolled to, and
     * its audio plays if the reply carries any.
     */
    @Override
    public void sendPleaseKiss() {
        ApiParams apiParams = new ApiParams();
        // The userId parameter is only added when a ticket exists.
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("to", "" + sqiltUsersId());

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // ResponseError.parseJson yields a non-null value for an error reply. Code 600
                // also opens a confirm dialog whose confirm button starts PayActivity by class
                // name, and the error message toast appears in every error case.
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    if (mError.Code == 600) {
                        Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(GroupSendActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                startActivity(intent);
                            }
                        });
                    }
                    Utility.showToast(TataApplication.getContext(), mError.Message, Toast.LENGTH_LONG);
                } else {
                    // A reply that is not an error but does not start with a brace after trimming
                    // is reported as a network error, and no log is built.
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            // The log is first filled with local values: current time, the
                            // sender's own id from the ticket and the default kiss text. Each
                            // field present and non-null in the reply then overrides them.
                            final ChatLog mChatLog = new ChatLog();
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

                            final JSONObject jsonObject = new JSONObject(response);
                            // A Money value in the reply becomes the ticket's balance, and
                            // setTicket is called with the changed ticket.
                            if (!jsonObject.isNull("Money")) {
                                int Money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = Money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }
                            if (!jsonObject.isNull("Pubtime"))
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            if (!jsonObject.isNull("Text"))
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            if (!jsonObject.isNull("ConsumeMoney"))
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            if (!jsonObject.isNull("Audio"))
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            // This first insert stores the log as built, with ToId and UserId
                            // taken from mMessageDialogue, whose OppositeId onCreate set to 0. It
                            // happens before the per-recipient rows written below.
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            // SendStatus 0 marks the log as sent for the adapter; this request has
                            // no sending phase on screen.
                            mChatLog.SendStatus = 0;
                            // Posts a MessageEvent on the default EventBus after the store;
                            // another is posted once the per-recipient rows are written.
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            // Only an Audio string longer than 5 characters is played, so a
                            // missing, empty or very short Audio value fetches no sound.
                            if (mChatLog.Content != null && mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            getScrollRecycleEnd();

                            // Database writes for each recipient run off the main thread. LogId
                            // and ToId are parallel arrays: entry i pairs a server log id with a
                            // recipient id.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                        try {
                                            JSONArray logArray = jsonObject.getJSONArray("LogId");
                                            JSONArray toArray = jsonObject.getJSONArray("ToId");

                                            for (int i = 0; i < logArray.length(); i++) {
                                                // One ChatLog object is reused for every row. Each
                                                // pass overwrites LogId, ToId and UserId and steps
                                                // Pubtime back by 1, so with Pubtime 5000 and three
                                                // recipients the rows get 4999, 4998 and 4997. The
                                                // same object is the one the list shows.
                                                mChatLog.LogId = logArray.getLong(i);
                                                mChatLog.ToId = toArray.getInt(i);
                                                mChatLog.UserId = toArray.getInt(i);
                                                mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                                TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Posted whether or not the arrays were present or parsed, so
                                    // subscribers hear of the change in every case.
                                    EventBus.getDefault().post(new MessageEvent());
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Progress is not reported for this plain request, so the callback is empty.
            @Override
            public void onLoadingTotal(int count, int current) {

            }

            // A transport error only shows a short toast; no log is created or stored.
            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/batch_please_kiss", apiParams);
    }

    /**
     * Uploads the recorded video, whose path is kept in Content.Audio, to batch_send_video. It
     * goes as the 'videoFile' part typed video/mp4, while the thumbnail at Content.Url is what the
     * row shows. SendStatus is 2 while uploading, 0 on success and 1 on any failure, and the row
     * is refreshed at each change.
     */
    @Override
    public void postVideo(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        // Index taken once for the notifyItemChanged calls; it stays right because the list only
        // grows.
        final int postion = mChatLogArrary.indexOf(mChatLog);
        ApiParams mApiParams = new ApiParams();
        // Unlike the request methods, this reads getTicket with no presence check.
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("to", "" + sqiltUsersId());

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An error reply shows its message, marks the log failed and refreshes only its
                // row.
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(postion);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Pubtime"))
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        // A positive ReplyMoney in the reply is shown through showReplyMoney; 0 or
                        // a negative value shows nothing.
                        if (!jsonObject.isNull("ReplyMoney")) {
                            int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) showReplyMoney(ReplyMoney + "");
                        }
                        // Unlike postTxt, postPhoto and postVoice, this path also stores the log
                        // once in the database before the per-recipient rows.
                        TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(postion);

                        // Same per-recipient write as in the request senders, one row for each
                        // LogId and ToId pair, each one unit of Pubtime earlier than the last.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                    try {
                                        JSONArray logArray = jsonObject.getJSONArray("LogId");
                                        JSONArray toArray = jsonObject.getJSONArray("ToId");

                                        for (int i = 0; i < logArray.length(); i++) {
                                            mChatLog.LogId = logArray.getLong(i);
                                            mChatLog.ToId = toArray.getInt(i);
                                            mChatLog.UserId = toArray.getInt(i);
                                            mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventBus.getDefault().post(new MessageEvent());
                            }
                        }).start();
                    } catch (JSONException e) {
                        // A body that fails JSON parsing also marks the log failed.
                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(postion);
                    }
                }
            }

            // Upload progress as a fraction rounded to two decimals: 37 of 120 gives 0.3083, times
            // 100 rounds to 31, so 0.31.
            @Override
            public void onLoadingTotal(int current, int totalCount) {
                float f = (float) current / totalCount;
                f = (float) Math.round(f * 100) / 100;
                // Prints each computed fraction to standard output.
                System.out.println(f + "ccc");
                // The row refreshes only when the rounded value grows, so repeated values cause no
                // redraw. Posting to the main looper puts the adapter call on the UI thread,
                // whatever thread delivers the callback.
                if (mChatLog.Progress < f) {
                    mChatLog.Progress = f;
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(postion);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // A transport failure marks the log failed without a toast.
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(postion);
            }
        }, "/api/chat/batch_send_video", mApiParams, mChatLog.Content.Audio.replaceAll("file://", ""), "videoFile", "video/mp4");
    }

    /**
     * Same flow as sendPleaseKiss, sent to batch_please_hug, storing a Type 10 log with the hug
     * text as its default. It is private and reached only from the please-hug button.
     */
    private void sendPleaseHug() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        // The recipients travel as the comma-joined 'to' parameter, the same key the text and
        // media uploads use.
        apiParams.with("to", "" + sqiltUsersId());

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    // Code 600 is handled as in the other paid actions: a confirm dialog that
                    // opens PayActivity, plus the message toast.
                    if (mError.Code == 600) {
                        Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(GroupSendActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                startActivity(intent);
                            }
                        });
                    }
                    Utility.showToast(TataApplication.getContext(), mError.Message, Toast.LENGTH_LONG);
                } else {
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            final ChatLog mChatLog = new ChatLog();
                            // Type 10 is the value this class gives hug-request entries, where 11
                            // is used for kiss requests.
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

                            final JSONObject jsonObject = new JSONObject(response);
                            // The balance in the reply replaces the ticket's Money before the log
                            // is stored.
                            if (!jsonObject.isNull("Money")) {
                                int Money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = Money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }
                            if (!jsonObject.isNull("Pubtime"))
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            if (!jsonObject.isNull("Text"))
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            if (!jsonObject.isNull("ConsumeMoney"))
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            if (!jsonObject.isNull("Audio"))
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            // Stores the log under the values copied from mMessageDialogue before
                            // the background thread adds one row per recipient.
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            mChatLog.SendStatus = 0;
                            EventBus.getDefault().post(new MessageEvent());
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            // Audio is only played when the reply supplied a value longer than 5
                            // characters; a URL is downloaded and cached by PlayGiftVoice.
                            if (mChatLog.Content != null && mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }
                            getScrollRecycleEnd();

                            // Runs the per-recipient loop off the main thread and posts a
                            // MessageEvent at its end.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                        try {
                                            JSONArray logArray = jsonObject.getJSONArray("LogId");
                                            JSONArray toArray = jsonObject.getJSONArray("ToId");

                                            for (int i = 0; i < logArray.length(); i++) {
                                                mChatLog.LogId = logArray.getLong(i);
                                                mChatLog.ToId = toArray.getInt(i);
                                                mChatLog.UserId = toArray.getInt(i);
                                                // Each row gets a Pubtime one unit earlier than the
                                                // previous one, so no two stored rows share a time.
                                                mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                                TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(new MessageEvent());
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int current) {

            }

            @Override
            public void onError(String error) {
                // Only a short toast on transport errors; nothing is shown in the list.
                Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/batch_please_hug", apiParams);
    }

    /**
     * Handles the header's back image by finishing the activity; clicks from any other id are
     * ignored.
     */
    public View.OnClickListener ChatViewOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };

    /**
     * One listener for the whole bottom bar. It dispatches on the clicked view id, and ids without
     * a branch do nothing.
     */
    public View.OnClickListener BottomViewOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSound) {
                // VoiceDialog reports a finished recording to creatVoice, because this activity is
                // passed as its listener. The window animation, full-width layout and bottom
                // gravity are applied after show().
                VoiceDialog mVoiceDialog = new VoiceDialog(GroupSendActivity.this, GroupSendActivity.this);
                Window window = mVoiceDialog.getWindow();
                mVoiceDialog.show();
                window.setWindowAnimations(R.style.dialog_voice_style);
                mVoiceDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);
            } else if (v.getId() == R.id.txtSmile) {
                IsVisibleSemile();
            } else if (v.getId() == R.id.btnPlus) {
                isRlMoreVisibility();
            } else if (v.getId() == R.id.llSend) {
                // The text is trimmed by replaceBlank before sending. Input made only of spaces
                // becomes empty and shows the blank-input toast instead of sending.
                String s = EditContent.getText().toString();
                if (s != null) {
                    s = replaceBlank(s);
                    if (s != null && s.length() > 0) {
                        CreatChatText(s);
                    } else {
                        Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                    }
                } else {
                    Utility.showToast(getApplicationContext(), getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
                }
            } else if (v.getId() == R.id.rlMore) {
                // clicks on the panel background are consumed
            } else if (v.getId() == R.id.txtPhoto) {
                // Opens the gallery picker without its camera tile, allowing up to 10 images in
                // mode 1; the result returns under request code 10012.
                Intent intent = new Intent(GroupSendActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", false);
                intent.putExtra("max_select_count", 10);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, 10012);
            } else if (v.getId() == R.id.btnHug) {
                // Hug and kiss each ask for confirmation first; only the dialog's confirm button
                // runs sendHug or sendKiss.
                Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.dialog_send_hug_message), getString(R.string.dialog_gift_btnok), getString(R.string.dialog_gift_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendHug();
                    }
                });
            } else if (v.getId() == R.id.btnKiss) {
                Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.dialog_send_kiss_message), getString(R.string.dialog_gift_btnok), getString(R.string.dialog_gift_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendKiss();
                    }
                });
            } else if (v.getId() == R.id.btnRewards) {
                // The reward dialog reports back through onAwardListener, either with a chosen
                // amount or with a finished log.
                AwardDailog awardDialog = new AwardDailog(GroupSendActivity.this, onAwardListener, mMessageDialogue);
                Window window = awardDialog.getWindow();
                awardDialog.show();
                window.setWindowAnimations(R.style.dialog_voice_style);
                awardDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                awardDialog.getWindow().setGravity(Gravity.BOTTOM);
            } else if (v.getId() == R.id.btnPleaseHug) {
                // The please-hug and please-kiss buttons are the only request buttons registered
                // with this listener.
                sendPleaseHug();
            } else if (v.getId() == R.id.btnPleaseKiss) {
                sendPleaseKiss();
            } else if (v.getId() == R.id.txtVideo) {
                // Starts the recorder with extras mix 3 and max 10; its result returns under 20005
                // and becomes a video message.
                Intent intent = new Intent(GroupSendActivity.this, VideoRecordActivity.class);
                intent.putExtra("mix", 3);
                intent.putExtra("max", 10);
                startActivityForResult(intent, 20005);
            } else if (v.getId() == R.id.txtTackePhoto) {
                // Square camera capture; its result returns under 40013 with the image as the
                // intent's data Uri.
                Intent startCustomCameraIntent = new Intent(GroupSendActivity.this, CameraActivity.class);
                startActivityForResult(startCustomCameraIntent, 40013);
            }
        }
    };

    /**
     * Bridge from AwardDailog: loadAwardData sends a reward to all selected recipients, and
     * onBackAwardMoney appends a log the dialog built itself.
     */
    AwardDailog.OnAwardListener onAwardListener = new AwardDailog.OnAwardListener() {
        @Override
        public void loadAwardData(int money) {
            ApiParams apiParams = new ApiParams();
            if (TataApplication.getTicket() != null) {
                apiParams.with("userId", TataApplication.getTicket().UserId.toString());
            }
            // Rewards, hugs and kisses put the joined recipient list under 'targetId', where text,
            // media and requests use 'to'.
            apiParams.with("targetId", sqiltUsersId());
            apiParams.with("money", String.valueOf(money));
            // The reward request uses the same endpoint as sendHug, with type 1 for a reward of
            // the chosen amount. It goes to every selected recipient.
            apiParams.with("type", String.valueOf(1));
            // The message is the award string resource with the amount formatted into it; for 50,
            // the resource text carries 50. The same formatted text is the log's default text
            // below.
            apiParams.with("message", String.format(getResources().getString(R.string.txt_chat_send_award), "" + money));

            addRequest(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseError mError = ResponseError.parseJson(response);
                    if (mError != null) {
                        if (mError.Code == 600) {
                            Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClassName(GroupSendActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                    startActivity(intent);
                                }
                            });
                        }
                        Utility.showToast(TataApplication.getContext(), mError.Message, Toast.LENGTH_LONG);
                    } else {
                        if (!response.trim().startsWith("{")) {
                            Utility.showToast(TataApplication.getContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                        } else {
                            try {
                                // The award GIF starts as soon as a reply arrives that is neither
                                // an error nor malformed, before the log is built.
                                playAwerdGif();
                                final ChatLog mChatLog = new ChatLog();
                                // Type 8 entries are created with SendStatus 0 already set, so no
                                // sending state is ever shown for a reward.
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
                                mChatLog.SendStatus = 0;

                                final JSONObject jsonObject = new JSONObject(response);
                                // The new balance is written to the ticket before the log is
                                // shown.
                                if (!jsonObject.isNull("Money")) {
                                    int Money = jsonObject.getInt("Money");
                                    TataApplication.getTicket().Money = Money;
                                    TataApplication.setTicket(TataApplication.getTicket());
                                }

                                if (!jsonObject.isNull("Pubtime"))
                                    mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                                if (!jsonObject.isNull("Text"))
                                    mChatLog.Content.Text = jsonObject.getString("Text");
                                if (!jsonObject.isNull("ConsumeMoney"))
                                    mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                                if (!jsonObject.isNull("Audio"))
                                    mChatLog.Content.Audio = jsonObject.getString("Audio");
                                // Unlike the please-requests, this path adds the log to the list
                                // without a database insert of its own; only the per-recipient
                                // rows below are stored.
                                mChatLogArrary.add(mChatLog);

                                mAdapter.notifyDataSetChanged();
                                getScrollRecycleEnd();

                                // The audio check runs after the list update, so the entry is
                                // visible while its sound is fetched or played.
                                if (mChatLog.Content != null && mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                    PlayGiftVoice(mChatLog);
                                }

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                            try {
                                                JSONArray logArray = jsonObject.getJSONArray("LogId");
                                                JSONArray toArray = jsonObject.getJSONArray("ToId");

                                                for (int i = 0; i < logArray.length(); i++) {
                                                    mChatLog.LogId = logArray.getLong(i);
                                                    mChatLog.ToId = toArray.getInt(i);
                                                    mChatLog.UserId = toArray.getInt(i);
                                                    // Each recipient row is one unit of Pubtime earlier
                                                    // than the previous one, written on the same shared
                                                    // ChatLog object.
                                                    mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                                    TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        EventBus.getDefault().post(new MessageEvent());
                                    }
                                }).start();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onLoadingTotal(int count, int current) {

                }

                @Override
                public void onError(String error) {
                    // A transport error shows a short toast, and the award GIF does not play.
                    Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
                }
            }, "/api/chat/batch_send_reward", apiParams);
        }

        @Override
        public void onBackAwardMoney(ChatLog chatLog) {
            mChatLogArrary.add(chatLog);
            mAdapter.notifyDataSetChanged();
            getScrollRecycleEnd();
        }
    };

    /**
     * Toggles the media panel from the plus button; it opens only when the panel is GONE and
     * closes from any other state.
     */
    public void isRlMoreVisibility() {
        if (rlMore.getVisibility() == View.GONE) {
            OpenRlMore();
        } else {
            CloseRlMore();
        }
    }

    /**
     * Mirrors OpenSmileLayout: hides the keyboard and the emoji pager before showing the media
     * panel.
     */
    public void OpenRlMore() {
        getScrollRecycleEnd();
        hideEditToken();
        CloseSmileLayout();
        rlMore.setVisibility(View.VISIBLE);
    }

    /**
     * Only strips leading and trailing whitespace with trim; inner spaces and line breaks stay, so
     * "  hi there " becomes "hi there".
     */
    public static String replaceBlank(String str) {
        return str.trim();
    }

    /**
     * Builds a Type 1 log from the trimmed text and shows it at once. It then resets the button
     * and the input and hands the log to postTxt, which marks it as sending.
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
        // Clearing the input also fires the text watcher, which keeps the plus button shown.
        EditContent.setText("");
        getScrollRecycleEnd();
        // postTxt reads the list index, so the log must be added before this call.
        postTxt(mChatLog);
    }

    /**
     * Called by VoiceDialog with the recorded file and its duration. There is no notify here,
     * because postVoice notifies the adapter as its first step.
     */
    @Override
    public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
        ChatLog mChatLog = new ChatLog();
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



    /**
     * Recording state changes are ignored on this screen.
     */
    @Override
    public void voiceStatuas(int statuas) {

    }

    /**
     * Shows the kiss GIF once. DrawbleType "Scale" selects FIT_CENTER and "Fill" selects
     * CENTER_CROP; any other value leaves the scale type as it was. The GIF is stopped and
     * recycled on its first completion, and LooperCount is not read.
     */
    @Override
    public void playKissGif() {
        AnimType mAnimType = AppSetting.getGifAnimationKiss();
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The drawable already in the shared view is recycled, releasing the previous GIF before a
        // new one takes its place.
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();
        }
        try {
            // Decodes the GIF from resources; a decoding IOException is only logged.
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
     * Like playKissGif, but repeats. AnimationCount starts at the configured LooperCount, and each
     * completion decrements it, stopping on the completion after it reaches 0. With LooperCount 2
     * the callbacks see 2, 1 and then 0, so the third completion stops and recycles the GIF.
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
        // Frees whichever animation the shared view was showing, which may be a kiss or award GIF.
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null && !gifDrawable2.isRecycled()) {
            gifDrawable2.recycle();
        }
        try {
            final GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hug_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    // Zero left means this completion is the last: stop, then recycle unless
                    // already recycled.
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
     * Same looping scheme as playHugGif, for the award GIF started from the reward reply. This one
     * checks isRecycled before stopping as well as before recycling.
     */
    @Override
    public void playAwerdGif() {
        AnimType mAnimType = AppSetting.getGifAnimationAwerd();
        // Overwrites the shared counter, so a hug GIF still running loses its remaining count.
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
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

    ///礼物语音
    Recorder recorderGift = new Recorder();
    /**
     * Log whose gift audio is playing now. The state listener clears it when playback leaves state
     * 2, and a reference comparison makes a repeat call for the same log stop playback.
     */
    private ChatLog curentVoice = null;
    /**
     * Most recent log asked to play. A finished download only starts playback if its log is still
     * this one, so an older download cannot interrupt a newer request.
     */
    private ChatLog curentVoice02 = null;
    /**
     * Created on the first download and reused by later ones.
     */
    HttpTools httpTools;

    /**
     * Plays a gift's audio, first downloading it into the sound cache when Audio is an http or
     * https URL.
     */
    @Override
    public void PlayGiftVoice(final ChatLog mChatLog) {
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String sFile = "";
        // Remote audio is cached under the MD5 name of its URL, so the same URL always maps to the
        // same file and is downloaded only once. Any other Audio value is used as a local path.
        if (mChatLog.Content.Audio.contains("http://") || mChatLog.Content.Audio.contains("https://")) {
            sFile = FileUtils.creatFileCacheSound(this) + md5.generate(mChatLog.Content.Audio);
        } else {
            sFile = mChatLog.Content.Audio;
        }
        // Recorded before the existence check, so that a download started now can later confirm it
        // is still the latest request.
        curentVoice02 = mChatLog;

        if (FileUtils.isFileExist(sFile)) {
            // A different log clears the recorder and plays its file. A call for the log already
            // playing stops it, so the method works as a toggle.
            if (curentVoice == null || curentVoice != mChatLog) {
                recorderGift.clear();
                curentVoice = mChatLog;
                recorderGift.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // any state other than playing ends the current voice
                        if (state != 2) {
                            // Clears curentVoice only while it still refers to this listener's
                            // log.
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

            } else {
                recorderGift.clear();
                recorderGift.stop();
            }

        } else {
            if (httpTools == null) {
                httpTools = new HttpTools(this);
            }
            // Downloads into the cache file. When onFinish fires for the latest request, this
            // method runs again, finds the file and plays it. The other callbacks do nothing.
            httpTools.download(mChatLog.Content.Audio, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Compared by reference with curentVoice02, which every call overwrites.
                    if (curentVoice02 == mChatLog) {
                        PlayGiftVoice(mChatLog);
                    }
                }

                @Override
                public void onResult(final String response) {

                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onError(VolleyError e) {

                }

                @Override
                public void onCancelled() {

                }
            });
        }
    }
    ///礼物语音

    public String sqiltUsersId() {
        // Joins the recipients' OppositeId values with commas and no spaces: ids 12, 34 and 56
        // give "12,34,56", and an empty list gives "". This string is the 'to' or 'targetId' value
        // of every batch request.
        String sUsers = "";
        for (int i = 0; i < mMessageDialogueArray.size(); i++) {
            if (i == 0) {
                sUsers = sUsers + mMessageDialogueArray.get(i).OppositeId;
            } else {
                sUsers = sUsers + "," + mMessageDialogueArray.get(i).OppositeId;
            }
        }
        return sUsers;
    }

    /**
     * Sends a hug to all selected recipients through batch_send_reward, with type 2 and the hug
     * text as the message. The hug GIF plays as soon as a usable reply arrives, and a Type 6 log
     * is shown.
     */
    @Override
    public void sendHug() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", sqiltUsersId());
        // On this shared endpoint, type 2 is used here, 3 by sendKiss and 1 by rewards to say
        // which item is sent.
        apiParams.with("type", String.valueOf(2));
        apiParams.with("message", getResources().getString(R.string.txt_chat_send_hug));

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    if (mError.Code == 600) {
                        Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(GroupSendActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                startActivity(intent);
                            }
                        });
                    }
                    Utility.showToast(TataApplication.getContext(), mError.Message, Toast.LENGTH_LONG);
                } else {
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            // The animation starts before JSON parsing, so it plays even if
                            // parsing then fails and no log is added.
                            playHugGif();
                            final ChatLog mChatLog = new ChatLog();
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
                            // Created already sent, so the row never shows a sending or failed
                            // state.
                            mChatLog.SendStatus = 0;

                            final JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("Money")) {
                                int Money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = Money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }


                            if (!jsonObject.isNull("Pubtime"))
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            if (!jsonObject.isNull("Text"))
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            if (!jsonObject.isNull("ConsumeMoney"))
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            if (!jsonObject.isNull("Audio"))
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            // The log is shown before any database write; the rows are written per
                            // recipient by the thread below.
                            mChatLogArrary.add(mChatLog);

                            mAdapter.notifyDataSetChanged();
                            getScrollRecycleEnd();


                            // Gift audio is played only for an Audio value longer than 5
                            // characters.
                            if (mChatLog.Content != null && mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                        try {
                                            JSONArray logArray = jsonObject.getJSONArray("LogId");
                                            JSONArray toArray = jsonObject.getJSONArray("ToId");

                                            for (int i = 0; i < logArray.length(); i++) {
                                                mChatLog.LogId = logArray.getLong(i);
                                                mChatLog.ToId = toArray.getInt(i);
                                                mChatLog.UserId = toArray.getInt(i);
                                                // The shared log's Pubtime drops by one for each
                                                // recipient row stored.
                                                mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                                TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(new MessageEvent());
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int current) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/batch_send_reward", apiParams);
    }

    /**
     * Kiss version of sendHug: type 3 on the same endpoint, the kiss GIF and a Type 7 log.
     */
    @Override
    public void sendKiss() {
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null) {
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("targetId", sqiltUsersId());
        apiParams.with("type", String.valueOf(3));
        apiParams.with("message", getResources().getString(R.string.txt_chat_send_kiss));

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    if (mError.Code == 600) {
                        Utility.showConfirmDialog(GroupSendActivity.this, getString(R.string.txt_dialog_pay_no_money_hide), getString(R.string.txt_dialog_pay_no_money_canfirm), getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClassName(GroupSendActivity.this, "com.dalrotia.tata.main.ui.PayActivity");
                                startActivity(intent);
                            }
                        });
                    }
                    Utility.showToast(TataApplication.getContext(), mError.Message, Toast.LENGTH_LONG);
                } else {
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(TataApplication.getContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            // The kiss GIF plays once, regardless of any configured loop count.
                            playKissGif();
                            final ChatLog mChatLog = new ChatLog();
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
                            mChatLog.SendStatus = 0;
                            final JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.isNull("Money")) {
                                int Money = jsonObject.getInt("Money");
                                TataApplication.getTicket().Money = Money;
                                TataApplication.setTicket(TataApplication.getTicket());
                            }
                            if (!jsonObject.isNull("Pubtime"))
                                mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                            if (!jsonObject.isNull("Text"))
                                mChatLog.Content.Text = jsonObject.getString("Text");
                            if (!jsonObject.isNull("ConsumeMoney"))
                                mChatLog.Content.Money = jsonObject.getInt("ConsumeMoney");
                            if (!jsonObject.isNull("Audio"))
                                mChatLog.Content.Audio = jsonObject.getString("Audio");
                            // No insert for the log as first built; only the per-recipient rows
                            // are stored.
                            mChatLogArrary.add(mChatLog);
                            mAdapter.notifyDataSetChanged();
                            getScrollRecycleEnd();
                            if (mChatLog.Content != null && mChatLog.Content.Audio != null && mChatLog.Content.Audio.length() > 5) {
                                PlayGiftVoice(mChatLog);
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                        try {
                                            JSONArray logArray = jsonObject.getJSONArray("LogId");
                                            JSONArray toArray = jsonObject.getJSONArray("ToId");

                                            for (int i = 0; i < logArray.length(); i++) {
                                                mChatLog.LogId = logArray.getLong(i);
                                                mChatLog.ToId = toArray.getInt(i);
                                                mChatLog.UserId = toArray.getInt(i);
                                                // Pubtime is stepped back by one before each
                                                // recipient row is written.
                                                mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                                TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(new MessageEvent());
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int current) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/batch_send_reward", apiParams);
    }

    /**
     * Sends a text to all recipients through batch_send_message, with the text as 'message'. It
     * marks the log as sending (SendStatus 2) and refreshes the whole list, since CreatChatText
     * has just added the log.
     */
    @Override
    public void postTxt(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        final int postion = mChatLogArrary.indexOf(mChatLog);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        // Concatenating with an empty string turns a null Text into the literal text "null"
        // instead of throwing.
        mApiParams.with("message", "" + mChatLog.Content.Text);
        mApiParams.with("to", "" + sqiltUsersId());

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                if (mError != null) {
                    Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(postion);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Pubtime"))
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        if (!jsonObject.isNull("ReplyMoney")) {
                            int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            // A positive ReplyMoney triggers the money toast; it changes nothing
                            // stored.
                            if (ReplyMoney > 0) showReplyMoney(ReplyMoney + "");
                        }
                        // On success the row is refreshed as sent; the database is written only by
                        // the per-recipient loop.
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(postion);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                    try {
                                        JSONArray logArray = jsonObject.getJSONArray("LogId");
                                        JSONArray toArray = jsonObject.getJSONArray("ToId");

                                        for (int i = 0; i < logArray.length(); i++) {
                                            mChatLog.LogId = logArray.getLong(i);
                                            mChatLog.ToId = toArray.getInt(i);
                                            mChatLog.UserId = toArray.getInt(i);
                                            mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                            // One row per recipient, each one Pubtime unit earlier
                                            // than the last.
                                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventBus.getDefault().post(new MessageEvent());
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON leaves the text marked failed.
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(postion);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int current) {

            }

            @Override
            public void onError(String error) {
                // A transport failure marks the text failed without a toast.
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(postion);
            }
        }, "/api/chat/batch_send_message", mApiParams);
    }

    /**
     * Shows the amount through Utility.showToastMoney. The animation callbacks are required by the
     * listener type but do nothing.
     */
    public void showReplyMoney(String sum) {
        Utility.showToastMoney(GroupSendActivity.this, sum, new Animation.AnimationListener() {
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
     * Uploads the compressed JPEG at Content.Url as the 'picFile' part typed image/jpeg to
     * batch_send_picture. Status and progress follow the same scheme as postVideo.
     */
    @Override
    public void postPhoto(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        // The row index is taken before the request; creatChatPhoto adds the log just before
        // calling here.
        final int postion = mChatLogArrary.indexOf(mChatLog);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("to", "" + sqiltUsersId());

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                // An error reply marks the photo failed and refreshes just its row.
                if (mError != null) {
                    Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(postion);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Pubtime"))
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        if (!jsonObject.isNull("ReplyMoney")) {
                            int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) showReplyMoney(ReplyMoney + "");
                        }
                        // Marked sent on success; only the per-recipient loop writes to the
                        // database.
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(postion);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                    try {
                                        JSONArray logArray = jsonObject.getJSONArray("LogId");
                                        JSONArray toArray = jsonObject.getJSONArray("ToId");

                                        for (int i = 0; i < logArray.length(); i++) {
                                            mChatLog.LogId = logArray.getLong(i);
                                            mChatLog.ToId = toArray.getInt(i);
                                            mChatLog.UserId = toArray.getInt(i);
                                            mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventBus.getDefault().post(new MessageEvent());
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(postion);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                // Same two-decimal rounding as in postVideo, without the console print: 1 of 3
                // gives 0.33.
                float f = (float) current / totalCount;
                f = (float) Math.round(f * 100) / 100;
                // Redraws only when the rounded fraction grows, posting the refresh to the main
                // looper.
                if (mChatLog.Progress < f) {
                    mChatLog.Progress = f;
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(postion);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Marks the photo failed on a transport error.
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(postion);
            }
        }, "/api/chat/batch_send_picture", mApiParams, mChatLog.Content.Url.replaceAll("file://", ""), "picFile", "image/jpeg");
    }

    /**
     * Uploads the recording at Content.Url as the 'voiceFile' part typed audio/amr to
     * batch_send_voice, adding its duration as a parameter. Status and progress handling match
     * postPhoto.
     */
    @Override
    public void postVoice(final ChatLog mChatLog) {
        mChatLog.SendStatus = 2;
        mAdapter.notifyDataSetChanged();
        final int postion = mChatLogArrary.indexOf(mChatLog);
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("to", "" + sqiltUsersId());
        // The duration comes from VoiceDialog.VoiceInfo.Time, as copied by creatVoice.
        mApiParams.with("duration", "" + mChatLog.Content.Duration);

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError mError = ResponseError.parseJson(response);
                // An error reply shows its message and marks the voice failed.
                if (mError != null) {
                    Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
                    mChatLog.SendStatus = 1;
                    mAdapter.notifyItemChanged(postion);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.isNull("Pubtime"))
                            mChatLog.Pubtime = jsonObject.getLong("Pubtime");
                        if (!jsonObject.isNull("ReplyMoney")) {
                            int ReplyMoney = jsonObject.getInt("ReplyMoney");
                            if (ReplyMoney > 0) showReplyMoney(ReplyMoney + "");
                        }
                        // Success marks the row sent; rows are stored per recipient by the thread
                        // below.
                        mChatLog.SendStatus = 0;
                        mAdapter.notifyItemChanged(postion);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!jsonObject.isNull("LogId") && !jsonObject.isNull("ToId")) {
                                    try {
                                        JSONArray logArray = jsonObject.getJSONArray("LogId");
                                        JSONArray toArray = jsonObject.getJSONArray("ToId");

                                        for (int i = 0; i < logArray.length(); i++) {
                                            mChatLog.LogId = logArray.getLong(i);
                                            mChatLog.ToId = toArray.getInt(i);
                                            mChatLog.UserId = toArray.getInt(i);
                                            mChatLog.Pubtime = mChatLog.Pubtime - 1;
                                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                EventBus.getDefault().post(new MessageEvent());
                            }
                        }).start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mChatLog.SendStatus = 1;
                        mAdapter.notifyItemChanged(postion);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                float f = (float) current / totalCount;
                f = (float) Math.round(f * 100) / 100;
                // The progress only moves forward; equal or smaller values are dropped.
                if (mChatLog.Progress < f) {
                    mChatLog.Progress = f;
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(postion);
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // Marks the voice failed on a transport error.
                mChatLog.SendStatus = 1;
                mAdapter.notifyItemChanged(postion);
            }
        }, "/api/chat/batch_send_voice", mApiParams, mChatLog.Content.Url.replaceAll("file://", ""), "voiceFile", "audio/amr");
    }

    /**
     * Routes results by the request codes used in BottomViewOnclick: 10012 for gallery paths,
     * 20005 for a recorded video and 40013 for a camera photo. Results that are not RESULT_OK are
     * ignored, and the base class still receives every result afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (10012 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    StringBuilder sb = new StringBuilder();
                    // Each chosen path becomes its own photo message and upload, in the picker's
                    // order.
                    for (String p : mSelectPath) {
                        creatChatPhoto(p);
                    }
                }
            }
        } else if (20005 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A video result carries a 'File' extra, which CreatChatVideo reads.
                CreatChatVideo(data);
            }
        } else if (40013 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A camera result carries its image as a Uri, which CreatChatPhoto turns into a
                // path.
                CreatChatPhoto(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a recorded video into a Type 12 message. A JPEG thumbnail is saved to the image
     * loader's disk cache and shown through Content.Url, while Content.Audio keeps the video path
     * that postVideo uploads.
     */
    public void CreatChatVideo(Intent intent) {
        String Path = intent.getStringExtra("File");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(Path);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // METADATA_KEY_DURATION is in milliseconds, so "8450" becomes 8 seconds; a missing value
        // counts as 0.
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        int i = seconds * 24;
        // The thumbnail name is the MD5 of a fixed prefix joined with the current time, so
        // captures made at different times get different files.
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        s = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s;
        // Takes the frame at the 2 second mark (2,000,000 microseconds), using the closest sync
        // frame.
        Bitmap bitmap = retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            // The retriever is released as soon as the frame is taken; a release failure is only
            // logged.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Written at JPEG quality 80; the stream is closed in finally even if compress throws.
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
        mChatLog.Content.Audio = Path;
        // Width and height are read here because the bitmap is recycled at the end of the method.
        mChatLog.Content.Width = bitmap.getWidth();
        mChatLog.Content.Height = bitmap.getHeight();
        mChatLogArrary.add(mChatLog);
        mAdapter.notifyDataSetChanged();
        // postVideo runs after the add, so its indexOf finds the log.
        postVideo(mChatLog);
        getScrollRecycleEnd();
        CloseRlMore();
        bitmap.recycle();
    }

    /**
     * Resolves the camera result's Uri to a file path with MediaUri.getPath, then handles it like
     * a gallery pick.
     */
    public void CreatChatPhoto(Intent intent) {
        Uri uri = intent.getData();
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        creatChatPhoto(img_path);
    }

    /**
     * Turns one image path into a Type 2 message. The image is scaled through ImageUtil.zoomBitmap
     * with a 1024 by 1024 bound, rotated when ImageUtil reports a non-zero degree, and saved as
     * JPEG quality 90 in the image loader cache. The message is then shown and uploaded.
     */
    public void creatChatPhoto(String img_path) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        s = md5.generate(s);
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        // Cache file named like the video thumbnail, from the MD5 of a prefix plus the current
        // time.
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream((ImgePath));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                // Closed in finally, so a failing compress or flush still releases the file.
                out.close();
            }

            ChatLog mChatLog = new ChatLog();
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
            // Dimensions come from the scaled and rotated bitmap and are copied into the log
            // before it is recycled.
            mChatLog.Content.Width = bitmap.getWidth();
            mChatLog.Content.Height = bitmap.getHeight();
            bitmap.recycle();
            mChatLogArrary.add(mChatLog);
            mAdapter.notifyDataSetChanged();
            postPhoto(mChatLog);
            getScrollRecycleEnd();
            // Closes the media panel once a photo is queued; for several gallery picks this runs
            // once per image.
            CloseRlMore();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SmileListener callback for an emoji tap; it inserts the tapped image, backed by its text,
     * into the input.
     */
    @Override
    public void SimleDrableEditext(int id, String s) {
        insertIntoEdit(id, s, EditContent);
    }

    /**
     * Wraps the emoji text s in an ImageSpan drawn at two thirds of the drawable's size, truncated
     * to whole pixels: 48 by 48 is drawn at 32 by 32, and a side of 50 becomes 33. The span covers
     * all of s, and the result goes in at the cursor.
     */
    public void insertIntoEdit(int id, String s, EditText mEditText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        Drawable d = getResources().getDrawable(id);
        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / 1.5), (int) (d.getIntrinsicHeight() / 1.5));
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        builder.setSpan(span, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // getSelectionStart gives -1 when there is no selection. That case and a cursor at the end
        // both append.
        int index = mEditText.getSelectionStart();
        Editable editable = mEditText.getEditableText();
        if (index < 0 || index >= editable.length()) {
            editable.append(builder);
        } else {
            editable.insert(index, builder);
        }
        // Setting the editable back on the field fires the watcher again. The content equals the
        // snapshot, so EditSmile is skipped for this pass.
        mEditText.setText(editable);
        // The cursor moves past the inserted text only while the new position is below 140: with
        // the cursor at 5 and a 4-character emoji code, it goes to 9.
        if (builder.length() + index < 140) {
            mEditText.setSelection(builder.length() + index);
        }
    }

    @Override
    protected void onDestroy() {
        // Empties the shared selected-user list, so later readers of
        // SelectDialogueUserActivity.selectedUsers find it empty. The adapter then finishes its
        // own work before the base class tears down.
        SelectDialogueUserActivity.selectedUsers.clear();
        mAdapter.onFinish();
        super.onDestroy();
    }
}
