/*
 * Hosts the top-up centre: a header with the user's id, nickname and balance above a fragment
 * container that starts with the payment-method selection fragment. Each public comit method sets
 * the title and stacks a method-specific fragment on top with a back-stack entry, and
 * onBackPressed pops those entries before it finishes the activity. The balance is fetched again
 * from /api/user/get_userinfo on resume and on refresh, and the result is stored as the app-wide
 * ticket. Payment outcomes arrive as PayEvent through EventBus and are shown as a message dialog
 * that uses the amount last passed to setMoney.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.PayEvent;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.fragment.ConfirmDialog;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.PayAlipayFragment;
import com.dalrotia.tata.main.fragment.PayFreeAppFragment;
import com.dalrotia.tata.main.fragment.PaySelectFragment;
import com.dalrotia.tata.main.fragment.PaySmsFragment;
import com.dalrotia.tata.main.fragment.PayWxFragment;

import de.greenrobot.event.EventBus;

public class PayActivity extends BaseAcitivity implements View.OnClickListener
{
    /**
     * In this class the Type value is only compared with PAY_FREEAPP, which adds the free-app
     * fragment on start. Any other value shows just the selection fragment.
     */
    public static final int PAY_ALIPAY = 0;
    public static final int PAY_BANK = 1;
    public static final int PAY_SMS = 2;
    public static final int PAY_FREEAPP = 3;
    public static final int PAY_WX = 4;

    private int type = PAY_ALIPAY;

    private TextView labTitle;
    private TextView labMoney;
    private TextView labId;

    private TextView labNick;

    private ImageView btnBack;

    private Button btnRefresh;
    private ProgressBar progHeader;
    /**
     * This is the amount inserted into the success dialog; it stays 0 until setMoney is called.
     */
    private int money;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Registration happens before the login check, so the path that finishes at once is still
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        type = getIntent().getIntExtra("Type", PAY_ALIPAY);

        // Views are bound only for a logged-in user. Otherwise the activity finishes straight away
        // and intiView never runs, which leaves every view field null.
        if (LoginHelper.isLogin())
        {
            intiView();
            bindView();
        }
        else
        {
            finish();
        }
    }

    public void setMoney(int money)
    {
        this.money = money;
    }

    private void intiView()
    {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        labTitle = (TextView) findViewById(R.id.labTitle);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        labMoney = (TextView) findViewById(R.id.labMoney);
        labId = (TextView) findViewById(R.id.labId);
        labNick = (TextView) findViewById(R.id.labNick);
    }

    private void bindView()
    {
        labId.setText(TataApplication.getTicket().CongHao.toString());
        labNick.setText(getString(R.string.user_nick_txt, TataApplication.getTicket().UserNick));
        labMoney.setText(getString(R.string.user_money_txt, TataApplication.getTicket().Money));
        // The selection fragment is added without a back-stack entry, so it is the base that
        // onBackPressed never pops. The free-app fragment then goes above it with an entry.
        comitPaySelectFragment();

        if(type == PAY_FREEAPP)
            comitPayFreeAppFragment();
    }

    public void comitPaySelectFragment()
    {
        PaySelectFragment fragment = new PaySelectFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    public void comitPayAlipayFragment()
    {
        labTitle.setText("选择充值金额");
        PayAlipayFragment fragment = new PayAlipayFragment();
        // The fragment is added rather than replaced, so it is layered over the current one in the
        // same container; the back-stack entry lets Back remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }


    public void comitPaySmsFragment()
    {
        labTitle.setText("选择充值金额");
        PaySmsFragment fragment = new PaySmsFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void comitPayWxFragment()
    {
        labTitle.setText("选择充值金额");
        PayWxFragment fragment = new PayWxFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void comitPayFreeAppFragment()
    {
        labTitle.setText("免费赚C币");
        PayFreeAppFragment fragment = new PayFreeAppFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void comitPayBankFragment()
    {
        labTitle.setText("选择充值金额");
        // The bank option reuses PayAlipayFragment and differs from the plain Alipay screen only
        // by the PayWebFlag argument set to true.
        PayAlipayFragment fragment = new PayAlipayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("PayWebFlag", true);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onResume()
    {
        // Login is checked again before any request, because progHeader and btnRefresh are null
        // when intiView was skipped.
        if (LoginHelper.isLogin())
            requestUserInfo();

        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // With no back-stack entries only the selection fragment is showing, so Back closes the
        // activity. Otherwise the title is reset and the top fragment is popped; popBackStack is
        // asynchronous, so the pop completes after this method returns.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            finish();
        }
        else
        {
            labTitle.setText("充值中心");
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnBack)
        {
            onBackPressed();
        }
        else if (v.getId() == R.id.btnRefresh)
        {
            requestUserInfo();
        }
    }

    public void refresh()
    {
        if (LoginHelper.isLogin())
            requestUserInfo();
    }

    private void requestUserInfo()
    {
        // While the request is in flight the progress bar shows and the refresh button is gone, so
        // a tap cannot start a second request. Both callbacks restore the two views first.
        progHeader.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                btnRefresh.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                // The checks run in order: a server error object shows its message, a body not
                // starting with '{' is reported as a network error, and only then is the JSON
                // parsed into UserInfo.
                ResponseError error = ResponseError.parseJson(result);
                if (error != null)
                {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }
                else if (!result.trim().startsWith("{"))
                {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
                else
                {
                    UserInfo userInfo = UserInfo.parseJson(result);
                    if (userInfo != null)
                    {
                        TataApplication.setTicket(userInfo);
                        // Only the balance label is refreshed; the id and nickname keep the values
                        // set in bindView.
                        labMoney.setText(getString(R.string.user_money_txt, TataApplication.getTicket().Money));
                    }
                    else
                    {
                        Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onError(String error)
            {
                btnRefresh.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoadingTotal(int loaded, int total)
            {
            }
        }, "/api/user/get_userinfo", apiParams);
    }


    /**
     * EventBus delivers this method on the UI thread because of its name, and the dialog is still
     * posted through a main-looper Handler with a 50 ms delay. Code 0 shows success with the
     * stored money, -1 shows failure and -2 shows cancellation. Any other code shows nothing.
     */
    public void onEventMainThread(final PayEvent event)
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (event.code == 0)
                {
                    Utility.showMessageDialog(PayActivity.this, getString(R.string.wx_pay_succeed, money));
                }
                else if (event.code == -1)
                {
                    Utility.showMessageDialog(PayActivity.this, getString(R.string.wx_pay_erro));
                }
                else if (event.code == -2)
                {
                    Utility.showMessageDialog(PayActivity.this, getString(R.string.wx_pay_cancle));
                }
            }
        }, 50);
    }

    ConfirmDialog dialog;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
