package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.MapUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.RecyclerMyPagerView;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for the user in userId. Three independent requests fill the header, the photo
 * pager and the topic list, and the follow buttons send follow and unfollow requests for the
 * signed-in user.
 */
public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {


    private View btnAction;//菜单按钮
    private PopupWindow menuMorePopup;
    private View btnAttention;//关注按扭
    private TextView btnLocation;//地址相关：
    private View btnCancelAttention;//取消关注
    private LinearLayout btnVoice;
    private ProgressBar progHeader;
    private ImageView imgHead,//头像
            imgPayTime, imgQueen, imgVip, imgVerify, imgGender;
    private TextView labTitle,//title
            txtName, txtAge, txtVoice, txtHot,
            txtGoodAt;

    private ViewPager mViewPager;
    private ImageView imageCover;
    private LinearLayout layDot;

    private RecyclerMyPagerView recyclerView;
    /**
     * Sent as the "userId" parameter of every profile request and used as the paid-chat target. It
     * stays 0 unless it is set before the requests run.
     */
    private int userId = 0;

    private UserInfo userInfo = new UserInfo();
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    /**
     * Replaced by each topic list response. It may become null if the response has no result list.
     */
    private List<Topic> topicList = new ArrayList<Topic>();
    private int topicCount = 0;
    /**
     * Userextendinfo中的照片列表 + 所有的话题标题title
     */
    private ArrayList<Photo> topicArray = new ArrayList<Photo>();

    /**
     * Loads the basic profile. The spinner is shown and the menu button hidden until this request
     * answers.
     */
    private void requestUserInfo() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", String.valueOf(userId));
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
                               userInfo = UserInfo.parseJson(jsonstr);
                               Utility.println("userInfo.Attention=" + userInfo.Attention + "queee" + userInfo.IsQueen);

                               labTitle.setText(userInfo.UserNick);

                               if (userInfo.City != null && userInfo.City.length() > 0) {
                                   btnLocation.setVisibility(View.VISIBLE);
                                   //求距离
                                   if (userInfo.LatY != 0 && userInfo.LonX != 0 && TataApplication.getTicket().LonX != 0 && TataApplication.getTicket().LatY != 0) {
                                       double dis = MapUtils.getDistance(userInfo.LonX,
                                               userInfo.LatY,
                                               TataApplication.getTicket().LonX,
                                               TataApplication.getTicket().LatY);
                                       // The distance is treated as metres. For example, 2500
                                       // shows as "2km" because the division truncates, 350 shows
                                       // as "350m", and anything up to 100 shows as "100m".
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
                               // Only the value 1 shows the hot badge. The same flag makes chat
                               // VIP-only in onClick.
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

                               // Every row of the list is refreshed because any row may show
                               // fields from userInfo.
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
     * Loads follow state and album photos, then rebuilds the dot indicator and the pager over
     * topicArray.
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
                               // Any positive value means the viewer already follows this user.
                               if (userExtendInfo.IsAttentioned > 0) {
                                   btnAttention.setVisibility(View.GONE);
                                   btnCancelAttention.setVisibility(View.VISIBLE);
                               } else {
                                   btnAttention.setVisibility(View.VISIBLE);
                                   btnCancelAttention.setVisibility(View.GONE);
                               }
                               /////////////////////相册 to 所有的话题的标题 会使用到
                               if (userExtendInfo.Photo != null) {
                                   // Photos are copied into topicArray by position, which keeps
                                   // any Intro already set from the topic list.
                                   for (int p = 0; p < userExtendInfo.Photo.size(); p++) {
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
                                   // The cover shows the last photo. onClick opens the browser at
                                   // that same last index.
                                   if (userExtendInfo.Photo.size() > 0) {
                                       ImageLoader.getInstance().displayImage(userExtendInfo.Photo.get(userExtendInfo.Photo.size() - 1).Url,
                                               imageCover, optionsUser);
                                   }
                               }
                               LayoutDot(layDot);
                               // A new adapter is set on every response, so the pager always reads
                               // the current topicArray.
                               mViewPager.setAdapter(new MyViewPagerAdapter());


                               // The voice button needs the first photo's Audio to be longer than
                               // 5 characters. Its Duration is shown with a trailing quote mark,
                               // for example "12\"".
                               if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() >= 1
                                       && userExtendInfo.Photo.get(0).Audio != null
                                       && userExtendInfo.Photo.get(0).Audio.length() > 5) {
                                   btnVoice.setVisibility(View.VISIBLE);
                                   txtVoice.setText(userExtendInfo.Photo.get(0).Duration + "\"");
                               } else
                                   btnVoice.setVisibility(View.GONE);

                               // Rows 5 to 7 are the ones bound to extended info. These indexes
                               // must follow any change in the row order of the list.
                               recyclerView.getAdapter().notifyItemChanged(5);
                               recyclerView.getAdapter().notifyItemChanged(6);
                               recyclerView.getAdapter().notifyItemChanged(7);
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

    /**
     * Loads one page of at most 6 topics, starting from the largest int id. Their titles become
     * the Intro of the first entries in topicArray.
     */
    private void requestTopicList() {
        progHeader.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", String.valueOf(userId));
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

                               topicList = topics.result;
                               // Total count reported by the server, which can be larger than the
                               // size of the page of 6 that was loaded.
                               topicCount = topics.count;
                               if (topics.result != null) {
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
                               // The pager adapter exists only after the extended info response,
                               // and this response may arrive first.
                               if (mViewPager.getAdapter() != null)
                                   mViewPager.getAdapter().notifyDataSetChanged();

                               // Row 4 is the topic row.
                               recyclerView.getAdapter().notifyItemChanged(4);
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
     * Follows the shown user. The caller checks that a ticket exists and that userInfo.UserId is
     * positive.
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
                                   btnAttention.setVisibility(View.GONE);
                                   btnCancelAttention.setVisibility(View.VISIBLE);
                               }
                           } else if (jsonstr.trim().length() > 50) {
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
     * Unfollows the shown user, with the same preconditions and response rules as
     * requestAttention.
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

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.imageCover) {
            if (userExtendInfo.Photo != null && userExtendInfo.Photo.size() > 0) {
                Intent intent = new Intent(this, PhotoBrowerActivity.class);
                // Opens the photo browser on the last photo, the one used as the cover.
                intent.putExtra("postion", userExtendInfo.Photo.size() - 1);
                intent.putExtra("arrary_photo", userExtendInfo.Photo);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btnAction) {
            menuMorePopup = makeMorePopupMenu();
            // The popup is rebuilt on every tap. It is offset below the button by its height plus
            // the status bar height.
            menuMorePopup.showAtLocation(btnAction, Gravity.RIGHT | Gravity.TOP, 0, v.getMeasuredHeight() + Utility.GetBarHeight(UserShowActivity.this));

        } else if (v.getId() == R.id.btnMessage) {
            // UserId is positive only after the basic profile has loaded, so taps before that do
            // nothing.
            if (userInfo.UserId > 0) {

                MessageDialogue dialogue = TataApplication.getDbSevice().getMessageDialogue(
                        TataApplication.getTicket().UserId, userInfo.UserId);
                // An existing conversation always opens directly, skipping the paid-chat and VIP
                // checks.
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

                        // No stored conversation exists, so a new dialogue is built from the
                        // loaded profile.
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
            // Request code 20010 identifies the result returned by the edit screen.
            startActivityForResult(intent, 20010);
        }
    }

    /**
     * 选择对方需要付费{PayTimeDialog}，拨打这个接口
     */
    public void postPayTime() {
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
                        // A missing or null "result" shows nothing and gives no message.
                        if (!jsonObject.isNull("result")) {
                            String results = jsonObject.getString("result");

                            final ArrayList<PriceList> result = PriceList.parseJsonArrary(results);
                            final PayTimeDialog mPayTimeDialog = new PayTimeDialog(UserShowActivity.this, result, new PayTimeDialog.OnSeclectChatPersonDialgItem() {
                                @Override
                                public void onItem(int postion) {
                                    // postion indexes the same price list that was passed to the
                                    // dialog.
                                    postBuyPayTime(result.get(postion), userId);
                                }

                            });
                            mPayTimeDialog.show();
                            // Only taps outside are blocked, so the dialog can still be closed
                            // with the back key.
                            mPayTimeDialog.setCanceledOnTouchOutside(false);

                            // The width is the screen minus 40dp, for example 1080px minus 120px
                            // at density 3, which gives 960px. It is set after show() so that it
                            // applies to the window that is now displayed.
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
}
