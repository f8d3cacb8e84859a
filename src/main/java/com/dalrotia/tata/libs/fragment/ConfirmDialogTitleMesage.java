/*
 * Shows a titled confirmation dialog from the shared layout, where flag decides whether Cancel can
 * close it. With flag false, Cancel is hidden when titleFlag or flagCenter is true; if it stays
 * visible, clicking it does nothing, so OK is the only way out. OK runs its optional callback and
 * dismisses.
 */
package com.dalrotia.tata.libs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class ConfirmDialogTitleMesage extends Dialog implements View.OnClickListener {

    private Button btnCancel;
    private Button btnOK;
    private String message = null;
    private String Title = null;
    private boolean flagCenter=false;
    /**
     * When false, the Cancel button never dismisses the dialog.
     */
    private boolean flag;
    private View.OnClickListener onOKClicked;
    private boolean titleFlag;

    public ConfirmDialogTitleMesage(Context context,String Title,String message,
                                    View.OnClickListener onOKClicked,int resStyle,boolean flag) {
        super(context, resStyle);
        this.message = message;
        this.onOKClicked = onOKClicked;
        this.Title=Title;
        this.flag=flag;
    }

    /**
     * titleFlag and flagCenter are Boolean objects unboxed into boolean fields, so passing null
     * throws a NullPointerException.
     */
    public ConfirmDialogTitleMesage(Context context,String Title,String message,
                                    View.OnClickListener onOKClicked,int resStyle,boolean flag,Boolean titleFlag) {
        super(context, resStyle);
        this.message = message;
        this.onOKClicked = onOKClicked;
        this.Title=Title;
        this.flag=flag;
        this.titleFlag=titleFlag;
    }

    public ConfirmDialogTitleMesage(Context context,String Title,String message,
                                    View.OnClickListener onOKClicked,int resStyle,boolean flag,Boolean titleFlag,Boolean flagCenter) {
        super(context, resStyle);
        this.message = message;
        this.onOKClicked = onOKClicked;
        this.Title=Title;
        this.flag=flag;
        this.titleFlag=titleFlag;
        this.flagCenter=flagCenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_confirm);

        initView();
    }

    private void initView() {
        TextView labMessage = (TextView) findViewById(R.id.labMessage);
        labMessage.setText(message);

        btnCancel =(Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // titleFlag also left-aligns the message; flagCenter only governs hiding Cancel and leaves
        // alignment to the layout.
        if(titleFlag){
            labMessage.setGravity(Gravity.LEFT);
            if(!flag){
                btnCancel.setVisibility(View.GONE);
            }
        }
        if(flagCenter){
            if(!flag){
                btnCancel.setVisibility(View.GONE);
            }
        }

        //设置窗口标题
        TextView labTtitle=(TextView)findViewById(R.id.lib_labTitle);
        // The title is set unconditionally, even when null, instead of keeping the layout's text.
        labTtitle.setText(Title);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            // With flag false the click is ignored, so a visible Cancel leaves the dialog open.
            if (flag) {
                dismiss();
            }
        } else if (v == btnOK) {
            if (onOKClicked != null) {
                onOKClicked.onClick(v);
            }
            dismiss();
        }

    }
}
