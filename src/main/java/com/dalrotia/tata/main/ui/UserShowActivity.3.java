package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.dialog.HiHintDialog;
import com.dalrotia.tata.libs.dialog.ReportDialog;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.Comment;
import com.dalrotia.tata.libs.entity.Impress;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.share.UmengShare;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for one user, offering greetings, a paid chat, reporting, sharing, and an
 * impressions and comments summary.
 */
public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {


	HttpTools httpTools;

	private int userId = 0;

	private UserInfo userInfo = new UserInfo();

	private ImageView imgHead;

	private TextView txtName;

	private TextView txtAge;

	private ProgressBar progHeader;

	private View btnAction;

	private PopupWindow menuMorePopup;

	private PopupWindow menuPushPopup;

	private Impress impress;

	private Comment.Comments mComment;

	private ParallaxRecyclerAdapter mAdapter;

	private UMSocialService mController;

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
						// A reply without a ChatLog object ends silently. Only a returned ChatLog
						// is stored and opens the chat with this user.
						if (!jsonObject.isNull("ChatLog")) {
							ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
							TataApplication.getDbSevice().insertLockChatLog(mChatLog);
							// The dialogue is read back from the database after the insert, so the
							// chat screen opens on the stored record.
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

	private PopupWindow makeMorePopupMenu() {
		PopupWindow popup = new PopupWindow(this);

		// 初始化上下文的菜单
		View v = LayoutInflater.from(this).inflate(R.layout.menu_user_show_more, null);
		View btnShare = v.findViewById(R.id.txtShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuMorePopup.dismiss();

				String sharetxt = MobclickAgent.getConfigParams(UserShowActivity.this, "ShareApp");
				// Each share value comes from remote config and falls back to a built-in value
				// when it is null or blank.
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

				// The first placeholder takes the viewed profile's id and the second the viewer's
				// own id, so a profile 42 shared by user 7 fills "%1$s" with 42 and "%2$s" with 7.
				// A remote template without placeholders passes through unchanged.
				appUrl = String.format(appUrl, userId, TataApplication.getTicket().UserId);
				// The listener registered here is unregistered in onDestroy, so both calls must
				// stay paired.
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

				// UserId is a boxed value, so equals compares it with the autoboxed profile id.
				// This blocks users from reporting themselves.
				if (TataApplication.getTicket().UserId.equals(userId)) {
					Utility.showToast(getApplicationContext(), R.string.user_show_report_self, Toast.LENGTH_SHORT);
				} else {

					ReportDialog mReportDialog = new ReportDialog(UserShowActivity.this, userInfo.UserId,
							new ReportDialog.OnReportListener() {

								@Override
								public void onReport(int userId, String tag) {

									requestReport(userId, tag);

								}
							});
					mReportDialog.show();
					// The dialog is sized after show(). The width is the screen width minus 40dp,
					// so a 1080px screen at density 3 gives 1080 - 120 = 960px.
					mReportDialog.getWindow().setLayout(
							getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(UserShowActivity.this, 40),
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		});

		popup.setContentView(v);

		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		// A non-null background lets outside touches dismiss the popup on older Android releases.
		// Together with focusable and outside-touchable, this closes the menu on a tap elsewhere.
		popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popup.setWidth(Utility.dip2px(this, 160));
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		return popup;
	}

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
				// The hint dialog appears only until the user ticks its check. After that the kiss
				// is sent directly. The dialog's type argument 1 differs from the postHi type 3.
				if (!mAppSetting.getHintKissCheck()) {
					// 放提示框
					HiHintDialog mReportDialog = new HiHintDialog(UserShowActivity.this, new HiHintDialog.HiHintListener() {

						@Override
						public void hihintOk(int type) {
							postHi(3);
						}
					}, 1);
					mReportDialog.show();
					// An outside tap cannot dismiss the hint, so the user must confirm or cancel
					// explicitly.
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
				// The hug hint uses dialog type 2, which matches postHi type 2 only by
				// coincidence.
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
	 * Type codes are 1 for hi, 2 for hug and 3 for kiss. Each code selects both the success
	 * animation or toast and the local dialogue text.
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
					// Code 600 offers a trip to the payment screen. The error toast below still
					// shows in every error case, including this one.
					if (error.Code == 600) {
						Utility.showConfirmDialog(UserShowActivity.this,
								getString(R.string.txt_dialog_pay_no_money_hide),
								getString(R.string.txt_dialog_pay_no_money_canfirm),
								getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										// PayActivity is started by its class name string, so
										// renaming or moving it will not be caught at compile
										// time.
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
					// The local dialogue record is written on a background thread, off the main
					// thread. It is written only after the server accepts the greeting.
					new Thread(new Runnable() {

						@Override
						public void run() {

							MessageDialogue mMessageDialogue = new MessageDialogue();
							mMessageDialogue.UserId = TataApplication.getTicket().UserId;
							// OppositeId -3 and LastType 5 are fixed values the dialogue list
							// reads, and NotSeeCount 0 keeps the user's own action from counting
							// as unread.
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
				// Network failures raise a toast only for a kiss. Hi and hug fail without a
				// message.
				if (Type == 3) {
					Utility.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
				}

			}
		}, "/api/chat/hi", mApiParams);
	}

	private void requestReport(int userId, String tag) {

		// The spinner replaces the action button until either onResponse or onError restores both
		// views. Any new exit path must restore them too.
		progHeader.setVisibility(View.VISIBLE);
		btnAction.setVisibility(View.GONE);

		ApiParams apiParams = new ApiParams();
		// A missing ticket omits userId rather than failing. The other requests in this class read
		// the ticket without this check.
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
					// A successful reply longer than 50 characters is treated as a network error
					// even when it parses as no ResponseError. Only a short body counts as a
					// completed report.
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

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before super.onDestroy, so no callback touches views of a
		// destroyed activity.
		if (httpTools != null) {
			httpTools.cancelAllRequest();
			httpTools.quitDownloadQueue();
		}

		Recorder.getInstance().stop();

		// 关闭Umeng万能分享
		if (mController != null)
			mController.unregisterListener(snsPostListener);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		switch (requestCode) {
		case 20010:
			loadData();
			break;
		default:

			break;
		}
		// Every result is also forwarded to the Umeng SSO handler, so third-party logins started
		// from sharing can finish. Request code 20010 additionally reloads the profile.
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("APP", "#### ssoHandler.authorizeCallBack");
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	/**
	 * Joins tag names with commas, for example [a, b] gives "a,b". Null or empty lists give "".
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

	public void loadImpressionData() {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", "" + userId);
		mApiParams.with("operatorId", "" + TataApplication.getTicket().UserId);
		// commentId 0 with pageSize 2 requests the newest two comments, matching the two comment
		// rows bindImpress can fill.
		mApiParams.with("commentId", "0");
		mApiParams.with("pageSize", "2");
		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				ResponseError error = ResponseError.parseJson(json);
				// Only fields are updated here, and nothing is rebound. On an error reply or a
				// network failure the previous impress and mComment stay as they were.
				if (error == null) {
					try {
						JSONObject obj = new JSONObject(json);
						if (!obj.isNull("Impress")) {
							impress = Impress.parseJson(obj.getString("Impress"));
						}

						Comment.Comments comments = Comment.parseJsonArrary(json);
						mComment = comments;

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
	 * Requires impress to be non-null. Scores are shown divided by 10, so a BeautyScore of 45
	 * reads "4.5", while the rating bars take the raw value.
	 */
	private void bindImpress(final UserAdapter.ImpressionHolder viewHolder) {
		float bs = impress.BeautyScore;
		final float ss = impress.ServiceScore;
		viewHolder.ratingbar.setProgress(impress.BeautyScore);
		viewHolder.txtBeautyScore.setText(bs / 10 + "");
		viewHolder.ratingbar02.setProgress(impress.ServiceScore);
		viewHolder.txtServiceScore.setText(ss / 10 + "");
		// The title depends on whether the viewer is looking at their own profile and, for others,
		// on the profile's gender.
		if (userId == TataApplication.getTicket().UserId) {
			viewHolder.txtImpressionTitle.setText("对我的印象");
		} else {
			if (userInfo.Gender.equals("男"))
				viewHolder.txtImpressionTitle.setText("对他的印象");
			else
				viewHolder.txtImpressionTitle.setText("对她的印象");
		}
		// At most three impression tags are shown, and any beyond the third are ignored.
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



        // Up to two comment rows are filled from the first page. The divider line shows only when
        // a second comment exists.
        if (mComment != null && mComment.Comment.size() > 0) {
            viewHolder.layComment.setVisibility(View.VISIBLE);
            if (mComment.Comment.size() >= 1) {

                viewHolder.layoutItem01.setVisibility(View.VISIBLE);
                Comment comment = mComment.Comment.get(0);
                ImageLoader.getInstance().displayImage(comment.UserIcon, viewHolder.imgHead, optionsUser);
                viewHolder.txtName.setText(comment.UserNick);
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
                        .formatSmartTime(new Date(comment.Time), "mm:ss"));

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
            // The button shows the total comment count from the reply, not the number of rows
            // displayed.
            if (mComment != null && mComment.count != null && mComment.count > 0) {
                viewHolder.btnMoreComment.setVisibility(View.VISIBLE);
                viewHolder.btnMoreComment.setText(mComment.count + "条评论");
            } else {
                viewHolder.btnMoreComment.setVisibility(View.GONE);
            }

        }

	}

}
