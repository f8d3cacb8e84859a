/*
 * Shows a phone-credit withdrawal form with the phone number filled in from the arguments and four
 * radio buttons whose tags hold integer amounts. initView selects the largest amount the balance
 * covers. checkButton keeps one button in moneyButtons checked and records it in currentButton.
 * onClick validates the number and the chosen amount before submit posts to
 * /api/user/exchange_telbill. A successful reply opens WithdrawCashLogActivity with Type 1 and
 * finishes the host activity.
 */
package com.dalrotia.tata.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.WithdrawCashLogActivity;

public class WithdrawCashMobileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Phone number and balance come from the "Mobile" and "Money" arguments; money is the upper
     * limit for the chosen amount.
     */
    private String mobile;
    private Double money;

    private EditText txtMobile;
    private RadioButton[] moneyButtons;
    /**
     * Set by checkButton and read by onClick. initView always checks a button, so it is set before
     * submit can be clicked.
     */
    private RadioButton currentButton=null;
    private Button btnSubmit;
    private TextView labKF;

    public WithdrawCashMobileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.mobile = getArguments().getString("Mobile");
            this.money = getArguments().getDouble("Money");
        }

        View view = inflater.inflate(R.layout.fragment_withdraw_cash_mobile, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        int moneyInt= this.money.intValue();
        TextView labMoney=(TextView)view.findViewById(R.id.labMoney);
        // The balance is shown as a whole number, for example 45.8 shows as 45; the checks below
        // use the full value.
        labMoney.setText(Html.fromHtml(getString(R.string.withdraw_cash_mobile_money, moneyInt)));

        this.txtMobile=(EditText)view.findViewById(R.id.txtMobile);
        this.txtMobile.setText(this.mobile);

        RadioButton btnMoney50=(RadioButton)view.findViewById(R.id.btnMoney50);
        btnMoney50.setOnClickListener(this);
        RadioButton btnMoney100=(RadioButton)view.findViewById(R.id.btnMoney100);
        btnMoney100.setOnClickListener(this);
        RadioButton btnMoney20=(RadioButton)view.findViewById(R.id.btnMoney20);
        btnMoney20.setOnClickListener(this);
        RadioButton btnMoney30=(RadioButton)view.findViewById(R.id.btnMoney30);
        btnMoney30.setOnClickListener(this);
        // The search below scans from the end, so this array must be in ascending amount order for
        // it to find the largest affordable amount.
        this.moneyButtons=new RadioButton[]{btnMoney20,btnMoney30,btnMoney50,btnMoney100};
        // The first button stays checked when the balance is below every amount.
        this.checkButton(btnMoney20);
        // With tags 20, 30, 50 and 100 and a balance of 45, the loop tries 100 and 50, checks 30
        // and stops.
        for (int i=this.moneyButtons.length-1;i>=0 ;i--){
            // Each button's tag must parse as an int; the amount comes from the tag, not from the
            // label.
            int targetMoney= Integer.parseInt(this.moneyButtons[i].getTag().toString());
            if(this.money>=targetMoney) {
                this.checkButton(this.moneyButtons[i]);
                break;
            }
        }

        this.btnSubmit=(Button)view.findViewById(R.id.btnSubmit);
        this.btnSubmit.setOnClickListener(this);
        this.labKF=(TextView)view.findViewById(R.id.labKF);
        this.labKF.setText(getString(R.string.withdraw_cash_mobile_tip, TataApplication.getAppSetting().getWithdrawCashMobileHours(), TataApplication.getAppSetting().getCustomerQQ(), TataApplication.getAppSetting().getCustomerTel()));
    }

    /**
     * 选中指定按钮，取消其余按钮
     * @param radioButton
     */
    private void checkButton(RadioButton radioButton){
        // Every other button in moneyButtons is unchecked, so selecting one clears the previous
        // one.
        for(RadioButton btn:this.moneyButtons){
            if(btn==radioButton){
                btn.setChecked(true);
                this.currentButton=btn;
            }else
            {
                btn.setChecked(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Submit checks run in order and stop at the first failure: empty number, number
                // not matching RegexUtil's "mobile" rule, then an amount above the balance.
                if (this.txtMobile.getText().toString().trim().length() <= 0) {
                    Utility.showToast(getActivity(), R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
                    this.txtMobile.requestFocus();
                    break;
                }
                if (!RegexUtil.isMatch("mobile", this.txtMobile.getText().toString())) {
                    Utility.showToast(getActivity(), R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
                    this.txtMobile.requestFocus();
                    break;
                }
                // The chosen amount is compared with the full balance. A choice of 50 with a
                // balance of 45.8 shows a dialog instead of submitting.
                int targetMoney= Integer.parseInt(this.currentButton.getTag().toString());
                if(targetMoney>this.money){
                    Utility.showMessageDialog(getActivity(), getString(R.string.withdraw_cash_big_money, this.money));
                    break;
                }
                this.submit(this.txtMobile.getText().toString(), targetMoney);
                break;
            case R.id.btnMoney20:
            case R.id.btnMoney30:
            case R.id.btnMoney50:
            case R.id.btnMoney100:
                // Any of the four amount buttons becomes the only checked one.
                this.checkButton((RadioButton) view);
                break;
        }
    }

    /**
     * 提交申请
     * @param mobile 手机号码
     * @param money 申请提现金额
     */
    private void submit(String mobile,int money){
        Utility.showWaitDialog(getActivity(), R.string.alert_wait);

        ApiParams params = new ApiParams();
        params.with("userId",TataApplication.getTicket().UserId.toString());
        // The number sent is read again from the field and trimmed, not taken from the mobile
        // parameter.
        params.with("mobile", this.txtMobile.getText().toString().trim());
        // The amount is sent as a whole-number string taken from the button tag.
        params.with("money",String.valueOf(money));

        this.addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Utility.cancelWaitDialog();
                ResponseError error = ResponseError.parseJson(s);
                if(error!=null){
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }else{
                    // The same rule as the Alipay form: a non-error body longer than 50 characters
                    // after trimming is treated as a network error.
                    if(s.trim().length()>50){
                        Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    }else{
                        Utility.showToast(getActivity().getApplicationContext(), R.string.withdraw_cash_success, Toast.LENGTH_SHORT);
                        Intent intent = new Intent(getActivity(), WithdrawCashLogActivity.class);
                        // Type 1 tells WithdrawCashLogActivity this was a phone-credit withdrawal;
                        // the Alipay form passes 0.
                        intent.putExtra("Type",1);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String errorMsg) {
                Utility.cancelWaitDialog();
                Utility.showToast(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
            }
        }, "/api/user/exchange_telbill",params);
    }
}
