/*
 * Shows a price hint for one of two action kinds chosen by Type, with a checkbox whose state is
 * kept per kind through AppSetting. onCreate registers the checkbox listener first and then loads
 * the saved state. It then fills the text with a price taken from MobclickAgent config, or a fixed
 * default when none is set. The OK button reports Type to the listener, and both buttons close the
 * dialog.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.R;

public class HiHintDialog extends Dialog implements View.OnClickListener {

    private ImageView btnClose;
    private TextView libHideName;
    private CheckBox CheckHide;
    private Button btnOK;
    private HiHintListener hiHintListener;
    private Context mContext;
    private int Type = 1; // 1.Kiss 2.Hug


    public interface HiHintListener {
        void hihintOk(int type);
    }

    public HiHintDialog(Context context, HiHintListener hi, int Type) {
        super(context, R.style.MyDialogEmpty);
        this.mContext = context;
        this.hiHintListener = hi;
        this.Type = Type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hi_hint_dialog);
        btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        libHideName = (TextView) findViewById(R.id.libHideName);
        CheckHide = (CheckBox) findViewById(R.id.CheckHide);
        // Registered before setChecked below, so loading a saved true value also fires this
        // listener and writes the same value back.
        CheckHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change goes through a new AppSetting. A Type other than 1 or 2 stores
                // nothing.
                if (Type == 1) {
                    AppSetting mAppSetting = new AppSetting();
                    mAppSetting.setHintKissCheck(isChecked);

                } else if (Type == 2) {
                    AppSetting mAppSetting = new AppSetting();
                    mAppSetting.setHintHugCheck(isChecked);
                }
            }
        });
        if (Type == 1) {
            AppSetting mAppSetting = new AppSetting();
            CheckHide.setChecked(mAppSetting.getHintKissCheck());

        } else if (Type == 2) {
            AppSetting mAppSetting = new AppSetting();
            CheckHide.setChecked(mAppSetting.getHintHugCheck());
        }

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        if (Type == 1) {
            String price = MobclickAgent.getConfigParams(mContext, "KissPrice");
            // A null or empty config value falls back to the default, so a missing KissPrice puts
            // 20 into the text.
            if (price != null && price.length() > 0) {
                price = MobclickAgent.getConfigParams(mContext, "KissPrice");
            } else {
                price = "20";
            }
            // The price fills the format placeholder in the string resource, and the result is
            // parsed as HTML, so markup in the resource is rendered.
            libHideName.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.txt_tt_hide_dialog_kiss), price)));
        } else if (Type == 2) {

            String price = MobclickAgent.getConfigParams(mContext, "HugPrice");
            if (price != null && price.length() > 0) {
                price = MobclickAgent.getConfigParams(mContext, "HugPrice");
            } else {
                price = "10";
            }
            libHideName.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.txt_tt_hide_dialog_hug), price)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            this.dismiss();
            return;
        } else if (v.getId() == R.id.btnOK) {
            // Type is passed through unchanged, so the listener decides what each kind leads to.
            hiHintListener.hihintOk(Type);
            this.dismiss();
            return;
        }

    }
}
