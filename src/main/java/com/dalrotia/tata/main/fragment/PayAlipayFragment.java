package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.onlinestore.ArrayType;
import com.dalrotia.tata.libs.entity.onlinestore.DiscountMoney;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.PayWebAlipayAcivity;

/**
 * Alipay充值界面
 * Shows the top-up amounts of discount Type 1 (Alipay), or of Type 3 (bank) when the argument
 * "PayWebFlag" is true, and opens the web recharge page for the checked amount. The amount travels
 * as the tag of the checked radio button, as in PayWxFragment.
 */
public class PayAlipayFragment extends BaseFragment implements View.OnClickListener {
    private static final int[] MONEY_BUTTON_IDS = {R.id.btnMoney10, R.id.btnMoney20, R.id.btnMoney30,
            R.id.btnMoney50, R.id.btnMoney100, R.id.btnMoney500, R.id.btnMoney1000, R.id.btnMoney5000};

    private RadioButton[] moneyButtons;
    private RadioButton currentButton = null;
    private ArrayType mArrayType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_alipay, container,
                false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        boolean payWebFlag = getArguments() != null && getArguments().getBoolean("PayWebFlag", false);
        setArrayType(payWebFlag ? 3 : 1);

        moneyButtons = new RadioButton[MONEY_BUTTON_IDS.length];
        for (int i = 0; i < MONEY_BUTTON_IDS.length; i++) {
            moneyButtons[i] = (RadioButton) view.findViewById(MONEY_BUTTON_IDS[i]);
            moneyButtons[i].setOnClickListener(this);
            setMoneyButton(moneyButtons[i], mArrayType.Money.get(i));
        }
        // The fourth amount is checked first, so currentButton is set before any submit.
        checkButton(moneyButtons[3]);

        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        TextView labKF = (TextView) view.findViewById(R.id.labKF);
        labKF.setText(getString(R.string.user_pay_customer, TataApplication.getAppSetting().getCustomerQQ(), TataApplication.getAppSetting().getCustomerTel()));
    }

    /**
     * Takes the first ArrayType of the given Type. If none matches, mArrayType stays null.
     */
    private void setArrayType(int type) {
        for (int i = 0; i < TataApplication.getmOnlineStore().Discount_2.ArrayType.size(); i++) {
            if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Type == type) {
                mArrayType = TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i);
                break;
            }
        }
    }

    /**
     * With a discount, the tag holds Price times DiscountValue percent, cut to an int, while the
     * label shows the full Price plus Text, as PayWxFragment does.
     */
    private void setMoneyButton(Button button, DiscountMoney money) {
        if (mArrayType.IsDiscount == 1) {
            button.setTag((int) (money.Price * (money.DiscountValue / 100f)));
            button.setText(getString(R.string.btn_pay_money, money.Price) + money.Text);
        } else {
            button.setTag(money.Price);
            button.setText(getString(R.string.btn_pay_money, money.Price));
        }
    }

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
        if (v.getId() == R.id.btnSubmit) {
            int money = Integer.parseInt(this.currentButton.getTag().toString());
            Intent intent = new Intent(getActivity(), PayWebAlipayAcivity.class);
            intent.putExtra("money", money);
            startActivity(intent);
        } else if (v instanceof RadioButton) {
            checkButton((RadioButton) v);
        }
    }
}
