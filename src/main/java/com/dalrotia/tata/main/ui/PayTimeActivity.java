/*
 * Lets the signed-in user edit a paid-chat setup: an on/off switch, four price slots, a
 * chat-capacity number and one selected skill tag. onCreate first draws the per-user JSON cached
 * in the app settings, then getSetting fetches the server copy and redraws it through initData,
 * which also replaces the shared mPersonalSetting. Every edit goes through postSetting, which
 * patches mPersonalSetting in place, sends only the changed field, and rewrites the cache from the
 * patched model once the reply parses without error. Price slots are edited in
 * SelectPayTimeMoneyActivity and come back through onActivityResult under request code 30015.
 */
package com.dalrotia.tata.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.PersonalSetting;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.dialog.SeclectChatPersonDialog;
import com.dalrotia.tata.main.dialog.SeclectChatPersonDialog.OnSeclectChatPersonDialgItem;

public class PayTimeActivity extends BaseAcitivity implements OnClickListener {
	
	private LinearLayout itemTime01;
	private LinearLayout itemTime02;
	private LinearLayout itemTime03;
	private LinearLayout itemTime04;
	
	private TextView txtClose;
	private TextView txtMoney01;
	private TextView txtMoney02;
	private TextView txtMoney03;
	private TextView txtMoney04;
	private TextView txtPerson;
	private LinearLayout chatCount;
	
	private TextView chkAllNotify;
	private TextView txtMyImpression;
	
	private LinearLayout btnMyWallet;
	
	private TextView txtMoneyTitle01;
	private TextView txtMoneyTitle02;
	private TextView txtMoneyTitle03;
	private TextView txtMoneyTitle04;
	
	private ProgressBar progHeader;
	
	private RadioGroup tagLayout01;
	private RadioGroup tagLayout02;
	private Button txtTag01;
	private Button txtTag02;
	private Button txtTag03;
	private Button txtTag04;
	private Button txtTag05;
	private Button txtTag06;
	
	private String skills = null;
	
	private Integer ChatNumber = null;
	
	/**
	 * Shared model read by every click handler and replaced as a whole by initData. PriceList is
	 * indexed 0 to 3 directly in the switch handler, allClose, onActivityResult and onClick
	 * without size checks, so a list shorter than four entries throws IndexOutOfBoundsException
	 * there.
	 */
	private PersonalSetting mPersonalSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_time);
		initView();
		// Order matters: initView must run before initData touches the views, and the cached copy
		// is drawn first so the handlers have a model to read while the getSetting request is
		// pending.
		mPersonalSetting = PersonalSetting.parseJsonOpen(TataApplication.getAppSetting().getSavePayTime(TataApplication.getTicket().UserId));
		initData(mPersonalSetting);
		getSetting();
	}
	
	private void initView() {
		itemTime01 = (LinearLayout) findViewById(R.id.itemTime01);
		itemTime02 = (LinearLayout) findViewById(R.id.itemTime02);
		itemTime03 = (LinearLayout) findViewById(R.id.itemTime03);
		itemTime04 = (LinearLayout) findViewById(R.id.itemTime04);
		txtClose = (TextView) findViewById(R.id.txtClose);
		txtMoney01 = (TextView) findViewById(R.id.txtMoney01);
		txtMoney02 = (TextView) findViewById(R.id.txtMoney02);
		txtMoney03 = (TextView) findViewById(R.id.txtMoney03);
		txtMoney04 = (TextView) findViewById(R.id.txtMoney04);
		txtPerson = (TextView) findViewById(R.id.txtPerson);
		
		chatCount = (LinearLayout) findViewById(R.id.chatCount);
		chkAllNotify = (TextView) findViewById(R.id.chkAllNotify);
		
		txtMyImpression = (TextView) findViewById(R.id.txtMyImpression);
		// The impression link, the four price rows and chatCount all go to the activity's own
		// onClick, which tells them apart by view id.
		txtMyImpression.setOnClickListener(this);
		
		btnMyWallet = (LinearLayout) findViewById(R.id.btnMyWallet);
		
		txtMoneyTitle01 = (TextView) findViewById(R.id.txtMoneyTitle01);
		txtMoneyTitle02 = (TextView) findViewById(R.id.txtMoneyTitle02);
		txtMoneyTitle03 = (TextView) findViewById(R.id.txtMoneyTitle03);
		txtMoneyTitle04 = (TextView) findViewById(R.id.txtMoneyTitle04);
		
		// Toggles the overall open switch. The tag on btnMyWallet holds the state as "0" or "1"
		// and is what this handler reads; chkAllNotify only shows that state through its
		// background.
		btnMyWallet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refuses any change while all four prices are closed, the same test allClose
				// makes, so in that state the switch can be neither turned on nor turned off.
				if (mPersonalSetting.PriceList.get(0).IsClosed == 1 && mPersonalSetting.PriceList.get(1).IsClosed == 1 && mPersonalSetting.PriceList.get(3).IsClosed == 1 && mPersonalSetting.PriceList.get(2).IsClosed == 1) {
					Utility.showToast(PayTimeActivity.this, "必须选择一个价格才能开启", Toast.LENGTH_LONG);
					return;
				}
				
				// Turning off while chats are in progress asks first; the count goes into the
				// message, e.g. CurrentChatNum 2 is formatted in as "2". Only the confirm listener
				// flips the switch and posts isOpen "0"; cancelling leaves everything as it was.
				if (mPersonalSetting.CurrentChatNum > 0 && btnMyWallet.getTag().equals("1")) {
					Utility.showConfirmDialog(PayTimeActivity.this, getString(R.string.txt_dialog_pay_time_close_message, mPersonalSetting.CurrentChatNum + ""), getString(R.string.txt_dialog_pay_time_close_ok), getString(R.string.txt_dialog_pay_time_close_cancle), new OnClickListener() {

						@Override
						public void onClick(View v) {
							chkAllNotify.setBackgroundResource(R.drawable.btn_switch_0);
							btnMyWallet.setTag("0");
							postSetting("0", null, null, null);
						}
					});
					return;
				}
				
				// Plain toggle: tag "0" becomes "1" and posts isOpen 1, and any other tag becomes
				// "0" and posts isOpen 0.
				if (btnMyWallet.getTag().equals("0")) {
					chkAllNotify.setBackgroundResource(R.drawable.btn_switch_1);
					btnMyWallet.setTag("1");
					postSetting("1", null, null, null);
				} else {
					chkAllNotify.setBackgroundResource(R.drawable.btn_switch_0);
					btnMyWallet.setTag("0");
					postSetting("0", null, null, null);
				}
			}
		});
		
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		
		txtTag01 = (Button) findViewById(R.id.txtTag01);
		txtTag02 = (Button) findViewById(R.id.txtTag02);
		txtTag03 = (Button) findViewById(R.id.txtTag03);
		txtTag04 = (Button) findViewById(R.id.txtTag04);
		txtTag05 = (Button) findViewById(R.id.txtTag05);
		txtTag06 = (Button) findViewById(R.id.txtTag06);
		// All six tag buttons share onTagClick, which maps the view id to a Skills index 0 to 5.
		txtTag01.setOnClickListener(onTagClick);
		txtTag02.setOnClickListener(onTagClick);
		txtTag03.setOnClickListener(onTagClick);
		txtTag04.setOnClickListener(onTagClick);
		txtTag05.setOnClickListener(onTagClick);
		txtTag06.setOnClickListener(onTagClick);
		
		itemTime01.setOnClickListener(this);
		itemTime02.setOnClickListener(this);
		itemTime03.setOnClickListener(this);
		itemTime04.setOnClickListener(this);
		chatCount.setOnClickListener(this);
	}
	
	/**
	 * 判断四个价格都关闭
	 */
	public boolean allClose() {
		 // True only when IsClosed is 1 at each of indexes 0 to 3; entries beyond index 3 are not
		 // looked at.
		 if (mPersonalSetting.PriceList.get(0).IsClosed == 1
				 && mPersonalSetting.PriceList.get(3).IsClosed == 1
				 && mPersonalSetting.PriceList.get(1).IsClosed == 1
				 && mPersonalSetting.PriceList.get(2).IsClosed == 1)
			return true;
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as leaving the picker without choosing, changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 30015:// 返回设置的金钱
				// KEY_TYPE is the slot index 0 to 3 that onClick sent, defaulting to 0 when
				// missing; KEY_MONEY is the chosen amount as text, and "-1" marks the slot as
				// closed.
				int Type = data.getIntExtra("KEY_TYPE", 0);
				String money = data.getStringExtra("KEY_MONEY");
				if (Type == 0) {
					
					// This rejects a close of this price while it is the only one still open
					// (the other three closed, not all four). A new amount is saved.
					if (mPersonalSetting.PriceList.get(3).IsClosed == 1
							&& mPersonalSetting.PriceList.get(1).IsClosed == 1
							&& mPersonalSetting.PriceList.get(2).IsClosed == 1
							&& !allClose() && money.equals("-1")) {
						Utility.showToast(PayTimeActivity.this, "开启状态必须保留一个价格", Toast.LENGTH_LONG);
						// break skips the post and leaves the label untouched, so the model and
						// the server keep the slot open.
						break;
					}
					// Only MoneyId, Money and IsClosed are filled; postSetting finds the model
					// entry with this MoneyId and copies Money and IsClosed into it. Example:
					// picking "20" sets the label to "20C币", its tag to "20", and IsClosed to 0.
					PriceList mPricelist = new PriceList();
					mPricelist.MoneyId = mPersonalSetting.PriceList.get(0).MoneyId;
					mPricelist.Money = money;
					if (money.equals("-1")) {
						mPricelist.IsClosed = 1;
						txtMoney01.setText("");
						txtMoney01.setTag(money);
					} else {
						mPricelist.IsClosed = 0;
						txtMoney01.setText(money + "C币");
						txtMoney01.setTag(money);
					}
					postSetting(null, mPricelist, null, null);
					
				} else if (Type == 1) {
					
					// Same guard as slot 0, here checking that slots 0, 2 and 3 are the closed
					// ones.
					if (mPersonalSetting.PriceList.get(0).IsClosed == 1
							&& mPersonalSetting.PriceList.get(3).IsClosed == 1
							&& mPersonalSetting.PriceList.get(2).IsClosed == 1
							&& !allClose() && money.equals("-1")) {
						Utility.showToast(PayTimeActivity.this, "开启状态必须保留一个价格", Toast.LENGTH_LONG);
						break;
					}
					
					PriceList mPricelist = new PriceList();
					mPricelist.MoneyId = mPersonalSetting.PriceList.get(1).MoneyId;
					mPricelist.Money = money;
					if (money.equals("-1")) {
						mPricelist.IsClosed = 1;
						txtMoney02.setText("");
						txtMoney02.setTag(money);
					} else {
						mPricelist.IsClosed = 0;
						txtMoney02.setText(money + "C币");
						txtMoney02.setTag(money);
					}
					postSetting(null, mPricelist, null, null);
				} else if (Type == 2) {
					
					// Same guard, checking slots 0, 1 and 3.
					if (mPersonalSetting.PriceList.get(0).IsClosed == 1
							&& mPersonalSetting.PriceList.get(1).IsClosed == 1
							&& mPersonalSetting.PriceList.get(3).IsClosed == 1
							&& !allClose() && money.equals("-1")) {
						Utility.showToast(PayTimeActivity.this, "开启状态必须保留一个价格", Toast.LENGTH_LONG);
						break;
					}
					
					PriceList mPricelist = new PriceList();
					mPricelist.MoneyId = mPersonalSetting.PriceList.get(2).MoneyId;
					mPricelist.Money = money;
					if (money.equals("-1")) {
						mPricelist.IsClosed = 1;
						txtMoney03.setText("");
						txtMoney03.setTag(money);
					} else {
						mPricelist.IsClosed = 0;
						txtMoney03.setText(money + "C币");
						txtMoney03.setTag(money);
					}
					postSetting(null, mPricelist, null, null);
				} else if (Type == 3) {
					
					// Same guard, checking slots 0, 1 and 2.
					if (mPersonalSetting.PriceList.get(0).IsClosed == 1
							&& mPersonalSetting.PriceList.get(1).IsClosed == 1
							&& mPersonalSetting.PriceList.get(2).IsClosed == 1
							&& !allClose() && money.equals("-1")) {
						Utility.showToast(PayTimeActivity.this, "开启状态必须保留一个价格", Toast.LENGTH_LONG);
						break;
					}
					
					PriceList mPricelist = new PriceList();
					mPricelist.MoneyId = mPersonalSetting.PriceList.get(3).MoneyId;
					mPricelist.Money = money;
					if (money.equals("-1")) {
						mPricelist.IsClosed = 1;
						txtMoney04.setText("");
						txtMoney04.setTag(money);
					} else {
						mPricelist.IsClosed = 0;
						txtMoney04.setText(money + "C币");
						txtMoney04.setTag(money);
					}
					postSetting(null, mPricelist, null, null);
				}
				break;
			}
		}
		// The superclass call runs for every result, including rejected and non-OK ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Records the id of the tag button last passed to clearCheck.
	 */
	int currentId;
	/**
	 * Each non-null argument adds one request field and is written into mPersonalSetting at once,
	 * before any reply, so the in-memory model holds the change even if the request then fails.
	 * The price entry is sent as a one-element JSON array built from "[", its toJson() text and
	 * "]".
	 */
	public void postSetting(String isOpen, PriceList personalSetting, String skills, String ChatNumber) {
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		if (isOpen != null) apiParams.with("isOpen", isOpen);
		if (personalSetting != null) apiParams.with("personalSetting", "[" + personalSetting.toJson() + "]");
		if (skills != null) apiParams.with("skills", skills);
		if (ChatNumber != null) apiParams.with("chatNumber", ChatNumber);
		
		// Integer.valueOf throws NumberFormatException on non-numeric text; the shown callers pass
		// only "0" or "1".
		if (isOpen != null) mPersonalSetting.IsOpen = Integer.valueOf(isOpen);
		
		if (personalSetting != null) {
			for (int i = 0; i < mPersonalSetting.PriceList.size(); i++) {
				// Only the first entry with the same MoneyId is updated; with no match the model
				// stays as it was, yet the request is still sent.
				if (mPersonalSetting.PriceList.get(i).MoneyId == personalSetting.MoneyId) {
					mPersonalSetting.PriceList.get(i).Money = personalSetting.Money;
					mPersonalSetting.PriceList.get(i).IsClosed = personalSetting.IsClosed;
					break;
				}
			}
		}
		
		if (skills != null) {
			// Single choice: the entry whose Name equals the argument gets Selected 1 and every
			// other gets 0, so entries sharing that name would all end up selected.
			for (int i = 0; i < mPersonalSetting.Skills.size(); i++) {
				if (mPersonalSetting.Skills.get(i).Name.equals(skills)) {
					mPersonalSetting.Skills.get(i).Selected = 1;
				} else {
					mPersonalSetting.Skills.get(i).Selected = 0;
				}
			}
		}
		
		// The dialog passes the picked position as text, so this parse turns it back into the same
		// int.
		if (ChatNumber != null) mPersonalSetting.ChatNumber = Integer.valueOf(ChatNumber);
		
		addRequest(new Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				progHeader.setVisibility(View.GONE);
				// A parsed ResponseError shows its message; otherwise a body not starting with "{"
				// is treated as a network error. Either way the cache is left alone, though the
				// in-memory model already carries the change.
				ResponseError error = ResponseError.parseJson(jsonString);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					return;
				}
				if (!jsonString.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					return;
				}
				// Caches the locally patched model rather than the reply body, so the next
				// onCreate starts from the edited values.
				TataApplication.getAppSetting().setSavePayTime(mPersonalSetting.toJson(),TataApplication.getTicket().UserId);
			}
			
			@Override
			public void onLoadingTotal(int total, int current) {
			}

			@Override
			public void onError(String err) {
				progHeader.setVisibility(View.GONE);
			}
		}, "/api/chat/update_user_paychat_config", apiParams);
	}
	
	/**
	 * Highlights the tag whose id matches and gives the other five their background style, so an
	 * id matching none of the six resets all of them. The sixth tag reuses the first tag's
	 * drawables and colors.
	 */
	public void clearCheck(int id) {
		currentId = id;
		if (id == R.id.txtTag01) {
			txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_1);
			txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_1));
		} else {
			txtTag01.setBackgroundResource(R.drawable.draw_circular_bg_tag_01_background);
			txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_1_backgroud));
		}
		if (id == R.id.txtTag02) {
			txtTag02.setBackgroundResource(R.drawable.draw_circular_tag_2);
			txtTag02.setTextColor(getResources().getColor(R.color.txt_tag_2));
		} else {
			txtTag02.setBackgroundResource(R.drawable.draw_circular_bg_tag_02_background);
			txtTag02.setTextColor(getResources().getColor(R.color.txt_tag_2_backgroud));
		}
		if (id == R.id.txtTag03) {
			txtTag03.setBackgroundResource(R.drawable.draw_circular_tag_3);
			txtTag03.setTextColor(getResources().getColor(R.color.txt_tag_3));
		} else {
			txtTag03.setBackgroundResource(R.drawable.draw_circular_bg_tag_03_background);
			txtTag03.setTextColor(getResources().getColor(R.color.txt_tag_3_backgroud));
		}
		if (id == R.id.txtTag04) {
			txtTag04.setBackgroundResource(R.drawable.draw_circular_tag_4);
			txtTag04.setTextColor(getResources().getColor(R.color.txt_tag_4));
		} else {
			txtTag04.setBackgroundResource(R.drawable.draw_circular_bg_tag_04_background);
			txtTag04.setTextColor(getResources().getColor(R.color.txt_tag_4_backgroud));
		}
		if (id == R.id.txtTag05) {
			txtTag05.setBackgroundResource(R.drawable.draw_circular_tag_5);
			txtTag05.setTextColor(getResources().getColor(R.color.txt_tag_5));
		} else {
			txtTag05.setBackgroundResource(R.drawable.draw_circular_bg_tag_05_background);
			txtTag05.setTextColor(getResources().getColor(R.color.txt_tag_5_backgroud));
		}
		if (id == R.id.txtTag06) {
			txtTag06.setBackgroundResource(R.drawable.draw_circular_tag_1);
			txtTag06.setTextColor(getResources().getColor(R.color.txt_tag_1));
		} else {
			txtTag06.setBackgroundResource(R.drawable.draw_circular_bg_tag_01_background);
			txtTag06.setTextColor(getResources().getColor(R.color.txt_tag_1_backgroud));
		}
	}
	
	
	
	/**
	 * Redraws the highlight first, then posts only when the tapped tag has a Skills entry that is
	 * not already selected, so tapping the current tag or a tag beyond the list length sends
	 * nothing.
	 */
	OnClickListener onTagClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			clearCheck(v.getId());
			if (v.getId() == R.id.txtTag01) {
				if (mPersonalSetting.Skills.size() >= 1 && mPersonalSetting.Skills.get(0).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(0).Name, null);
				} 
			} else if (v.getId() == R.id.txtTag02) {
				if (mPersonalSetting.Skills.size() >= 2 && mPersonalSetting.Skills.get(1).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(1).Name, null);
				}  
			} else if (v.getId() == R.id.txtTag03) {
				if (mPersonalSetting.Skills.size() >= 3 && mPersonalSetting.Skills.get(2).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(2).Name, null);
				}  
			} else if (v.getId() == R.id.txtTag04) {
				if (mPersonalSetting.Skills.size() >= 4 && mPersonalSetting.Skills.get(3).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(3).Name, null);
				}  
			} else if (v.getId() == R.id.txtTag05) {
				if (mPersonalSetting.Skills.size() >= 5 && mPersonalSetting.Skills.get(4).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(4).Name, null);
				}  
			} else if (v.getId() == R.id.txtTag06) {
				if (mPersonalSetting.Skills.size() >= 6 && mPersonalSetting.Skills.get(5).Selected == 0) {
					postSetting(null, null, mPersonalSetting.Skills.get(5).Name, null);
				}  
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each price row opens the picker with its slot index as KEY_TYPE, the default amounts,
		// the min and max price and the slot's closed flag; all four use request code 30015, and
		// onActivityResult recovers the slot from the returned KEY_TYPE.
		if (v.getId() == R.id.itemTime01) {
			Intent intent = new Intent(this, SelectPayTimeMoneyActivity.class);
			intent.putExtra("KEY_ARRAY", mPersonalSetting.DefaultMoney);
			intent.putExtra("KEY_TYPE", 0);
			intent.putExtra("KEY_MAX_MONEY", mPersonalSetting.MaxPayChatPrice);
			intent.putExtra("KEY_MIN_MONEY", mPersonalSetting.MinPayChatPrice);
			intent.putExtra("Title", mPersonalSetting.PriceList.get(0).Text);
			intent.putExtra("KEY_IS_CLOSE", mPersonalSetting.PriceList.get(0).IsClosed);
			startActivityForResult(intent, 30015);
		} else if (v.getId() == R.id.itemTime02) {
			Intent intent = new Intent(this, SelectPayTimeMoneyActivity.class);
			intent.putExtra("KEY_ARRAY", mPersonalSetting.DefaultMoney);
			intent.putExtra("KEY_TYPE", 1);
			intent.putExtra("KEY_MAX_MONEY", mPersonalSetting.MaxPayChatPrice);
			intent.putExtra("KEY_MIN_MONEY", mPersonalSetting.MinPayChatPrice);
			intent.putExtra("Title", mPersonalSetting.PriceList.get(1).Text);
			intent.putExtra("KEY_IS_CLOSE", mPersonalSetting.PriceList.get(1).IsClosed);
			startActivityForResult(intent, 30015);
		} else if (v.getId() == R.id.itemTime03) {
			Intent intent = new Intent(this, SelectPayTimeMoneyActivity.class);
			intent.putExtra("KEY_ARRAY", mPersonalSetting.DefaultMoney);
			intent.putExtra("KEY_TYPE", 2);
			intent.putExtra("KEY_MAX_MONEY", mPersonalSetting.MaxPayChatPrice);
			intent.putExtra("KEY_MIN_MONEY", mPersonalSetting.MinPayChatPrice);
			intent.putExtra("KEY_IS_CLOSE", mPersonalSetting.PriceList.get(2).IsClosed);
			intent.putExtra("Title", mPersonalSetting.PriceList.get(2).Text);
			startActivityForResult(intent, 30015);
		} else if (v.getId() == R.id.itemTime04) {
			Intent intent = new Intent(this, SelectPayTimeMoneyActivity.class);
			intent.putExtra("KEY_ARRAY", mPersonalSetting.DefaultMoney);
			intent.putExtra("KEY_TYPE", 3);
			intent.putExtra("KEY_MAX_MONEY", mPersonalSetting.MaxPayChatPrice);
			intent.putExtra("KEY_MIN_MONEY", mPersonalSetting.MinPayChatPrice);
			intent.putExtra("KEY_IS_CLOSE", mPersonalSetting.PriceList.get(3).IsClosed);
			intent.putExtra("Title", mPersonalSetting.PriceList.get(3).Text);
			startActivityForResult(intent, 30015);
		} else if (v.getId() == R.id.chatCount) {
			// The dialog is bounded by MaxChatNumber and reports the pick through onItem as
			// postion.
			SeclectChatPersonDialog dialog = new SeclectChatPersonDialog(this, mPersonalSetting.MaxChatNumber, new OnSeclectChatPersonDialgItem() {
				
				@Override
				public void onItem(int postion) {
					txtPerson.setText(postion + "");
					// The label always shows the picked number. A request is sent only when that
					// number differs from the capacity set, ChatNumber.
					if (postion != mPersonalSetting.ChatNumber) {
						postSetting(null, null, null, postion + "");
					} 
				}
			});
			dialog.show();
			// Width is the display width less 40dp converted to pixels by dip2px; height wraps the
			// content.
			dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), LayoutParams.WRAP_CONTENT);
		} else if (v.getId() == R.id.txtMyImpression) {
			Intent intent = new Intent(this,MyImpressionActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the spinner and hides the impression link until a reply arrives; onError hides only
	 * the spinner, so after a failure the link stays hidden and the cached data stays on screen.
	 */
	public void getSetting() {
		progHeader.setVisibility(View.VISIBLE);
		txtMyImpression.setVisibility(View.GONE);
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		addRequest(new Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				progHeader.setVisibility(View.GONE);
				txtMyImpression.setVisibility(View.VISIBLE);
				ResponseError error = ResponseError.parseJson(jsonString);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					return;
				}
				if (!jsonString.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					return;
				}
				// This local shadows the field; initData stores it into the field, and the raw
				// reply body, not a re-serialised model, becomes the new cache.
				PersonalSetting mPersonalSetting = PersonalSetting.parseJsonOpen(jsonString);
				initData(mPersonalSetting);
				TataApplication.getAppSetting().setSavePayTime(jsonString,TataApplication.getTicket().UserId);
			}

			@Override
			public void onLoadingTotal(int total, int current) {
			}

			@Override
			public void onError(String err) {
				progHeader.setVisibility(View.GONE);
			}
		}, "/api/chat/get_user_paychat_config", apiParams);
	}
	
	/**
	 * Fills up to four price rows and six tags, each guarded by the list size. A price shows as
	 * the Money text followed by "C币" only when Money is non-empty and IsClosed is 0, otherwise
	 * the row is blank; e.g. Money "30" with IsClosed 0 shows "30C币", and the same Money with
	 * IsClosed 1 shows nothing.
	 */
	public void initData(PersonalSetting mPersonalSetting) {
		this.mPersonalSetting = mPersonalSetting;
		if (mPersonalSetting.PriceList.size() >= 1) {
			if ((mPersonalSetting.PriceList.get(0).Money != null && mPersonalSetting.PriceList.get(0).Money.length() > 0) && mPersonalSetting.PriceList.get(0).IsClosed == 0) {
				txtMoney01.setText(mPersonalSetting.PriceList.get(0).Money + "C币");
			} else {
				txtMoney01.setText("");
			}
			txtMoneyTitle01.setText(mPersonalSetting.PriceList.get(0).Text);
			txtMoney01.setTag(mPersonalSetting.PriceList.get(0).Money);
		}
		if (mPersonalSetting.PriceList.size() >= 2) {
			if ((mPersonalSetting.PriceList.get(1).Money != null && mPersonalSetting.PriceList.get(1).Money.length() > 0) && mPersonalSetting.PriceList.get(1).IsClosed == 0) {
				txtMoney02.setText(mPersonalSetting.PriceList.get(1).Money + "C币");
				txtMoney02.setTag(mPersonalSetting.PriceList.get(1).Money);
			} else {
				txtMoney02.setText("");
			}
			txtMoneyTitle02.setText(mPersonalSetting.PriceList.get(1).Text);
		}
		if (mPersonalSetting.PriceList.size() >= 3) {
			if ((mPersonalSetting.PriceList.get(2).Money != null && mPersonalSetting.PriceList.get(2).Money.length() > 0) && mPersonalSetting.PriceList.get(2).IsClosed == 0) {
				txtMoney03.setText(mPersonalSetting.PriceList.get(2).Money + "C币");
			} else {
				txtMoney03.setText("");
			}
			txtMoneyTitle03.setText(mPersonalSetting.PriceList.get(2).Text);
			txtMoney03.setTag(mPersonalSetting.PriceList.get(2).Money);
		}
		if (mPersonalSetting.PriceList.size() >= 4) {
			if ((mPersonalSetting.PriceList.get(3).Money != null && mPersonalSetting.PriceList.get(3).Money.length() > 0) && mPersonalSetting.PriceList.get(3).IsClosed == 0) {
				txtMoney04.setText(mPersonalSetting.PriceList.get(3).Money + "C币");
			} else {
				txtMoney04.setText("");
			}
			txtMoneyTitle04.setText(mPersonalSetting.PriceList.get(3).Text);
			txtMoney04.setTag(mPersonalSetting.PriceList.get(3).Money);
		}
		// A ChatNumber of 0 or less leaves txtPerson with whatever text it already had.
		if (mPersonalSetting.ChatNumber > 0) txtPerson.setText(mPersonalSetting.ChatNumber + "");
		// Each entry marked Selected calls clearCheck, which resets the others, so when several
		// are marked only the last one stays highlighted; when none is marked the highlight from
		// earlier is kept.
		if (mPersonalSetting.Skills.size() >= 1) {
			txtTag01.setText(mPersonalSetting.Skills.get(0).Name);
			if (mPersonalSetting.Skills.get(0).Selected == 1) {
				clearCheck(txtTag01.getId());
			}
		}
		if (mPersonalSetting.Skills.size() >= 2) {
			txtTag02.setText(mPersonalSetting.Skills.get(1).Name);
			if (mPersonalSetting.Skills.get(1).Selected == 1) {
				clearCheck(txtTag02.getId());
			}
		}
		if (mPersonalSetting.Skills.size() >= 3) {
			txtTag03.setText(mPersonalSetting.Skills.get(2).Name);
			if (mPersonalSetting.Skills.get(2).Selected == 1) {
				clearCheck(txtTag03.getId());
			}
		}
		if (mPersonalSetting.Skills.size() >= 4) {
			txtTag04.setText(mPersonalSetting.Skills.get(3).Name);
			if (mPersonalSetting.Skills.get(3).Selected == 1) {
				clearCheck(txtTag04.getId());
			}
		}
		if (mPersonalSetting.Skills.size() >= 5) {
			txtTag05.setText(mPersonalSetting.Skills.get(4).Name);
			if (mPersonalSetting.Skills.get(4).Selected == 1) {
				clearCheck(txtTag05.getId());
			}
		}
		if (mPersonalSetting.Skills.size() >= 6) {
			txtTag06.setText(mPersonalSetting.Skills.get(5).Name);
			if (mPersonalSetting.Skills.get(5).Selected == 1) {
				clearCheck(txtTag06.getId());
			}
		}
		// IsOpen 0 sets tag "0" and the off switch; any other value counts as open, giving tag "1"
		// and the matching txtClose text.
		if (mPersonalSetting.IsOpen == 0) {
			btnMyWallet.setTag("0");
			chkAllNotify.setBackgroundResource(R.drawable.btn_switch_0);
			txtClose.setText(getString(R.string.txt_close_hide_0));
		} else {
			btnMyWallet.setTag("1");
			chkAllNotify.setBackgroundResource(R.drawable.btn_switch_1);
			txtClose.setText(getString(R.string.txt_close_hide_1));
		}
	}
}
