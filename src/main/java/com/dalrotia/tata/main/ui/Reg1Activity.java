/*
 * First registration step, which collects a mobile number, an SMS verification code, a password
 * and an optional invitation code, then registers the user. The code button validates the number
 * and calls sendSmsVercode, whose success starts the countdown in setWaitingVercode that keeps the
 * button disabled. The submit button runs the same number checks plus non-empty code and password,
 * then submitReg posts the form. On a parsed UserInfo the ticket is stored and control moves to
 * Reg2Activity, carrying the RealUser value received from the launching intent. Both requests swap
 * the submit button for the header progress bar until a response or error arrives.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.dalrotia.tata.libs.JPushTags;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class Reg1Activity extends BaseAcitivity implements OnClickListener {
    private ImageView btnBack;
    private Button btnSubmit;
    private ProgressBar progHeader;

    private Button btnVercode;

    private TextView txtMoreLogin;
    private EditText txtMobile;
    private EditText txtVercode;
    private EditText txtPassword;
    private CheckBox chkViewPwd;
    private EditText txtInvitation;
    private TextView labInvitationNote;
    /**
     * Received as the "RealUser" intent extra, 0 if absent, and forwarded unchanged to
     * Reg2Activity after a successful registration.
     */
    private long RealUser;


    /**
     * Seconds left in the verification-code countdown; reset to 120 after each successful SMS send
     * and decremented once per second by setWaitingVercode.
     */
    private int remainSeconds = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_1);

        RealUser = getIntent().getLongExtra("RealUser", 0);


        intiView();
    }

    private void intiView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);


        btnVercode = (Button) findViewById(R.id.btnVercode);
        btnVercode.setOnClickListener(this);

        txtMoreLogin = (TextView) findViewById(R.id.txtMoreLogin);
        txtMoreLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        txtMoreLogin.getPaint().setAntiAlias(true);//抗锯齿
        txtMoreLogin.setOnClickListener(this);


        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtVercode = (EditText) findViewById(R.id.txtVercode);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        chkViewPwd = (CheckBox) findViewById(R.id.chkViewPwd);
        chkViewPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles the password between visible and masked text; setSelection afterwards
                // puts the cursor back at the end of what was typed.
                if (chkViewPwd.isChecked()) {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    txtPassword.setSelection(txtPassword.getText().length());
                } else {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    txtPassword.setSelection(txtPassword.getText().length());
                }
            }
        });


        txtInvitation = (EditText) findViewById(R.id.txtInvitation);
        labInvitationNote = (TextView) findViewById(R.id.labInvitationNote);

        // The note is an HTML-formatted string resource filled with the registration bonus from
        // the app settings and rendered through Html.fromHtml.
        labInvitationNote.setText(Html.fromHtml(getString(R.string.main_reg1_invitation_note, TataApplication.getAppSetting().getRegFreeMoney())));

    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.btnVercode) {
            // Length is checked on the untrimmed text before the regex, so a 10-character entry
            // gets the missing-number toast, while 11 or more characters failing the "mobile"
            // pattern get the invalid-number toast; the number actually sent is trimmed.
            if (txtMobile.getText().length() < 11) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
                txtMobile.requestFocus();
            } else if (!RegexUtil.isMatch("mobile", txtMobile.getText().toString())) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
                txtMobile.requestFocus();

            } else {
                sendSmsVercode(txtMobile.getText().toString().trim());
            }
        } else if (v.getId() == R.id.btnSubmit) {
            if (txtMobile.getText().length() < 11) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
                txtMobile.requestFocus();
            } else if (!RegexUtil.isMatch("mobile", txtMobile.getText().toString())) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
                txtMobile.requestFocus();
            } else if (txtVercode.getText().length() <= 0) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_error_vercode, Toast.LENGTH_SHORT);
                txtVercode.requestFocus();
            } else if (txtPassword.getText().length() <= 0) {
                Utility.showToast(getApplicationContext(), R.string.main_alert_miss_password, Toast.LENGTH_SHORT);
                txtPassword.requestFocus();
            } else {
                submitReg(txtMobile.getText().toString().trim(), txtVercode.getText().toString().trim(),
                        txtPassword.getText().toString().trim(), txtInvitation.getText().toString().trim());
            }
        } else if (v.getId() == R.id.txtMoreLogin) {
            // Closes registration before opening LoginActivity, so going back from login does not
            // return to this screen.
            this.finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }


    private void sendSmsVercode(String mobile) {

        progHeader.setVisibility(View.VISIBLE);
        // Disables the code button while the request is pending so a second SMS request cannot
        // start; both callbacks restore the button and the submit view.
        btnSubmit.setVisibility(View.GONE);

        btnVercode.setEnabled(false);

        ApiParams apiParams = new ApiParams();
        apiParams.with("mobile", mobile);
        apiParams.with("action", "reg_user");

        addRequest(new Listener<String>() {

            @Override
            public void onResponse(String jsonData) {

                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                btnVercode.setEnabled(true);

                // Success here is an empty body: a parsed ResponseError shows its message, any
                // other non-blank body is reported as a network error, and only a blank response
                // starts the countdown.
                ResponseError error = ResponseError.parseJson(jsonData);
                if (error != null) {

                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);

                } else if (jsonData.trim().length() > 0) {

                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);

                } else {

                    txtVercode.requestFocus();
                    remainSeconds = 120;
                    setWaitingVercode();
                }
            }


            @Override
            public void onLoadingTotal(int page, int total) {

            }

            @Override
            public void onError(String error) {

                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                btnVercode.setEnabled(true);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);

            }
        }, "/api/send_sms_vercode", apiParams);
    }


    /**
     * Shows the remaining seconds on the disabled code button and reschedules itself every second
     * through postDelayed; starting from 120 the label runs 120, 119 … 0, and the tick after 0
     * re-enables the button with its normal label, about 121 seconds in all.
     */
    private void setWaitingVercode() {
        btnVercode.setEnabled(false);
        btnVercode.setText(getString(R.string.main_reg_btn_vercode_wait, remainSeconds));

        btnVercode.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Ends the chain once the activity is finishing, so no further updates are posted
                // for a closing screen.
                if (!isFinishing()) {
                    if (remainSeconds <= 0) {
                        btnVercode.setEnabled(true);
                        btnVercode.setText(R.string.main_reg_btn_vercode);
                    } else {
                        remainSeconds--;
                        setWaitingVercode();
                    }
                }
            }
        }, 1000l);
    }

    private void submitReg(String mobile, String vercode, String password, String invitation) {

        progHeader.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        ApiParams apiParams = new ApiParams();
        apiParams.with("mobile", mobile);
        apiParams.with("vercode", vercode);

        // The password goes out as the StringUtils.MD5Encode result, not as the typed text.
        apiParams.with("password", StringUtils.MD5Encode(password));
        apiParams.with("invitation", invitation);

        addRequest(new Listener<String>() {

            @Override
            public void onResponse(String jsonData) {

                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                ResponseError error = ResponseError.parseJson(jsonData);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else if (!jsonData.trim().startsWith("{")) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                } else {

                    UserInfo userInfo = UserInfo.parseJson(jsonData);

                    if (userInfo != null) {
                        // Stores the new user as the application ticket before the push alias and
                        // tags are refreshed and Reg2Activity opens; finish drops this step from
                        // the back stack.
                        TataApplication.setTicket(userInfo);
                        JPushTags.getJpushTags(Reg1Activity.this).Save(); //更新用户设备 别名与标签
                        Intent intent = new Intent(Reg1Activity.this, Reg2Activity.class);
                        intent.putExtra("RealUser", RealUser);
                        startActivity(intent);
                        finish();
                    } else {
                        Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                    }

                }
            }

            @Override
            public void onLoadingTotal(int page, int total) {
            }

            @Override
            public void onError(String error) {

                btnSubmit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);

                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);

            }
        }, "/api/user/quick_reg_user", apiParams);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
