/*
 * Lets the user pick one of eight fixed reward amounts, confirm it, and hand the amount to the
 * caller. onCreate shows the balance from TataApplication.getTicket().Money, wires every amount
 * button and selects the first one. From then on checkButton keeps a single selection in
 * currentButton. On submit the amount is read from the selected button's tag and a confirmation
 * dialog is shown; loadAwardData is called and the dialog dismissed only after the user confirms.
 * The sendStatuas flag blocks a second submit, and txtToPay opens a payment screen.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.utils.Utility;

public class AwardDailog extends BaseDialog implements View.OnClickListener {
    /**
     * Held as an Activity because it serves both for resources and for starting the payment screen
     * with startActivity.
     */
    private Activity context;
    private TextView txtToPay, txtMyTb;
    private OnAwardListener onAwardListener;
    private Button btnSubmit;
    private RadioButton[] moneyButtons;
    /**
     * Set by checkButton. It is non-null once onCreate has run, because onCreate ends by selecting
     * btnMoney66.
     */
    private RadioButton currentButton = null;
    /**
     * Becomes true only in the confirm callback. While it is true, further submit taps show a
     * toast instead of another confirmation.
     */
    private boolean sendStatuas = false;
    private MessageDialogue mMessageDialogue;

    public interface OnAwardListener {
        void loadAwardData(int money);

        void onBackAwardMoney(ChatLog chatLog);
    }

    public AwardDailog(Activity context, OnAwardListener onAwardListener, MessageDialogue mMessageDialogue) {
        super(context, R.style.MyDialogEmpty);
        this.context = context;
        this.onAwardListener = onAwardListener;
        this.mMessageDialogue = mMessageDialogue;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_dialog_award);
        txtToPay = (TextView) findViewById(R.id.txtToPay);
        txtToPay.setOnClickListener(this);
        txtMyTb = (TextView) findViewById(R.id.txtMyTb);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        txtMyTb.setText(TataApplication.getTicket().Money + "");

        RadioButton btnMoney66 = (RadioButton) findViewById(R.id.btnMoney66);
        btnMoney66.setOnClickListener(this);
        RadioButton btnMoney88 = (RadioButton) findViewById(R.id.btnMoney88);
        btnMoney88.setOnClickListener(this);
        RadioButton btnMoney521 = (RadioButton) findViewById(R.id.btnMoney521);
        btnMoney521.setOnClickListener(this);
        RadioButton btnMoney1314 = (RadioButton) findViewById(R.id.btnMoney1314);
        btnMoney1314.setOnClickListener(this);
        RadioButton btnMoney888 = (RadioButton) findViewById(R.id.btnMoney888);
        btnMoney888.setOnClickListener(this);
        RadioButton btnMoney1888 = (RadioButton) findViewById(R.id.btnMoney1888);
        btnMoney1888.setOnClickListener(this);
        RadioButton btnMoney2888 = (RadioButton) findViewById(R.id.btnMoney2888);
        btnMoney2888.setOnClickListener(this);
        RadioButton btnMoney8888 = (RadioButton) findViewById(R.id.btnMoney8888);
        btnMoney8888.setOnClickListener(this);
        // checkButton iterates over this array. A new amount button must be added here as well as
        // given a click listener, or selecting it would leave the other buttons checked.
        moneyButtons = new RadioButton[]{btnMoney66, btnMoney88, btnMoney521, btnMoney1314, btnMoney888, btnMoney1888, btnMoney2888, btnMoney8888};
        // Selects the first amount by default so that currentButton is never null when submit is
        // tapped.
        checkButton(btnMoney66);
    }

    /**
     * Enforces one checked button by hand: the given button is checked and stored, and every other
     * button in moneyButtons is unchecked.
     */
    private void checkButton(RadioButton check) {
        for (RadioButton btn : moneyButtons) {
            if (btn == check) {
                btn.setChecked(true);
                currentButton = btn;
            } else {
                btn.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any of the eight amount ids selects that button. The cast holds because these ids belong
        // to the RadioButtons found in onCreate.
        if (v.getId() == R.id.btnMoney1314 || v.getId() == R.id.btnMoney1888 || v.getId() == R.id.btnMoney2888 || v.getId() == R.id.btnMoney521 || v.getId() == R.id.btnMoney66
                || v.getId() == R.id.btnMoney888 || v.getId() == R.id.btnMoney8888 || v.getId() == R.id.btnMoney88) {
            checkButton((RadioButton) v);
        } else if (v.getId() == R.id.btnSubmit) {
            if (!sendStatuas) {
                // The amount comes from the selected button's tag, which must be an integer
                // string, or parseInt throws NumberFormatException. For a tag of 521, the
                // confirmation text is formatted with 521.
                final int money = Integer.parseInt(currentButton.getTag().toString());
                Utility.showConfirmDialog(context,
                        String.format(context.getResources().getString(R.string.dialog_send_reward_message), money),
                        context.getResources().getString(R.string.dialog_gift_btnok),
                        context.getResources().getString(R.string.dialog_gift_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag is set before calling out, so a submit tap that arrives
                                // while loadAwardData runs is turned away.
                                sendStatuas = true;
                                onAwardListener.loadAwardData(money);
                                // BaseDialog.dismiss also cancels this dialog's pending requests
                                // unless manualClear has been set.
                                dismiss();
                            }
                        });
            } else {
                Utility.showToast(TataApplication.getContext(), "正在提交中", Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.txtToPay) {
            Intent intent = new Intent();
            // The target is named only by a string, so startActivity throws
            // ActivityNotFoundException if the host app declares no such activity.
            intent.setClassName(context, "com.dalrotia.tata.main.ui.PayActivity");
            context.startActivity(intent);
        }
    }
}
