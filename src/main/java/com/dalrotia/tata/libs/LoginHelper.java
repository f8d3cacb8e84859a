/*
 * Login state means only that TataApplication's ticket is non-null. readyLogin shows a confirm
 * dialog whose button starts the login screen for a result. updateMoney writes a new balance into
 * the ticket when one exists.
 */
package com.dalrotia.tata.libs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.fragment.ConfirmDialog;
import com.dalrotia.tata.libs.utils.Utility;

public class LoginHelper {
    /**
     * The calling activity receives this in onActivityResult. It differs from every code in
     * Constant.
     */
    public static final int RESULT_CODE=10117;

    private Activity context=null;

    public LoginHelper(Activity context){
        this.context=context;
    }


    public void readyLogin() {
        // This reads a Umeng online parameter. If it is null or "0", the default string resource
        // is kept. Otherwise, for example "50", the message becomes HTML text offering 50 C币.
        String money= MobclickAgent.getConfigParams(context,"RegFreeMoney");
        String msg=context.getString(R.string.alert_please_login);
        if (money!=null && !money.equals("0"))
            msg="你还未登录，<font color=#e53736>注册领取"+money+"C币！</font> <br/>宠我吧等你来哦～";

        final ConfirmDialog confirmDialog = new ConfirmDialog(context
                , msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constant.ACTION_LOGIN_ACTIVITY);
                context.startActivityForResult(intent, RESULT_CODE);
            }

        }, R.style.MyDialog);
        confirmDialog.show();
        // The size is set after show() so the dialog's window already exists and keeps this size.
        // The width is the screen width minus 40dp, and the height wraps the content.
        confirmDialog.getWindow().setLayout(context.getWindowManager().getDefaultDisplay()
                .getWidth() - Utility.dip2px(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);

    }
    public static boolean isLogin() {
        if(TataApplication.getTicket() == null) {
            return false;
        } else {
            return true;
        }
    }
    public static void updateMoney(int money) {
        if(isLogin()) {
            TataApplication.getTicket().Money = money;
            // The mutated ticket is passed back to setTicket, so whatever setTicket does with a
            // ticket also runs for this balance change.
            TataApplication.setTicket(TataApplication.getTicket());
        }
    }
}
