/*
 * Signs a user in either with a mobile number and password, checked here and posted to the login
 * endpoint, or through a third-party login via the Umeng wrapper, whose callback LoginComple posts
 * the returned profile to the social login endpoint. Both server replies are handled the same way:
 * an error object is shown, a body that is not JSON counts as a network error, and a parsed user
 * is stored as the application ticket. The screen then moves to mobile binding, the main screen or
 * the second registration step and finishes itself. The progress bar, forget button and login
 * button are toggled while a request runs and restored on any reply or error.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalrotia.tata.libs.JPushTags;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.share.Umenglogin;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseAcitivity implements View.OnClickListener,Umenglogin.UmengInterface{

	private ImageView btnBack ;
	private Button btnLogin;
	private Button btnForget;
	private ProgressBar progHeader;
	private EditText txtMobile;
	private EditText txtPassword;
	private TextView btnQQ;
	private TextView btnWeiBo;
	private TextView btnWeiXin;
	private CheckBox chkViewPwd;

	/**
	 * Nickname from the last third-party login callback; a password login does not set it, so
	 * Reg2Activity receives an empty UserNick extra unless a third-party login ran earlier.
	 */
	private String UserNick = "";
	/**
	 * Third-party login wrapper; it is built with this activity twice, which also implements its
	 * callback interface (LoginComple, Erro).
	 */
	Umenglogin mUmengLogin;
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);	
		mUmengLogin = new Umenglogin(this,this);
		// mController must be set before any activity result arrives, because onActivityResult
		// dereferences it without a null check.
		mController = mUmengLogin.initUMSocialService();
		intiView();
	    // A UserName extra prefills the mobile field and moves focus to the password, so a caller
	    // can hand over a known number.
	    String userName = this.getIntent().getStringExtra("UserName");
		if(userName != null){
			txtMobile.setText(userName);
			txtPassword.requestFocus();
		}
	}
	
	private void intiView(){
		btnBack = (ImageView)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnLogin = (Button)this.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		progHeader = (ProgressBar)this.findViewById(R.id.progHeader);
		btnForget = (Button)this.findViewById(R.id.btnForget);
		btnForget.setOnClickListener(this);
		txtMobile = (EditText)this.findViewById(R.id.txtMobile);
		txtPassword = (EditText)this.findViewById(R.id.txtPassword);
		
		btnQQ = (TextView)this.findViewById(R.id.btnQQ);
		btnQQ.setOnClickListener(this);
		
		btnWeiXin = (TextView)this.findViewById(R.id.btnWeiXin);
		btnWeiXin.setOnClickListener(this);
		
		btnWeiBo = (TextView)this.findViewById(R.id.btnWeiBo);
		btnWeiBo.setOnClickListener(this);
		
		chkViewPwd = (CheckBox)this.findViewById(R.id.chkViewPwd);
		chkViewPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each branch puts the cursor after the last character once the input type
				// changes, so typing continues at the end of the password.
				if(chkViewPwd.isChecked()){
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					txtPassword.setSelection(txtPassword.getText().length());
				}
				else {
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					txtPassword.setSelection(txtPassword.getText().length());
				}
			}
		});
		
	}
  //qq,weixin
   UMSocialService mController ;
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		// Results for third-party authorization come back here; the handler registered for this
		// request code completes the authorization, and codes with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
				
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			super.onBackPressed();
		}
		else if(v.getId() == R.id.btnLogin){
			// Checks run in order and stop at the first failure: fewer than 11 characters, then
			// the "mobile" pattern, then an empty password; e.g. "1380013" fails the first check
			// and focus returns to the mobile field.
			if(txtMobile.getText().length() < 11)
	        {
	            Utility.showToast(getApplicationContext(),R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
	            txtMobile.requestFocus();       
	        }
	        else if(RegexUtil.isMatch("mobile", txtMobile.getText().toString())==false)
	        {
	            Utility.showToast(getApplicationContext(),R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
	            txtMobile.requestFocus();            
	        }
	        else if(txtPassword.getText().length() <= 0)
	        {
	            Utility.showToast(getApplicationContext(),R.string.main_alert_miss_password, Toast.LENGTH_SHORT);
	            txtPassword.requestFocus();
	        }
	        else
	        {
	            // Values are trimmed only after validation, so the length checks above count
	            // leading and trailing spaces.
	            submitLogin(txtMobile.getText().toString().trim(),txtPassword.getText().toString().trim());
	        }
		}
		else if(v.getId() == R.id.btnForget){
			Intent intent = new Intent(LoginActivity.this,ForgetActivity.class);
			this.startActivity(intent);
		}
		else if(v.getId() == R.id.btnQQ ){
			// The blocking wait dialog stays up until the social login request answers or fails,
			// or the wrapper calls Erro.
			Utility.showWaitDialog(LoginActivity.this, "正在登录中", false);
			mUmengLogin.login(SHARE_MEDIA.QZONE);
		}
		else if(v.getId() == R.id.btnWeiBo ){
			Utility.showWaitDialog(LoginActivity.this, "正在登录中", false);
			mUmengLogin.login(SHARE_MEDIA.SINA);
		}
		else if(v.getId() == R.id.btnWeiXin ){
			
			// The WEIXIN handler is looked up by a fixed request code only to test whether its
			// client app is installed; if it is not, the button opens a web page in a browser
			// instead of logging in.
			UMSsoHandler wxHandler = mUmengLogin.initUMSocialService().getConfig().getSsoHandler(10086) ;
			boolean isClientInstalled = wxHandler.isClientInstalled();
			if(isClientInstalled)
			{
				Utility.showWaitDialog(LoginActivity.this, "正在登录中", false);
				mUmengLogin.login(SHARE_MEDIA.WEIXIN);
			}
			else
			{
				Uri uri = Uri.parse("http://weixin.qq.com/");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it); 
			}
		}
	}
	
	/**
	 * Disables the login button before posting so repeated taps cannot send a second request; the
	 * password is passed through StringUtils.MD5Encode rather than sent as typed.
	 */
	private void submitLogin(String Mobile,String Password){
		progHeader.setVisibility(View.VISIBLE);
		btnForget.setVisibility(View.GONE);
		btnLogin.setEnabled(false);
				
		ApiParams params = new ApiParams();
		params.with("userName", Mobile);
		params.with("password", StringUtils.MD5Encode(Password));
		
		 this.addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {	
				btnForget.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnLogin.setEnabled(true);
				// A parsed ResponseError takes precedence; only when none is found is a body that
				// does not start with "{" treated as a network error.
				ResponseError error = ResponseError.parseJson(response);
				 if(error != null){
					 Utility.showMessageDialog(LoginActivity.this, error.Message);
				 }
				 else{
					 if(response.trim().startsWith("{")==false){
						 Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					 }
					 else{
						 UserInfo userInfo = UserInfo.parseJson(response);
						if(userInfo != null){
							// The ticket is stored and the push tags saved before any navigation
							// happens.
							TataApplication.setTicket(userInfo);	
							JPushTags.getJpushTags(LoginActivity.this).Save();
							// Routing: a non-blank nickname with a null Mobile or one shorter than
							// 5 characters goes to BindMobileActivity with flagSpik set. A
							// non-blank nickname with a longer Mobile goes to MainActivity, and a
							// blank or null nickname goes to Reg2Activity. For example, nick "Ann"
							// with Mobile "123" must bind a mobile first.
							if(userInfo.UserNick != null && userInfo.UserNick.trim().length() > 0 ){
								if(userInfo.Mobile == null || userInfo.Mobile.length() < 5){
									Intent intent = new Intent(LoginActivity.this,BindMobileActivity.class);
									intent.putExtra("flagSpik", true);
									// CLEAR_TOP together with finish() keeps the login screen off
									// the back stack after a successful login.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									LoginActivity.this.startActivity(intent);
									LoginActivity.this.finish();
								}
								else{
									Intent intent = new Intent(LoginActivity.this,MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									LoginActivity.this.startActivity(intent); 
									LoginActivity.this.finish();
								}
					 		}
							else{
								Intent intent = new Intent(LoginActivity.this,Reg2Activity.class);
								intent.putExtra("UserNick", UserNick);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								LoginActivity.this.startActivity(intent); 
								LoginActivity.this.finish();
							}
						}
						else{
							// A body that looks like JSON but cannot be parsed into UserInfo is
							// reported as a data error, not a network error.
							Utility.showMessageDialog(LoginActivity.this, getString(R.string.error_JsonDataError));
						}
					 }
				 }	
			}

			@Override
			public void onLoadingTotal(int progress, int total) {
				
			}

			@Override
			public void onError(String errMsg) {
				// Restores the same controls as onResponse so the form is usable again after a
				// failed request.
				btnForget.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnLogin.setEnabled(true);
				Utility.showToast(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
			}
		}, "/api/user/login", params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void LoginComple(Map<String, Object> info, SHARE_MEDIA platform) {
		StringBuilder sb = new StringBuilder();
        Set<String> keys = info.keySet();
        for (String key : keys) {
            sb.append(key + "=" + info.get(key).toString() + "\r\n");
        }
        String Token = "";
        if(info.containsKey("access_token")){
            Token = info.get("access_token").toString();
        }
        
        final UserInfo userInfo = new UserInfo();
        if(info.containsKey("uid")){
        	userInfo.UserName = info.get("uid").toString();
        }
        else if(info.containsKey("unionid")){
        	userInfo.UserName = info.get("unionid").toString();
        }
        if(info.containsKey("screen_name")){
        	userInfo.UserNick = info.get("screen_name").toString();
        	// Also kept in the field so the Reg2Activity branch of the reply can pass the platform
        	// nickname on.
        	UserNick = info.get("screen_name").toString();
        }
        else if(info.containsKey("nickname")){
        	userInfo.UserNick = info.get("nickname").toString();
        	UserNick = info.get("nickname").toString();
        }
        if(info.containsKey("profile_image_url")){
        	userInfo.UserIcon = info.get("profile_image_url").toString();
        }
        else if(info.containsKey("headimgurl")){
        	userInfo.UserIcon = info.get("headimgurl").toString();
        }
        // Any platform other than QZONE or SINA is labelled "weixin".
        if(platform.equals(SHARE_MEDIA.QZONE))
        	userInfo.Platform = "qq";
        else if(platform.equals(SHARE_MEDIA.SINA))
        	userInfo.Platform = "sina";
        else
        	userInfo.Platform = "weixin";
        
        ApiParams params = new ApiParams();
        params.with("userName", userInfo.UserName);
        params.with("platform", userInfo.Platform);
        params.with("userNick", userInfo.UserNick);
        params.with("userIcon", userInfo.UserIcon);
        params.with("token", Token);
        params.with("gender", userInfo.Gender);
        
        this.addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Unlike the password path, this reply also closes the wait dialog opened in
				// onClick.
				Utility.cancelWaitDialog();
				btnForget.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnLogin.setEnabled(true);
				ResponseError error = ResponseError.parseJson(response);
				 if(error != null){
					 Utility.showMessageDialog(LoginActivity.this, error.Message);
				 }
				 else{
					 if(response.trim().startsWith("{")==false){
						 Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					 }
					 else{
						 UserInfo userInfo = UserInfo.parseJson(response);
						if(userInfo != null){
							TataApplication.setTicket(userInfo);	
							JPushTags.getJpushTags(LoginActivity.this).Save();
							// Same routing as the password login, based on the user returned by
							// the server rather than the map built above.
							if(userInfo.UserNick != null && userInfo.UserNick.trim().length() > 0 ){
								if(userInfo.Mobile == null || userInfo.Mobile.length() < 5){
									Intent intent = new Intent(LoginActivity.this,BindMobileActivity.class);
									intent.putExtra("flagSpik", true);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									LoginActivity.this.startActivity(intent);
									LoginActivity.this.finish();
								}
								else{
									Intent intent = new Intent(LoginActivity.this,MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									LoginActivity.this.startActivity(intent); 
									LoginActivity.this.finish();
								}
					 		}
							else{
								Intent intent = new Intent(LoginActivity.this,Reg2Activity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("UserNick", UserNick);
								LoginActivity.this.startActivity(intent); 
								LoginActivity.this.finish();
							}
						}
						else{
							Utility.showMessageDialog(LoginActivity.this, getString(R.string.error_JsonDataError));
						}
					 }
				 }		
			}

			@Override
			public void onLoadingTotal(int progress, int total) {
				
			}

			@Override
			public void onError(String errMsg) {
				// Closes the wait dialog as well, so a failed request does not leave the screen
				// blocked.
				Utility.cancelWaitDialog();
				btnForget.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnLogin.setEnabled(true);
				Utility.showToast(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);	
			}
		}, "/api/user/sns_login", params);

	}

	@Override
	public void Erro() {
		// Called by the wrapper when third-party login fails; it only closes the wait dialog,
		// because no request was sent and the form controls were never changed.
		Utility.cancelWaitDialog();				
	}
}
