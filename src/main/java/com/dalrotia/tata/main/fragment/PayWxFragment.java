/*
 * Lets the user pick one of eight top-up amounts and pay it through WeChat. initView wires the
 * amount buttons, then setArrayType picks the store price table and setMoneyButtons stores on each
 * button the amount to charge and its label. On submit, the chosen amount is posted to the server
 * by requsetOrder. A successful reply is parsed into PayWx, copied into the shared PayReq by
 * genPayReq, and handed to the WeChat API by sendPayReq. The flag field blocks repeat submits
 * until a failure or onResume clears it.
 */
package com.dalrotia.tata.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.PayWx;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.onlinestore.ArrayType;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.PayActivity;

/**
 * 微信支付界面
 *
 */
public class PayWxFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ALIPAY";
    private Button btnSubmit;
    private TextView labKF;

    private RadioButton[] moneyButtons;

    private RadioButton currentButton = null;
    private ArrayType mArrayType;

    private IWXAPI msgApi;
    PayReq req;

    /**
     * True while a new order may be submitted. The submit click sets it to false. The server-error
     * branch, onError and onResume set it back to true. A successful reply does not reset it, so
     * after a payment the next onResume re-enables submitting.
     */
    private boolean flag = true;

    /**
     * Runs after onCreateView, so btnSubmit is already bound here. Coming back to the fragment,
     * for example after leaving for the WeChat payment, restores the idle button text and unlocks
     * submit.
     */
    @Override
    public void onResume() {
        super.onResume();
        flag = true;
        this.btnSubmit.setText("前往充值");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so msgApi exists by the time onCreateView registers
        // the app with it.
        msgApi = WXAPIFactory.createWXAPI(activity,
                "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh PayReq is made for each created view. genPayReq fills it in place from the
        // server reply.
        req = new PayReq();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        View view = inflater.inflate(R.layout.fragment_pay_alipay, container,
                false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        RadioButton btnMoney10 = (RadioButton) view
                .findViewById(R.id.btnMoney10);
        btnMoney10.setOnClickListener(this);

        RadioButton btnMoney20 = (RadioButton) view
                .findViewById(R.id.btnMoney20);
        btnMoney20.setOnClickListener(this);

        RadioButton btnMoney30 = (RadioButton) view
                .findViewById(R.id.btnMoney30);
        btnMoney30.setOnClickListener(this);

        RadioButton btnMoney50 = (RadioButton) view
                .findViewById(R.id.btnMoney50);
        btnMoney50.setOnClickListener(this);

        RadioButton btnMoney100 = (RadioButton) view
                .findViewById(R.id.btnMoney100);
        btnMoney100.setOnClickListener(this);

        RadioButton btnMoney500 = (RadioButton) view
                .findViewById(R.id.btnMoney500);
        btnMoney500.setOnClickListener(this);

        RadioButton btnMoney1000 = (RadioButton) view
                .findViewById(R.id.btnMoney1000);
        btnMoney1000.setOnClickListener(this);

        RadioButton btnMoney5000 = (RadioButton) view
                .findViewById(R.id.btnMoney5000);
        btnMoney5000.setOnClickListener(this);

        // setMoneyButtons reads mArrayType, so the price table must be picked before the buttons
        // are labelled.
        setArrayType();

        setMoneyButtons(btnMoney10, btnMoney20, btnMoney30, btnMoney50,
                btnMoney100, btnMoney500, btnMoney1000, btnMoney5000);

        // checkButton iterates moneyButtons, so the array must be assigned first. Preselecting
        // btnMoney50 makes currentButton non-null before any submit click can read its tag.
        moneyButtons = new RadioButton[]{btnMoney10, btnMoney20, btnMoney30, btnMoney50,
                btnMoney100, btnMoney500, btnMoney1000, btnMoney5000};
        this.checkButton(btnMoney50);

        this.btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        this.btnSubmit.setOnClickListener(this);


        this.labKF = (TextView) view.findViewById(R.id.labKF);
        labKF.setText(getString(R.string.user_pay_customer, TataApplication.getAppSetting().getCustomerQQ(), TataApplication.getAppSetting().getCustomerTel()));

    }

    /**
     * Enforces single selection by hand: it compares each button by reference with check, clears
     * all others, and records the match as currentButton. If check is not in moneyButtons, every
     * button is cleared and currentButton keeps its old value.
     */
    private void checkButton(RadioButton check) {
        for (RadioButton btn : moneyButtons) {
            if (btn == check) {
                btn.setChecked(true);
                this.currentButton = btn;
            } else {
                btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSubmit:
                if (flag) {
                    flag = false;
                    // The tag is the Integer stored by setMoneyButtons, which is the charged
                    // amount, discounted when the table has IsDiscount 1. toString and parseInt
                    // turn it back into an int.
                    int money = Integer.parseInt(this.currentButton.getTag()
                            .toString());

                    // Starts the async order request, then gives the same amount to the hosting
                    // PayActivity, which must be a PayActivity or the cast fails.
                    requsetOrder(money);
                    ((PayActivity) getActivity()).setMoney(money);
                    this.btnSubmit.setText("载入中...");
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), "正在加载请稍后", Toast.LENGTH_SHORT);
                }

                break;


            case R.id.btnMoney10:
            case R.id.btnMoney20:
            case R.id.btnMoney30:
            case R.id.btnMoney50:
            case R.id.btnMoney100:
            case R.id.btnMoney500:
            case R.id.btnMoney1000:
            case R.id.btnMoney5000:
                // Each amount button routes here so checkButton can clear the others and update
                // currentButton.
                checkButton((RadioButton) v);
                break;


            default:
                break;
        }
    }


    /**
     * Copies the server's order fields one to one into the WeChat request, then sends it straight
     * away.
     */
    private void genPayReq(PayWx mPayWx) {
        req.appId = mPayWx.appid;
        req.partnerId = mPayWx.partnerid;
        req.prepayId = mPayWx.prepayid;
        req.packageValue = mPayWx.packageValue;
        req.nonceStr = mPayWx.noncestr;
        req.timeStamp = mPayWx.timestamp;
        req.sign = mPayWx.sign;
        sendPayReq();
    }

    /**
     * Posts userId and the amount as strings to /wxpay/paywx.php. If ResponseError.parseJson finds
     * an error in the reply, the button text and flag are restored and the message is toasted.
     * Otherwise the reply is read as PayWx and goes on to the WeChat API. A transport error
     * restores the button without a toast.
     */
    private void requsetOrder(int money) {

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("amount", "" + money + "");

        this.addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    flag = true;
                    PayWxFragment.this.btnSubmit.setText("前往充值");
                    Utility.showToast(getActivity().getApplicationContext(),
                            error.Message, Toast.LENGTH_LONG);
                } else {
                    PayWx mPayWx = PayWx.parseJson(response);
                    genPayReq(mPayWx);
                }
            }

            @Override
            public void onLoadingTotal(int current, int total) {

            }

            @Override
            public void onError(final String s) {
                flag = true;
                PayWxFragment.this.btnSubmit.setText("前往充值");
            }
        }, "/wxpay/paywx.php", mApiParams);
    }

    private void sendPayReq() {
        // Registers the app again just before sending, then passes the filled PayReq to WeChat.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }


    /**
     * Scans Discount_2.ArrayType in order and keeps the first entry whose Type is 2. If no entry
     * matches, mArrayType keeps its previous value.
     */
    private void setArrayType() {
        for (int i = 0; i < TataApplication.getmOnlineStore().Discount_2.ArrayType
                .size(); i++) {
            if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Type == 2) {
                mArrayType = TataApplication.getmOnlineStore().Discount_2.ArrayType
                        .get(i);
                break;
            }
        }
    }

    /**
     * Needs mArrayType.Money to hold at least eight entries. Index 0 maps to btnMoney10 and so on
     * up to index 7 for btnMoney5000. Each button's tag is the charged amount, and its text is the
     * listed price.
     */
    public void setMoneyButtons(Button btnMoney10, Button btnMoney20,
                                Button btnMoney30, Button btnMoney50, Button btnMoney100,
                                Button btnMoney500, Button btnMoney1000, Button btnMoney5000) {
        final int money1;
        final int money2;
        final int money3;
        final int money4;
        final int money5;
        final int money6;
        final int money7;
        final int money8;

        final String disMoney1;
        final String disMoney2;
        final String disMoney3;
        final String disMoney4;
        final String disMoney5;
        final String disMoney6;
        final String disMoney7;
        final String disMoney8;

        float percentage;
        // With a discount, the charge is Price times DiscountValue/100, truncated to an int. For
        // example, Price 100 and DiscountValue 80 give 0.8 and charge 80. Price 99 and
        // DiscountValue 85 give 84.15, which truncates to 84.
        if (mArrayType.IsDiscount == 1) {
            percentage = mArrayType.Money.get(0).DiscountValue / 100f;
            money1 = (int) (mArrayType.Money.get(0).Price * percentage);

            percentage = mArrayType.Money.get(1).DiscountValue / 100f;
            money2 = (int) (mArrayType.Money.get(1).Price * percentage);

            percentage = mArrayType.Money.get(2).DiscountValue / 100f;
            money3 = (int) (mArrayType.Money.get(2).Price * percentage);

            percentage = mArrayType.Money.get(3).DiscountValue / 100f;
            money4 = (int) (mArrayType.Money.get(3).Price * percentage);

            percentage = mArrayType.Money.get(4).DiscountValue / 100f;
            money5 = (int) (mArrayType.Money.get(4).Price * percentage);

            percentage = mArrayType.Money.get(5).DiscountValue / 100f;
            money6 = (int) (mArrayType.Money.get(5).Price * percentage);

            percentage = mArrayType.Money.get(6).DiscountValue / 100f;
            money7 = (int) (mArrayType.Money.get(6).Price * percentage);

            percentage = mArrayType.Money.get(7).DiscountValue / 100f;
            money8 = (int) (mArrayType.Money.get(7).Price * percentage);

            // The label always shows the undiscounted Price formatted by btn_pay_money, with the
            // entry's Text appended.
            disMoney1 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(0).Price)
                    + mArrayType.Money.get(0).Text;
            disMoney2 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(1).Price)
                    + mArrayType.Money.get(1).Text;
            disMoney3 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(2).Price)
                    + mArrayType.Money.get(2).Text;
            disMoney4 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(3).Price)
                    + mArrayType.Money.get(3).Text;
            disMoney5 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(4).Price)
                    + mArrayType.Money.get(4).Text;
            disMoney6 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(5).Price)
                    + mArrayType.Money.get(5).Text;
            disMoney7 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(6).Price)
                    + mArrayType.Money.get(6).Text;
            disMoney8 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(7).Price)
                    + mArrayType.Money.get(7).Text;
        } else {
            // Without a discount, the charge equals Price, and the label has no appended Text.
            money1 = mArrayType.Money.get(0).Price;
            money2 = mArrayType.Money.get(1).Price;
            money3 = mArrayType.Money.get(2).Price;
            money4 = mArrayType.Money.get(3).Price;
            money5 = mArrayType.Money.get(4).Price;
            money6 = mArrayType.Money.get(5).Price;
            money7 = mArrayType.Money.get(6).Price;
            money8 = mArrayType.Money.get(7).Price;

            disMoney1 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(0).Price);
            disMoney2 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(1).Price);
            disMoney3 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(2).Price);
            disMoney4 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(3).Price);
            disMoney5 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(4).Price);
            disMoney6 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(5).Price);
            disMoney7 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(6).Price);
            disMoney8 = getString(R.string.btn_pay_money,
                    mArrayType.Money.get(7).Price);
        }

        // Tags are autoboxed Integers, which onClick reads back through getTag().toString().
        btnMoney10.setTag(money1);
        btnMoney10.setText(disMoney1);

        btnMoney20.setTag(money2);
        btnMoney20.setText(disMoney2);

        btnMoney30.setTag(money3);
        btnMoney30.setText(disMoney3);

        btnMoney50.setTag(money4);
        btnMoney50.setText(disMoney4);

        btnMoney100.setTag(money5);
        btnMoney100.setText(disMoney5);

        btnMoney500.setTag(money6);
        btnMoney500.setText(disMoney6);

        btnMoney1000.setTag(money7);
        btnMoney1000.setText(disMoney7);

        btnMoney5000.setTag(money8);
        btnMoney5000.setText(disMoney8);
    }
}
