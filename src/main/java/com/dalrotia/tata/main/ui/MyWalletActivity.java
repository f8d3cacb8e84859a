/*
 * Shows the signed-in user's balance and income, and sends taps on to the pay, earnings and log
 * screens. initView wires each button and calls bindData, which reads the cached user ticket from
 * TataApplication and formats both labels. On every resume with a ticket present, requestUserInfo
 * fetches fresh user data from /api/user/get_userinfo. On success it replaces the cached ticket
 * and calls bindData again, so the labels first show cached values and then server values.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class MyWalletActivity extends BaseAcitivity implements View.OnClickListener
{
    private TextView labMoney;
    private TextView labIncome;
    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        initView();
    }

    private void initView()
    {
        labMoney = (TextView) findViewById(R.id.labMoney);
        labIncome = (TextView) findViewById(R.id.labIncome);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        LinearLayout btnPay = (LinearLayout) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
        LinearLayout btnPayLog = (LinearLayout) findViewById(R.id.btnPayLog);
        btnPayLog.setOnClickListener(this);
        LinearLayout btnBuyLog = (LinearLayout) findViewById(R.id.btnBuyLog);
        btnBuyLog.setOnClickListener(this);
        LinearLayout btnPayFree = (LinearLayout) findViewById(R.id.btnPayFree);
        btnPayFree.setOnClickListener(this);
        LinearLayout btnEarning = (LinearLayout) findViewById(R.id.btnEarning);
        btnEarning.setOnClickListener(this);


        bindData();
    }

    private void bindData()
    {
        // The ticket is dereferenced without a null check, so a ticket must already be cached when
        // this activity is created.
        UserInfo user = TataApplication.getTicket();
        labMoney.setText(getString(R.string.user_money_txt, user.Money));

        int ProportionMoney = TataApplication.getAppSetting().getProportionMoney();
        double convertMoney = 0;
        // Income is divided by the app-wide proportion setting as doubles: Income 250 with
        // ProportionMoney 100 gives 2.5, shown as "2.50". A ProportionMoney of 0 yields Infinity
        // or NaN instead of throwing.
        convertMoney = (double)user.Income / (double)ProportionMoney;

        // String.format uses the default locale here, so the decimal separator can be a comma on
        // some devices.
        labIncome.setText(getString(R.string.user_income_txt2, user.Income.intValue(), String.format("%.2f",convertMoney)));
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.btnPay)
        {
            Intent intent = new Intent(this,PayActivity.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btnEarning)
        {
            Intent intent = new Intent(this,EarningReportActivity.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btnPayLog)
        {
            Intent intent = new Intent(this,PayLogActivity.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btnBuyLog)
        {
            Intent intent = new Intent(this,BuyLogActivity.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btnPayFree)
        {
            // The free-earning entry reuses PayActivity, passing PAY_FREEAPP in the Type extra so
            // that screen adds its free-app fragment over the selection fragment.
            Intent intent = new Intent(this,PayActivity.class);
            intent.putExtra("Type", PayActivity.PAY_FREEAPP);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btnBack)
        {
            finish();
        }
    }

    @Override
    public void onResume()
    {
        Utility.println("UserFragment.onResume");
        // The refresh runs on every resume, including the first one after onCreate and each return
        // from the screens opened above. Balance changes made there appear once the request
        // succeeds.
        if (TataApplication.getTicket() != null)
        {
            requestUserInfo();
        }
        super.onResume();
    }

    private void requestUserInfo()
    {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                // A server error object, or a body that does not start with '{', is ignored here
                // and leaves the cached values on screen. Only a successfully parsed UserInfo
                // changes anything.
                ResponseError error = ResponseError.parseJson(result);
                if (error != null)
                {
                }
                else if(!result.trim().startsWith("{"))
                {
                }
                else
                {
                    UserInfo userInfo = UserInfo.parseJson(result);
                    if (userInfo != null)
                    {
                        // The ticket must be stored before bindData runs, because bindData reads
                        // TataApplication.getTicket rather than the parsed object.
                        TataApplication.setTicket(userInfo);
                        bindData();
                    } else
                    {
                        Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onError(String error)
            {
            }

            @Override
            public void onLoadingTotal(int loaded, int total)
            {
            }
        }, "/api/user/get_userinfo", apiParams);
    }
}
