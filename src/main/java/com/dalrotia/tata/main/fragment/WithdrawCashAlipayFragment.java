/*
 * Shows an Alipay withdrawal form filled in from the fragment arguments and sends it to
 * /api/user/apply_withdraw. onCreateView reads the account and the available balance from the
 * arguments. initView then fills the labels and fields and wires the submit button to onClick.
 * onClick runs checkData, and only if it passes does submit show a wait dialog and post the user
 * id, amount and account through BaseFragment.addRequest. A successful reply opens
 * WithdrawCashLogActivity with Type 0 and finishes the host activity.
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

public class WithdrawCashAlipayFragment extends BaseFragment implements  View.OnClickListener{
    public final static String TAG="ALIPAY";

    /**
     * Account and balance come from the "Alipay" and "Money" arguments; money is also the upper
     * limit that checkData enforces.
     */
    private String alipay;
    private Double money;

    private EditText txtAccount;
    private EditText txtMoney;
    private TextView labMoney;
    private Button btnSubmit;
    private TextView labKF;

    public WithdrawCashAlipayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView calls money.intValue(), so the arguments must carry a "Money" entry before the
        // view is created.
        if (getArguments() != null){
            this.alipay=getArguments().getString("Alipay");
            this.money=getArguments().getDouble("Money");
        }

        View view = inflater.inflate(R.layout.fragment_withdraw_cash_alipay, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        // The balance is cut to a whole number for the label and the default amount, so 87.6 shows
        // and prefills 87; checkData still compares against the full 87.6.
        int moneyInt=this.money.intValue();
        this.labMoney=(TextView)view.findViewById(R.id.labMoney);
        this.labMoney.setText(Html.fromHtml(getString(R.string.withdraw_cash_money, moneyInt)));
        this.txtAccount=(EditText)view.findViewById(R.id.txtAccount);
        this.txtAccount.setText(this.alipay);
        this.txtMoney=(EditText)view.findViewById(R.id.txtMoney);
        this.txtMoney.setText(moneyInt+"");
        this.btnSubmit=(Button)view.findViewById(R.id.btnSubmit);
        this.btnSubmit.setOnClickListener(this);

        this.labKF=(TextView)view.findViewById(R.id.labKF);
        // The tip combines the Alipay processing hours and the customer contacts from the app
        // settings.
        this.labKF.setText(getString(R.string.withdraw_cash_alipay_tip, TataApplication.getAppSetting().getWithdrawCashAlipayHours(), TataApplication.getAppSetting().getCustomerQQ(), TataApplication.getAppSetting().getCustomerTel()));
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
        switch (view.getId()){
            case R.id.btnSubmit:
                if(checkData()){
                    this.submit();
                }
                break;
        }
    }

    /**
     * 检查用户输入信息
     * @return boolean
     */
    private boolean checkData(){
        // Checks run in order and stop at the first failure, which shows a toast and focuses the
        // field: empty account, empty amount, amount not matching RegexUtil's "num+" rule, then
        // amount above the balance. For example, with a balance of 87.6, input 90 fails the last
        // check and input 87 passes.
        boolean validate=false;
        if(this.txtAccount.getText().length()<=0){
            Utility.showToast(getActivity(), R.string.withdraw_cash_miss_alipay, Toast.LENGTH_SHORT);
            this.txtAccount.requestFocus();
        }else if(this.txtMoney.getText().length()<=0){
            Utility.showToast(getActivity(), R.string.withdraw_cash_miss_money, Toast.LENGTH_SHORT);
            this.txtMoney.requestFocus();
        }else if(!RegexUtil.isMatch("num+",this.txtMoney.getText().toString())){
            Utility.showToast(getActivity(), R.string.withdraw_cash_error_money, Toast.LENGTH_SHORT);
            this.txtMoney.requestFocus();
        }else if(Double.parseDouble(this.txtMoney.getText().toString())>this.money){
            Utility.showToast(getActivity(), getString(R.string.withdraw_cash_big_money, this.money), Toast.LENGTH_SHORT);
            this.txtMoney.requestFocus();
        }else{
            validate=true;
        }
        return validate;
    }

    /**
     * 提交申请
     */
    private void submit(){
        // The wait dialog is closed in both onResponse and onError, so every request path
        // dismisses it.
        Utility.showWaitDialog(getActivity(), R.string.alert_wait);

        ApiParams params = new ApiParams();
        // The ticket is used without a null check, so a logged-in user is required here.
        params.with("userId",TataApplication.getTicket().UserId.toString());
        // The amount is sent exactly as typed; checkData has already limited it to the balance.
        params.with("money",this.txtMoney.getText().toString());
        params.with("alipay",this.txtAccount.getText().toString());

        this.addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Utility.cancelWaitDialog();
                // A parsed ResponseError takes priority. Otherwise a trimmed body longer than 50
                // characters counts as a network error, and a shorter one counts as success.
                ResponseError error = ResponseError.parseJson(s);
                if(error!=null){
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }else{
                    if(s.trim().length()>50){
                        Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    }else{
                        Utility.showToast(getActivity().getApplicationContext(), R.string.withdraw_cash_success, Toast.LENGTH_SHORT);
                        Intent intent = new Intent(getActivity(), WithdrawCashLogActivity.class);
                        // Type 0 tells WithdrawCashLogActivity this was an Alipay withdrawal; the
                        // mobile form passes 1.
                        intent.putExtra("Type",0);
                        startActivity(intent);
                        // Finishing the host activity removes the form, so going back cannot
                        // resubmit it.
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
        }, "/api/user/apply_withdraw",params);
    }
}
