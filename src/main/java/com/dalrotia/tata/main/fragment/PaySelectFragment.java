/*
 * Shows a payment-method picker with five rows and passes the chosen method to the hosting
 * PayActivity when submit is pressed. Each row is a tappable layout paired with an image that
 * serves as its radio mark. The selection is kept only in the id field, which holds the view id of
 * the marked image and starts at the first row. onClick changes that field and redraws the marks
 * through clearButton. init also fills three discount labels from the online store's Discount_2
 * entries, hides the fourth row according to AppSetting, and builds the customer-service text from
 * remote config values.
 */
package com.dalrotia.tata.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.PayActivity;

public class PaySelectFragment extends Fragment implements View.OnClickListener {

    private RadioGroup pnlTabs;
    private TextView labKF, txtDiscount01, txtDiscount02, txtDiscount03;
    private RelativeLayout lay01, lay02, lay03, lay04, lay05;
    private ImageView rdo01, rdo02, rdo03, rdo04, rdo05;
    private Button btnSubmit;
    /**
     * Holds the R.id of the currently marked rdo image rather than a payment code; onClick
     * compares it with rdo01 to rdo05 to choose which PayActivity method to call.
     */
    private int id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pay_select, container, false);
        // init looks every view up inside v, so it has to run on the freshly inflated layout
        // before the view is returned.
        init(v);
        return v;
    }

    private void init(View v) {
        pnlTabs = (RadioGroup) v.findViewById(R.id.pnlTabs);
        lay01 = (RelativeLayout) v.findViewById(R.id.lay01);
        lay02 = (RelativeLayout) v.findViewById(R.id.lay02);
        lay03 = (RelativeLayout) v.findViewById(R.id.lay03);
        lay04 = (RelativeLayout) v.findViewById(R.id.lay04);
        lay05 = (RelativeLayout) v.findViewById(R.id.lay05);
        rdo01 = (ImageView) v.findViewById(R.id.rdo01);
        rdo02 = (ImageView) v.findViewById(R.id.rdo02);
        rdo03 = (ImageView) v.findViewById(R.id.rdo03);
        rdo04 = (ImageView) v.findViewById(R.id.rdo04);
        rdo05 = (ImageView) v.findViewById(R.id.rdo05);
        txtDiscount01 = (TextView) v.findViewById(R.id.txtDiscount01);
        txtDiscount02 = (TextView) v.findViewById(R.id.txtDiscount02);
        txtDiscount03 = (TextView) v.findViewById(R.id.txtDiscount03);
        lay01.setOnClickListener(this);
        lay02.setOnClickListener(this);
        lay03.setOnClickListener(this);
        lay04.setOnClickListener(this);
        lay05.setOnClickListener(this);

        // Entry Type values 1, 2 and 3 map to txtDiscount01, 02 and 03, and other types are
        // ignored. An IsDiscount of 1 shows the entry's Text, and any other value hides the label.
        // If two entries share a type, the later one decides, and a label with no matching entry
        // keeps its layout default.
        for (int i = 0; i < TataApplication.getmOnlineStore().Discount_2.ArrayType.size(); i++) {
            if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Type == 1) {
                if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).IsDiscount == 1) {
                    txtDiscount01.setVisibility(View.VISIBLE);
                    txtDiscount01.setText(TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Text);
                } else {
                    txtDiscount01.setVisibility(View.GONE);
                }
            } else if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Type == 2) {
                if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).IsDiscount == 1) {
                    txtDiscount02.setVisibility(View.VISIBLE);
                    txtDiscount02.setText(TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Text);
                } else {
                    txtDiscount02.setVisibility(View.GONE);
                }
            } else if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Type == 3) {
                if (TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).IsDiscount == 1) {
                    txtDiscount03.setVisibility(View.VISIBLE);
                    txtDiscount03.setText(TataApplication.getmOnlineStore().Discount_2.ArrayType.get(i).Text);
                } else {
                    txtDiscount03.setVisibility(View.GONE);
                }
            }
        }

        // The first row starts as the selection, so submitting without tapping a row goes to the
        // alipay fragment.
        id = R.id.rdo01;
        labKF = (TextView) v.findViewById(R.id.labKF);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        String ali = AppSetting.getPaySmsHide();
        // The line04 divider is held in a local named line01 and is always shown or hidden
        // together with lay04. A setting of "1" hides both, and any other value shows them.
        View line01 = v.findViewById(R.id.line04);
        if (ali.equals("1")) {
            lay04.setVisibility(View.GONE);
            line01.setVisibility(View.GONE);
        } else {
            lay04.setVisibility(View.VISIBLE);
            line01.setVisibility(View.VISIBLE);
        }
        btnSubmit.setOnClickListener(this);
        // A CustomerTel value longer than 6 characters selects user_pay_customer02 with both QQ
        // and phone. Otherwise, for example with a 5-character value or null, user_pay_customer03
        // shows QQ only.
        if (MobclickAgent.getConfigParams(getActivity(), "CustomerTel") != null && MobclickAgent.getConfigParams(getActivity(), "CustomerTel").length() > 6)
            labKF.setText(getString(R.string.user_pay_customer02,
                    MobclickAgent.getConfigParams(getActivity(), "CustomerQQ")
                    , MobclickAgent.getConfigParams(getActivity(), "CustomerTel")));
        else
            labKF.setText(getString(R.string.user_pay_customer03,
                    MobclickAgent.getConfigParams(getActivity(), "CustomerQQ")));


    }

    @Override
    public void onClick(View view) {
        // Submit dispatches on the stored id. The cast means this fragment must be hosted by a
        // PayActivity, or a ClassCastException is thrown.
        if (view.getId() == R.id.btnSubmit) {
            if (id == R.id.rdo01)
                ((PayActivity) getActivity()).comitPayAlipayFragment();
            else if (id == R.id.rdo02)
                ((PayActivity) getActivity()).comitPayWxFragment();
            else if (id == R.id.rdo03)
                ((PayActivity) getActivity()).comitPayBankFragment();
            else if (id == R.id.rdo04)
                ((PayActivity) getActivity()).comitPaySmsFragment();
            else if (id == R.id.rdo05)
                ((PayActivity) getActivity()).comitPayFreeAppFragment();
        } else if (view.getId() == R.id.lay01) {
            // Tapping the row that is already selected does nothing. Otherwise every mark is
            // cleared first and only then is the new one set, so exactly one mark shows as
            // checked.
            if (id != R.id.rdo01) {
                clearButton();
                id = R.id.rdo01;
                rdo01.setImageResource(R.drawable.rad_pay_true);
            }
        } else if (view.getId() == R.id.lay02) {
            if (id != R.id.rdo02) {
                clearButton();
                id = R.id.rdo02;
                rdo02.setImageResource(R.drawable.rad_pay_true);
            }
        } else if (view.getId() == R.id.lay03) {
            if (id != R.id.rdo03) {
                clearButton();
                id = R.id.rdo03;
                rdo03.setImageResource(R.drawable.rad_pay_true);
            }
        } else if (view.getId() == R.id.lay04) {
            if (id != R.id.rdo04) {
                clearButton();
                id = R.id.rdo04;
                rdo04.setImageResource(R.drawable.rad_pay_true);
            }
        } else if (view.getId() == R.id.lay05) {
            if (id != R.id.rdo05) {
                clearButton();
                id = R.id.rdo05;
                rdo05.setImageResource(R.drawable.rad_pay_true);
            }
        }
    }

    /**
     * Resets all five marks to the unchecked drawable without touching id. Callers set the new id
     * and mark afterwards, and reversing that order would leave no row checked.
     */
    private void clearButton() {
        rdo01.setImageResource(R.drawable.rad_pay_false);
        rdo02.setImageResource(R.drawable.rad_pay_false);
        rdo03.setImageResource(R.drawable.rad_pay_false);
        rdo04.setImageResource(R.drawable.rad_pay_false);
        rdo05.setImageResource(R.drawable.rad_pay_false);
    }
}
