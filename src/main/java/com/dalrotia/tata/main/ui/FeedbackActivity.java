/*
 * Sends user feedback through the Umeng feedback agent's default conversation. The comment is
 * joined with an optional contact string and then with a comma-separated list of device, app and
 * account details. When the send completes, the screen shows a success toast and closes. If a user
 * is signed in, the same text is also posted as a chat message to recipient -1 and, on success,
 * written to the local chat database. Each chat send uses SendStatus as its progress marker: 2
 * while sending, 1 on failure and 0 after the database insert.
 */
package com.dalrotia.tata.main.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatContent;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseAcitivity implements View.OnClickListener {

	private ProgressBar progHeader;
	private View btnBack;
	private EditText txtComment;
	private EditText txtContact;
	Button btnSubmit;
	/**
	 * Shows the feedback prompt, filled in with the customer service QQ number taken from the app
	 * settings.
	 */
	private TextView labQQ;

	private FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		txtComment = (EditText) findViewById(R.id.txtComment);
		txtContact = (EditText) findViewById(R.id.txtContact);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		feedbackAgent = new FeedbackAgent(this);
		
		labQQ = (TextView) findViewById(R.id.labQQ);
		labQQ.setText(getString(R.string.feedback_prompt, TataApplication.getAppSetting().getCustomerQQ()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}else if(v.getId()== R.id.btnSubmit){
			// A comment made only of whitespace is rejected, focus moves back to the comment field
			// and nothing is sent.
			if (txtComment.getText().toString().trim().length() <= 0) {
				txtComment.requestFocus();
				Utility.showToast(getApplicationContext(), R.string.setting_feedback_miss, Toast.LENGTH_SHORT);
				return;
			}else{
				String content = txtComment.getText().toString();
				if(txtContact.getText().length()>0){
					// The contact is added after a comma; for example, "crash on start" with
					// contact "abc" becomes "crash on start,abc".
					content += "," + txtContact.getText();
				}
				submitFeedback(content);
			}
		}
	}
	
	private void submitFeedback(String comment){
		progHeader.setVisibility(View.VISIBLE);
		// The submit button is disabled when sending starts, so a second tap cannot queue a second
		// reply.
		btnSubmit.setEnabled(false);
		
		// HashMap gives no fixed order, so the keys can appear in any order in remarkTxt.
		Map<String, String> remarks = new HashMap<String, String>();
		remarks.put("DeviceId", TataApplication.getDeviceId_2());
		remarks.put("AppVersion", Utility.getVersionName());
		remarks.put("AppChannel", Utility.getMetaData(this, "UMENG_CHANNEL"));
		remarks.put("OS", "Android" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
		if (TataApplication.getTicket() != null) {
			remarks.put("UserId", String.valueOf(TataApplication.getTicket().UserId));
			remarks.put("UserName", TataApplication.getTicket().UserName);
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		remarks.put("Device", Build.BRAND + " " + Build.MODEL);
		remarks.put("IMEI", tm.getDeviceId());
		remarks.put("Mac", Utility.getWifiMacAddress(this));
		remarks.put("PhoneNumber", tm.getLine1Number());
		// The screen size is written as width x height in pixels, for example "1080x1920".
		remarks.put("Screen", getWindowManager().getDefaultDisplay().getWidth() + "x" + getWindowManager().getDefaultDisplay().getHeight());
		remarks.put("Network", NetworkUtil.getNetworkTypeName(this));
		StringBuilder remarkTxt = new StringBuilder();
		// Builds "key=value" pairs separated by commas, for example
		// "Network=WIFI,Screen=1080x1920".
		for (String key : remarks.keySet()) {
			if (remarkTxt.length() > 0) {
				remarkTxt.append(",");
			}
			remarkTxt.append(key);
			remarkTxt.append("=");
			remarkTxt.append(remarks.get(key));
		}
		Conversation conversation = feedbackAgent.getDefaultConversation();
		// The reply text is the comment, then a newline, then the details string.
		conversation.addUserReply(comment + "\n" + remarkTxt);
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// If the activity is already finishing when the callback arrives, it does not show
				// the toast and does not call finish again.
				if (isFinishing())
					return;
				
				Utility.showToast(getApplicationContext(), R.string.setting_feedback_success, Toast.LENGTH_SHORT);
				finish();
			}
			
			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				if (isFinishing())
					return;
				
				Utility.println("onReceiveDevReply:" + replyList);
			}
		};
		conversation.sync(listener);
		
		// The chat copy is sent only for signed-in users, because creatChatText and postTxt read
		// the ticket.
		if (TataApplication.getTicket() != null) {
			creatChatText(comment);
		}
	}
	
	private void creatChatText(String content){
		ChatLog mChatLog = new ChatLog();
		mChatLog.Type = 1;
		mChatLog.Content = new ChatContent();
		// The text starts with a fixed feedback label so the chat entry can be told apart.
		mChatLog.Content.Text = "【意见反馈】" + content;
		mChatLog.UserNick = TataApplication.getTicket().UserNick;
		mChatLog.Pubtime = System.currentTimeMillis();
		mChatLog.FromUserId = TataApplication.getTicket().UserId;
		// ToId and UserId are -1, which matches the "to" value that postTxt sends.
		mChatLog.ToId = -1;
		mChatLog.UserId = -1;
		mChatLog.SeeFlag = 1;
		mChatLog.OwnerUserId = TataApplication.getTicket().UserId;
		postTxt(mChatLog);
	}
	
	public void postTxt(final ChatLog mChatLog){
		mChatLog.SendStatus = 2;
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId.toString());
		mApiParams.with("message", mChatLog.Content.Text);
		mApiParams.with("to", String.valueOf(-1));
		addRequest(new Response.Listener<String>(){

			@Override
			public void onError(String message) {
				mChatLog.SendStatus = 1;
			}

			@Override
			public void onLoadingTotal(int currentTotal, int total) {
			}

			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if(error!=null){
					mChatLog.SendStatus = 1;
				}else{
					try {
						JSONObject jsonObject = new JSONObject(response);
						// LogId and Pubtime from the server replace the local values only when
						// they are present; otherwise the local send time is kept.
						if(!jsonObject.isNull("LogId")){
							mChatLog.LogId = jsonObject.getLong("LogId");
						}
						if(!jsonObject.isNull("Pubtime")){
							mChatLog.Pubtime = jsonObject.getLong("Pubtime");
						}
						TataApplication.getDbSevice().insertLockChatLog(mChatLog);
						
						// The status becomes 0 only after the insert call returns; a JSONException
						// leaves it at 2.
						mChatLog.SendStatus = 0;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}, "/api/chat/send_message", mApiParams);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
